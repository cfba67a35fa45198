/*
 * Robolectric tests of the main screen's tabs, its unread badge, the back key and recreation, each
 * against a newly reset stub server. The tab helper finds a tab's fragment by using its class name
 * as the tag, so these tests depend on MainActivity tagging fragments that way. SearchActivityTest
 * reuses clientToken to start in the same state.
 */
package com.example.online;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmerex.fragment.CategoryFragmentTest;
import com.ralmerex.fragment.HomeFragment;
import com.ralmerex.fragment.MessageFragment;
import com.ralmerex.fragment.ShopFragment;
import com.ralmerex.set.SetActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Auth;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
	}

	/** What the splash leaves before it opens MainActivity: a client token. */
	static void clientToken() {
		// The token is issued with null in place of a user, matching the token the splash stores
		// before anyone logs in.
		Auth.Token token = Auth.issue(null);
		UserSession.setAccessToken(token.accessToken);
		UserSession.setRefreshToken(token.refreshToken);
	}

	static Fragment tab(MainActivity main, Class<?> type) {
		// Returns null when that tab has never been added.
		return main.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	@Test
	public void homeShowsAndTheBottomButtonsSwitchToTheShopTabWhoseButtonOpensTheSettings() {
		clientToken();
		// The seeded catalogue is expected to give the home grid exactly 2 categories.
		CategoryFragmentTest.seedCatalogue();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the home categories", () -> {
			GridView grid = (GridView) main.findViewById(R.id.gvHomeCate);
			return grid != null && grid.getAdapter().getCount() == 2;
		});

		main.findViewById(R.id.btnStore).performClick();
		// isVisible is true only once the fragment is added, attached and not hidden, so waiting
		// on it covers the whole switch.
		waitFor("the shop tab", () -> tab(main, ShopFragment.class) != null && tab(main, ShopFragment.class).isVisible());
		assertEquals("店铺", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		// On the shop tab, the title bar's btnSave button is shown and opens the settings screen.
		View settings = main.findViewById(R.id.btnSave);
		assertEquals(View.VISIBLE, settings.getVisibility());
		settings.performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMessagesTabAsksForLoginFirstAndSwitchesOnceItSucceeds() {
		clientToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With only a client token, the messages button starts LoginActivity for a result instead
		// of switching tabs.
		main.findViewById(R.id.btnXiaoxi).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The looper is given time here to show that nothing adds the messages tab before the
		// login result arrives.
		TestSupport.runFor(200);
		assertTrue(tab(main, MessageFragment.class) == null);

		// The login is stored first, and then result code 1 is delivered, just as LoginActivity
		// would do on success.
		TestSupport.login();
		shadowOf(main).receiveResult(login.intent, 1, null);
		waitFor("the messages tab", () -> tab(main, MessageFragment.class) != null && tab(main, MessageFragment.class).isVisible());
		assertEquals("消息", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void theBadgeShowsTheUnreadCountAndFollowsTheCountBroadcast() {
		Store.clear("Message");
		// This creates three messages for user 1, with types 0 to 2. Only type 1 has is_read 1, so
		// 2 are unread and the badge should show "2".
		for (int type = 0; type < 3; type++) {
			// Unread: an order message and a notice; the goods message is read.
			Store.add("Message", Store.record("msg_id", type + 1, "user_id", 1, "messageType", type, "title", "",
					"content", "", "create_time", "", "is_read", type == 1 ? 1 : 0));
		}
		TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.tvService);
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// The test also waits for the stored prekfId, another value the screen saves after login,
		// before changing the count.
		waitFor("the service numbers", () -> "1001".equals(UserSession.getString("prekfId")));

		// After the count is stored as 0, the count broadcast makes the badge read it again, and
		// the badge hides at zero.
		UserSession.putInt("totalCount", 0);
		main.sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
		waitFor("the badge to go", () -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void backTwiceQuits() {
		clientToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press is only noted. The second, sent straight after it, finishes the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRecreatedMainScreenHoldsOneHomePage() {
		clientToken();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Recreating the screen restores its saved fragments. The count of HomeFragment instances
		// stays at 1 only if the new screen does not add a second home page on top of the restored
		// one.
		controller.recreate();
		TestSupport.runFor(200);
		int homes = 0;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			homes += fragment instanceof HomeFragment ? 1 : 0;
		}
		assertEquals(1, homes);
	}
}
