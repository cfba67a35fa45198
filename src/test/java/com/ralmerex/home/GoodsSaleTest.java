/*
 * Robolectric tests of the goods sale screen, which GoodsAdminActivity's tvGoodsSale button opens,
 * run against a stub server that setUp resets and logs into before each test. The first test goes
 * through both ViewPager pages. It waits for each list to load, taps a row's warehouse button and
 * checks the stored Goods record, then edits a record in Store and sends a broadcast so the second
 * page reloads. The second test checks that opening the park page first leaves the warehouse
 * screen (tvGoodsStore), its row buttons and its search working. Lists are polled with
 * TestSupport.waitFor because their rows arrive after setup.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsSaleTest {

	@Before
	public void setUp() {
		// The reset comes first so each test starts from the same seeded records, and the goods
		// names and ids asserted below hold whatever earlier tests changed.
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theTabsListTheDistributionAndTheParkGoods() {
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsSale).performClick();
		// The click only records a started intent; next asserts that the intent names
		// GoodsSaleActivity and builds that screen from it.
		GoodsSaleActivity sale = GoodsTestSupport.next(admin, GoodsSaleActivity.class);
		assertEquals("分拨库/园区商品", ((TextView) sale.findViewById(R.id.tvTitle)).getText().toString());
		ViewPager pager = (ViewPager) sale.findViewById(R.id.vp);
		// instantiateItem hands back the page-0 fragment the pager has already added, so its view
		// is the list on screen and not a second copy.
		Fragment distribution = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		TestSupport.waitFor("the distribution goods", () -> GoodsTestSupport.names(distribution.getView())
				.equals(Arrays.asList("羊毛围巾", "不锈钢炒锅", "纯棉T恤")));

		// Passing true also taps btnDialogPos on the latest dialog, after the row's btnWarehouse
		// button has been clicked.
		GoodsTestSupport.tapRowButton(distribution.getView(), "纯棉T恤", R.id.btnWarehouse, true);
		TestSupport.waitFor("the goods to go", () -> "商品已放入仓库".equals(ShadowToast.getTextOfLatestToast()));
		// The long literal matters: assertEquals compares boxed values here, and an int 1 would
		// not equal a stored Long 1.
		assertEquals(1L, Store.find("Goods", "goods_id", 1).get("cstate"));

		// The page-1 fragment may have no view until the pager moves to it, hence the null check
		// in the wait below.
		pager.setCurrentItem(1);
		Fragment park = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		TestSupport.waitFor("the park goods", () -> park.getView() != null
				&& GoodsTestSupport.names(park.getView()).equals(Arrays.asList("园区茶具")));

		// The record is changed in Store directly, so only a refetch after the broadcast can show
		// the new name; a cached list would keep the old one.
		Store.find("Goods", "goods_id", 7).put("goods_name", "园区紫砂茶具");
		sale.sendBroadcast(new Intent("czy.ACTION_GOODS_AFF"));
		TestSupport.waitFor("the reloaded park goods", () -> GoodsTestSupport.names(park.getView()).equals(Arrays.asList("园区紫砂茶具")));
	}

	@Test
	public void afterTheParkTabTheWarehouseRowsKeepTheirButtonsAndItsSearchFindsTheGoods() {
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsSale).performClick();
		ViewPager pager = (ViewPager) GoodsTestSupport.next(admin, GoodsSaleActivity.class).findViewById(R.id.vp);
		pager.setCurrentItem(1);
		Fragment park = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		// Any non-empty list is enough here; this only ensures the park page has loaded before the
		// warehouse screen opens.
		TestSupport.waitFor("the park goods", () -> !GoodsTestSupport.names(park.getView()).isEmpty());

		admin.findViewById(R.id.tvGoodsStore).performClick();
		GoodsStoreActivity store = GoodsTestSupport.next(admin, GoodsStoreActivity.class);
		TestSupport.waitFor("the warehouse goods", () -> !GoodsTestSupport.shown(store).isEmpty());
		ListView list = (ListView) store.findViewById(R.id.content_view);
		// The position is offset by the header count so a header view is not taken for the first
		// goods row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// rlEdit must still be VISIBLE, which shows that the warehouse rows keep their edit
		// controls after the park page has been shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.rlEdit).getVisibility());

		store.findViewById(R.id.btnGoodsSearch).performClick();
		GoodsSearchActivity search = GoodsTestSupport.next(store, GoodsSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("碗");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor("the goods found", () -> GoodsTestSupport.names(search).equals(Arrays.asList("陶瓷碗套装")));
	}
}
