/*
 * Tests the coupon centre's claim button against the stub Store's AcouponRecord table, which setUp
 * empties so that the seller starts with no claims. shownCoupons finds the fragment for the
 * pager's current tab and waits until its list holds the expected number of coupons. receiveButton
 * then builds one row's view from the adapter to read and press its button. One test reaches the
 * centre from the assets screen and claims a coupon; the other seeds a claim and checks that the
 * button is disabled and the store is unchanged.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.MyAssetsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// A seller who has claimed no coupon yet.
		Store.clear("AcouponRecord");
		TestSupport.login();
	}

	/** The coupon list of the tab shown (the first category), once it has count coupons. */
	private static ListView shownCoupons(CouponActivity coupons, int count) {
		ViewPager pager = coupons.findViewById(R.id.pager);
		TestSupport.waitFor("the category tabs", () -> pager.getAdapter() != null);
		// The index into getFragments matches the pager item only while fragments were added in
		// tab order; right after setup the first tab is current.
		Fragment tab = coupons.getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
		TestSupport.waitFor(count + " coupons", () -> {
			// The fragment's view is null until the pager creates it, so this returns false rather
			// than throwing while it is still absent.
			View list = tab.getView() == null ? null : tab.getView().findViewById(R.id.content_view);
			// the list's adapter counts its load-more footer too
			return list != null && ((ListView) list).getCount() - ((ListView) list).getFooterViewsCount() == count;
		});
		return tab.getView().findViewById(R.id.content_view);
	}

	private static Button receiveButton(ListView list, int position) {
		// With a null convertView the adapter inflates a fresh row bound to that position, so the
		// button's text and enabled state show whether the coupon was claimed.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.btnReceive);
	}

	@Test
	public void theAssetsOpenTheCouponCentreWhereACouponIsClaimed() {
		MyAssetsActivity assets = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
		assets.findViewById(R.id.rlCoupon).performClick();
		Intent started = shadowOf(assets).getNextStartedActivity();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started).setup().get();
		ListView list = shownCoupons(coupons, 2);
		Button receive = receiveButton(list, 0);
		assertEquals("领取", receive.getText().toString());

		receive.performClick();
		TestSupport.waitFor("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one record for coupon 1 shows the claim was stored once.
		assertEquals(1, Store.where("AcouponRecord", "couponId", 1).size());
	}

	@Test
	public void aCouponAlreadyClaimedIsNotClaimedAgain() {
		// A claim of coupon 1 by user 1, the logged-in seller, so the first row comes up as
		// already claimed.
		Store.add("AcouponRecord", Store.record("recordId", 1L, "couponId", 1L, "user_id", 1L));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Button receive = receiveButton(shownCoupons(coupons, 2), 0);
		assertEquals("已领取", receive.getText().toString());
		assertFalse(receive.isEnabled());

		// View.performClick runs the click listener even on a disabled view, so the server's own
		// refusal is what gets checked here.
		receive.performClick();
		TestSupport.waitFor("the answer", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Store.table("AcouponRecord").size());
	}
}
