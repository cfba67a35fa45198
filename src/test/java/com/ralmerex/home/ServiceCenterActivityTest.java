/*
 * Drives the customer-service flow from a push to the chat under Robolectric. A type 3 push raises
 * the service badge on the messages tab, and tapping that badge opens the service center. A
 * broadcast then refreshes the after-sales badge there, and tapping the after-sales row starts the
 * chat and clears the counts. Each screen is built from the intent the screen before it started,
 * so the steps must run in this order on a reset stub server with a logged-in session.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.fragment.MessageFragmentTest;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.activity.UdeskChatActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {

	/**
	 * Used both to send broadcasts and to read activities started outside any one screen.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void aServicePushLeadsToTheChatAndClearsItsCount() {
		UserSession.putString("kfId", "53070"); // as MainActivity stores it from CustomerService/GetList
		MainActivity main = MessageFragmentTest.openMessagesTab();
		// The package is set so the broadcast reaches the app's own receiver, and the extras carry
		// the push payload.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":3}"));
		TextView serviceBadge = (TextView) main.findViewById(R.id.tvServiceNum);
		// The badge is updated asynchronously, so the test polls instead of asserting at once.
		TestSupport.waitFor("the service count", () -> "1".equals(serviceBadge.getText().toString()));

		main.findViewById(R.id.rlServiceMsg).performClick();
		ServiceCenterActivity center = Robolectric.buildActivity(ServiceCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("客服中心", ((TextView) center.findViewById(R.id.tvTitle)).getText().toString());
		// A new after-sales count reaches the open screen through czy.ACTION_KEFU.
		UserSession.putInt("kfshNum", 2);
		app.sendBroadcast(new Intent("czy.ACTION_KEFU"));
		// Gives the receiver time to run and redraw the badge before it is checked.
		TestSupport.runFor(100);
		TextView kfshBadge = (TextView) center.findViewById(R.id.tvKFSH);
		assertTrue(kfshBadge.isShown());
		assertEquals("2", kfshBadge.getText().toString());

		center.findViewById(R.id.rlKFSH).performClick();
		assertEquals(UdeskChatActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Opening the chat hides the after-sales badge and resets the stored service count to
		// zero.
		assertEquals(View.GONE, kfshBadge.getVisibility());
		assertEquals(0, UserSession.getInt("serviceNum", 0));
		// The main screen's badge hides only after it picks up the reset count, so this waits
		// rather than asserts.
		TestSupport.waitFor("the cleared service count", () -> !serviceBadge.isShown());
	}
}
