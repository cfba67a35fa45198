/*
 * Tests the settings screen as the logged-in seller. Each toggle changes both a UserSession value
 * and the seller's Users record on the stub server. Logout clears the user id, keeps the user
 * name, replaces the user's token with another and opens the login screen. setUp waits until the
 * exit button exists and is visible. The last test shows that same button gone after logging out.
 */
package com.ralmerex.fragment;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.set.SetActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

	private SetActivity set;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		waitFor("the settings", () -> set.findViewById(R.id.btnExit) != null
				&& set.findViewById(R.id.btnExit).getVisibility() == View.VISIBLE);
	}

	/**
	 * Reads the Users record that the server's requests change, so each assert sees what the last
	 * request stored.
	 */
	private static Map<String, Object> seller() {
		return Store.find("Users", "userName", "seller");
	}

	@Test
	public void theTogglesChangeTheSellersSettings() {
		set.findViewById(R.id.mToggleButton).performClick();
		// The price toggle takes the session's isVisiblePrice from its default 1 to 0, and the
		// server stores isShowprice as the string "0".
		waitFor("the price setting", () -> UserSession.getInt("isVisiblePrice", 1) == 0);
		assertEquals("0", seller().get("isShowprice"));

		set.findViewById(R.id.fanTbtn).performClick();
		// The rebate price toggle goes the other way, from 0 to 1.
		waitFor("the rebate price setting", () -> UserSession.getInt("isShowflprice", 0) == 1);
		assertEquals("1", seller().get("isShowflprice"));

		set.findViewById(R.id.kfTBtn).performClick();
		// The session keeps the lower-case "true" while the server's record holds "True", so the
		// two asserts differ in case.
		waitFor("the service setting", () -> "true".equals(UserSession.getString("allow_kfdistro")));
		assertEquals("True", seller().get("allow_kfdistro"));
	}

	@Test
	public void logoutKeepsTheAccountTakesANewClientTokenAndOpensLogin() {
		String userToken = UserSession.getToken();
		set.findViewById(R.id.btnExit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnDialogPos).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so the next line can still take
		// it.
		waitFor("the login screen", () -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", UserSession.getUserId());
		assertEquals("seller", UserSession.getString("userName"));
		// The token after logout differs from the one login gave.
		assertNotEquals(userToken, UserSession.getToken());
		assertEquals(View.GONE, set.findViewById(R.id.btnExit).getVisibility());
	}
}
