/*
 * Tests the push receiver by broadcasting the intents the push service would send. An order push
 * (type 0) adds to the stored total and order counters. Opening that push starts the order screen
 * with the order and item ids from the payload and resets both counters to zero. A notice (type 2)
 * received while the app is in front starts the notice dialog at once and adds to no counter.
 */
package com.ralmerex.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.online.TestSupport;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	/**
	 * Used both to send the pushes and to see the activities the receiver starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// No login is done here, so the receiver is tested on its own.
		TestSupport.resetServer();
	}

	/** Sends a push intent as the push service would. */
	private void push(String action, String extras) {
		// The package is set so the broadcast reaches the app's receiver; the notification id and
		// alert text are fixed, and only the action and extras vary.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 11)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.putExtra(JPushInterface.EXTRA_ALERT, "您有新订单"));
		// Lets the receiver run before the caller checks.
		TestSupport.runFor(100);
	}

	@Test
	public void anOrderPushIsCountedAndOpensTheOrder() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":0,\"id\":7,\"itemid\":3}");
		assertEquals(1, UserSession.getInt("totalCount", 0));
		assertEquals(1, UserSession.getInt("orderCount", 0));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":0,\"id\":7,\"itemid\":3}");
		Intent order = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
		// The payload's id becomes the order_id extra, and its itemid becomes the item_id extra.
		assertEquals(7, order.getIntExtra("order_id", 0));
		assertEquals(3, order.getIntExtra("item_id", 0));
		assertEquals(0, UserSession.getInt("totalCount", -1));
		assertEquals(0, UserSession.getInt("orderCount", -1));
	}

	@Test
	public void aNoticeInFrontShowsAtOnceAndIsNotCounted() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2,\"id\":1}");
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(1, notice.getIntExtra("pm_id", 0));
		assertEquals(0, notice.getIntExtra("isToBackground", -1));
		assertEquals(0, UserSession.getInt("totalCount", -1));
		assertEquals(0, UserSession.getInt("notifyCount", -1));
	}
}
