/*
 * Opens the flash sale for activity 41 with only an access token, without logging in a seller, and
 * waits for its two goods. It checks the sale's name and that the countdown ticks. It then checks
 * that the second sort option puts goods 205 first and that tapping the first cell opens goods
 * 205's detail.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.Product;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleGoodsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// Issues a token without a user and stores it in the session, so requests carry a token
		// without a login.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	@Test
	public void theAdsFlashSaleCountsDownSortsAndOpensItsGoods() {
		FlashSaleGoodsActivity activity = Robolectric.buildActivity(FlashSaleGoodsActivity.class,
				new Intent().putExtra("activity_id", 41)).setup().get();
		TestSupport.waitFor("the flash-sale goods", () -> activity.findViewById(R.id.gridView) != null
				&& ((GridView) activity.findViewById(R.id.gridView)).getCount() == 2);
		// The sale's name appears only after the goods load, so reading it after the grid wait is
		// safe.
		assertEquals("周末限时抢购", ((TextView) activity.findViewById(R.id.tvDiscountName)).getText().toString());
		TextView overTime = (TextView) activity.findViewById(R.id.tvOverTime);
		// The countdown text ends with the seconds unit once the timer has ticked at least once.
		TestSupport.waitFor("the countdown", () -> overTime.getText().toString().endsWith("秒"));

		activity.findViewById(R.id.tvOrderbyfsc).performClick();
		// The sort choices are in a popup window, found through the application shadow's latest
		// popup.
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// Option 1 is newest first, so goods 205 must move to the top of the grid.
		options.performItemClick(null, 1, 1);
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		TestSupport.waitFor("the newest goods first", () -> ((Product) grid.getAdapter().getItem(0)).getGoods_id() == 205);

		// Taps position 0 after the re-sort, so the detail must open for goods 205.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(205, detail.getIntExtra("goods_id", 0));
	}
}
