/*
 * Opens the group-buy list and clicks a row's join button. It checks the three outcomes: an order
 * screen with the group-buy extras, the login screen when no user is logged in, or a refusal toast
 * for the user's own goods. setUp only sets an access token issued for no user, so that the list
 * can load. The tests that need a user call TestSupport.login themselves.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class PintuanGoodsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// This token carries no logged-in user, which is what makes joiningNeedsALogin reach the
		// login screen.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	/** The group-buy list as the category page's banner opens it, and a row's 立即拼团. */
	private PintuanGoodsActivity joinRow(int row) {
		// Waits until the list holds 2 data rows, counting without the footer view.
		PintuanGoodsActivity activity = Robolectric.buildActivity(PintuanGoodsActivity.class).setup().get();
		TestSupport.waitFor("the group-buy goods", () -> {
			ListView list = (ListView) activity.findViewById(R.id.content_view);
			return list != null && list.getCount() - list.getFooterViewsCount() == 2;
		});
		ListView list = (ListView) activity.findViewById(R.id.content_view);
		// Builds the row view straight from the adapter rather than from the list's laid-out
		// children, then clicks its join button.
		View rowView = list.getAdapter().getView(row, null, list);
		rowView.findViewById(R.id.btnPintuan).performClick();
		return activity;
	}

	@Test
	public void joiningOrdersTheGroupBuy() {
		TestSupport.login();
		Intent order = shadowOf(joinRow(0)).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		// Row 0 orders with activity_type 3, activity_id 21 and an amount of 1999.
		assertEquals(3, order.getIntExtra("activity_type", 0));
		assertEquals(21, order.getIntExtra("activity_id", 0));
		assertEquals(1999.0, order.getDoubleExtra("amount", 0), 0.001);
	}

	@Test
	public void joiningNeedsALogin() {
		Intent next = shadowOf(joinRow(0)).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void ownGoodsCannotBeJoined() {
		TestSupport.login();
		// Row 1 is treated as the logged-in user's own product, so the screen shows a toast and
		// starts nothing.
		PintuanGoodsActivity activity = joinRow(1);
		assertEquals("不能购买自己的商品~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
