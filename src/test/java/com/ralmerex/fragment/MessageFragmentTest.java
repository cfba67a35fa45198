/*
 * Tests the messages tab and the screens it opens, as the seeded seller. It covers the unread
 * badges, the notice list, a push notification opened through a broadcast, the empty page and the
 * message centre. setUp resets the server and then logs in, so every test has a user session.
 * openMessagesTab builds MainActivity, clicks the tab button and waits until the tab's views
 * exist. The counts asserted come from the stub server's seed: two unread notices and one order
 * message.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.MessageCenterActivity;
import com.ralmerex.home.MessageListActivity;
import com.ralmerex.jpush.DialogActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/** The main screen with the messages tab shown. */
	public static MainActivity openMessagesTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnXiaoxi).performClick();
		// rlNotify only exists once the messages fragment has built its views.
		TestSupport.waitFor("the messages tab", () -> main.findViewById(R.id.rlNotify) != null);
		return main;
	}

	/**
	 * Throws if the id is missing; inside waitFor, a NullPointerException counts as not holding.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesTabShowsUnreadCountsAndOpensTheNotices() {
		MainActivity main = openMessagesTab();
		// The badge is only shown once the counts have arrived from the server.
		TestSupport.waitFor("the unread counts", () -> main.findViewById(R.id.tvNotifyNum).isShown());
		assertEquals("2", text(main, R.id.tvNotifyNum));
		assertEquals("1", text(main, R.id.tvOrderNum));
		// With no unread goods messages, the goods badge stays gone.
		assertEquals(View.GONE, main.findViewById(R.id.tvGoodsNum).getVisibility());

		main.findViewById(R.id.rlNotify).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, started).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.content_view);
		// The footer alone gives a count of 1, so waiting for more than 1 means the notices have
		// loaded.
		TestSupport.waitFor("the notices", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
		assertEquals("通知消息", text(list, R.id.tvTitle));
		assertEquals(3, listView.getAdapter().getCount()); // two notices and the footer
	}

	@Test
	public void aNoticeMarkedReadLowersTheCount() {
		MainActivity main = openMessagesTab();
		TestSupport.waitFor("the unread counts", () -> "2".equals(text(main, R.id.tvNotifyNum)));
		// Builds the broadcast sent when a push notification is opened. The JSON carries type 2
		// and id 1, and id 1 is the Message record checked below. The package is set so the
		// broadcast reaches the app's own receiver.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(main.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":2,\"id\":1}")
				.putExtra(JPushInterface.EXTRA_ALERT, "系统维护通知");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		// Opening the notification lowers the local notice count from 2 to 1.
		TestSupport.waitFor("the notice count", () -> "1".equals(text(main, R.id.tvNotifyNum)));

		// DialogActivity is started from the application, so its intent is read from the
		// application's shadow rather than from main.
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), notice.getComponent().getClassName());
		Robolectric.buildActivity(DialogActivity.class, notice).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDialogPos).performClick();
		// The positive button sends the read mark, and the Store record is polled until its
		// is_read equals 1.
		TestSupport.waitFor("the notice marked read", () -> Store.same(Store.find("Message", "msg_id", 1).get("is_read"), 1));

		// The next count from the server (as after a login) has one unread notice left; the local
		// count is forgotten first, so the badge shows the server's.
		UserSession.remove("notifyCount");
		// This broadcast prompts MainActivity to fetch the counts again. The notices badge then
		// shows the server's 1, and the order count stays at 1.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
		TestSupport.waitFor("the new count", () -> main.findViewById(R.id.tvNotifyNum).isShown());
		assertEquals("1", text(main, R.id.tvNotifyNum));
		assertEquals("1", text(main, R.id.tvOrderNum));
	}

	@Test
	public void anEmptyListShowsTheEmptyPage() {
		// With every message removed, the goods message list gets an empty answer and shows its
		// empty page.
		Store.clear("Message");
		MainActivity main = openMessagesTab();
		main.findViewById(R.id.rlGoodsMsg).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, started).setup().get();
		TestSupport.waitFor("the empty page", () -> list.findViewById(R.id.tvEmpty) != null);
		assertEquals("暂无相关消息~", text(list, R.id.tvEmpty));
		assertTrue(list.findViewById(R.id.tvEmpty).isShown());
	}

	@Test
	public void theMessageCentreShowsTheSystemMessagesAndAnEmptyGoodsPage() {
		MainActivity main = openMessagesTab();
		main.findViewById(R.id.rlMessageCenter).performClick();
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The goods page is kept as its own view, and its tvEmpty is looked up inside it. The
		// centre's own findViewById would return the first view with that id anywhere on the
		// screen.
		View goods = center.findViewById(R.id.fragmentGoodsMessage);
		TestSupport.waitFor("both pages", () -> center.findViewById(R.id.content_view) != null && goods.findViewById(R.id.tvEmpty) != null);
		ListView rows = (ListView) center.findViewById(R.id.content_view);
		assertTrue(rows.isShown() && goods.findViewById(R.id.tvEmpty).isShown());
		// The seed gives five system messages, and the footer makes six rows.
		assertEquals(6, rows.getAdapter().getCount()); // five messages and the footer
	}
}
