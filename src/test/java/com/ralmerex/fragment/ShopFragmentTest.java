/*
 * Tests the shop tab. Logged in, it shows the seller's dashboard from the seed. Logged out, with
 * only a client token, a row asks for login through a screen opened for a result, and opens the
 * row's own screen once that result comes back. setUp only resets the server, so each test sets up
 * its own session.
 */
package com.ralmerex.fragment;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
	}

	private static MainActivity openShop() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		// llGoodsAdd only exists once the shop fragment has built its views.
		waitFor("the shop tab", () -> main.findViewById(R.id.llGoodsAdd) != null);
		return main;
	}

	@Test
	public void theDashboardShowsTheSellersShop() {
		TestSupport.login();
		MainActivity main = openShop();
		TextView shopName = (TextView) main.findViewById(R.id.tvShopName);
		// The shop name comes from a user info request, so it is polled until the seed's name
		// appears.
		waitFor("the user info", () -> "张三的小店".equals(shopName.getText().toString()));
		assertEquals("seller", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("一键推广", ((TextView) main.findViewById(R.id.tvMyTeam)).getText().toString());
	}

	@Test
	public void aRowLoggedOutAsksForLoginThenOpens() {
		// Only an access token is stored and no user id, so the tab treats the session as logged
		// out.
		Auth.Token token = Auth.issue(null);
		UserSession.setAccessToken(token.accessToken);
		MainActivity main = openShop();
		main.findViewById(R.id.llGoodsAdd).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		TestSupport.login();
		// login() logs in through a separate LoginActivity. Result code 1 is then handed to main
		// as if that screen had returned, and main goes on to open AddGoodsActivity.
		shadowOf(main).receiveResult(login.intent, 1, null);
		assertEquals(AddGoodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
