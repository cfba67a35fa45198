/*
 * Covers the goods lists opened from the hub: shelving and deleting in the warehouse, taking goods
 * off sale, and a delete the server refuses. It also covers the empty state, the category filter,
 * paging and refresh, and reloading after an edit. open() builds the hub, taps a row, builds the
 * started list and waits for goods. isShown reads the tvEmpty view. Tests change the Store
 * directly where the server and the list must disagree.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/** Opens a goods list from the goods management hub and waits for its goods. */
	private static <T extends Activity> T open(int row, Class<T> screen) {
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(row).performClick();
		T list = GoodsTestSupport.next(admin, screen);
		// This wait never ends for a list that loads empty, so anEmptyListSaysSo opens its list by
		// hand.
		TestSupport.waitFor("the goods", () -> !GoodsTestSupport.shown(list).isEmpty());
		return list;
	}

	@Test
	public void shelvingAndDeletingChangeTheWarehouse() {
		GoodsStoreActivity store = open(R.id.tvGoodsStore, GoodsStoreActivity.class);
		GoodsTestSupport.tapRowButton(store, "陶瓷碗套装", R.id.btnShelves, true);
		TestSupport.waitFor("the shelving", () -> "商品已上架".equals(ShadowToast.getTextOfLatestToast()));
		GoodsTestSupport.tapRowButton(store, "手机壳", R.id.btnDel, true);
		TestSupport.waitFor("the deletion", () -> "已删除该商品".equals(ShadowToast.getTextOfLatestToast()));

		// Shelving moves goods 4 to cstate 2, and the delete removes goods 5 completely.
		assertEquals(2L, Store.find("Goods", "goods_id", 4).get("cstate"));
		assertNull(Store.find("Goods", "goods_id", 5));
		// With both warehouse goods gone, the list must show its empty text.
		TestSupport.waitFor("the empty list", () -> isShown(store, "暂无相关商品~"));
	}

	@Test
	public void takingGoodsOffSalePutsThemInTheWarehouse() {
		GoodsShareActivity share = open(R.id.tvGoodsShare, GoodsShareActivity.class);
		GoodsTestSupport.tapRowButton(share, "纯棉T恤", R.id.btnWarehouse, true);
		TestSupport.waitFor("the goods to go", () -> !GoodsTestSupport.names(share).contains("纯棉T恤"));
		assertEquals("商品已放入仓库", ShadowToast.getTextOfLatestToast());
		// cstate 1 marks goods kept in the warehouse.
		assertEquals(1L, Store.find("Goods", "goods_id", 1).get("cstate"));
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheRow() {
		GoodsOffActivity off = open(R.id.tvGoodsOff, GoodsOffActivity.class);
		// Deletes goods 6 on the server while its row is still listed, so the delete is refused
		// and the row must stay.
		Store.delete("Goods", "goods_id", 6);
		GoodsTestSupport.tapRowButton(off, "牛仔裤", R.id.btnDel, true);
		TestSupport.waitFor("the refusal", () -> "商品不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("牛仔裤"), GoodsTestSupport.names(off));
	}

	@Test
	public void anEmptyListSaysSo() {
		// Clearing Goods leaves every list empty, so open() would wait forever; the list is opened
		// by hand instead.
		Store.clear("Goods");
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsShare).performClick();
		GoodsShareActivity share = GoodsTestSupport.next(admin, GoodsShareActivity.class);
		TestSupport.waitFor("the empty page", () -> isShown(share, "暂无相关商品~"));
	}

	@Test
	public void theCategoryFilterNarrowsTheList() {
		GoodsShareActivity share = open(R.id.tvGoodsShare, GoodsShareActivity.class);
		share.findViewById(R.id.llGoodsCate).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Parent index 2 followed by child index 0 selects the 厨具 category, which holds two of the
		// seeded goods.
		click((ListView) popup.getContentView().findViewById(R.id.parentList), 2);
		click((ListView) popup.getContentView().findViewById(R.id.childrenList), 0);
		TestSupport.waitFor("the 厨具 goods", () -> GoodsTestSupport.names(share).equals(Arrays.asList("园区茶具", "不锈钢炒锅")));
		assertEquals("厨具", ((TextView) share.findViewById(R.id.tvGoodsCate)).getText().toString());
	}

	@Test
	public void loadMoreAppendsAndRefreshReadsTheServerAgain() {
		// Adds 15 off-sale goods (cstate 4). Together with the seeded jeans that makes 16: the
		// first page shows 15 and load more brings the 16th.
		for (int i = 0; i < 15; i++) {
			Store.add("Goods", Store.record("goods_id", 100 + i, "user_id", 1, "goods_name", "旧款" + i, "cstate", 4,
					"store_num", 1, "is_reserved", false));
		}
		GoodsOffActivity off = open(R.id.tvGoodsOff, GoodsOffActivity.class);
		assertEquals(15, GoodsTestSupport.shown(off).size());
		PullableListView list = (PullableListView) off.findViewById(R.id.content_view);
		off.onLoadMore(list);
		TestSupport.waitFor("the second page", () -> GoodsTestSupport.shown(off).size() == 16);
		// The seeded item comes last, after the 15 added ones.
		assertEquals("牛仔裤", GoodsTestSupport.names(off).get(15));

		// Goods 6 is deleted on the server and the list refreshed. The list must drop back to 15,
		// so refresh replaces the appended page with what the server holds.
		Store.delete("Goods", "goods_id", 6);
		off.onRefresh((PullToRefreshLayout) off.findViewById(R.id.refresh_view));
		TestSupport.waitFor("the refreshed list", () -> GoodsTestSupport.shown(off).size() == 15);
	}

	@Test
	public void editOpensTheEditorAndASavedEditReloadsTheList() {
		GoodsStoreActivity store = open(R.id.tvGoodsStore, GoodsStoreActivity.class);
		GoodsTestSupport.tapRowButton(store, "陶瓷碗套装", R.id.btnEdit, false);
		Intent edit = shadowOf(store).getNextStartedActivity();
		assertEquals(EditGoodsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(4, edit.getIntExtra("goods_id", 0));

		// Renames goods 4 on the server, then sends the czy.ACTION_GOODS_EDIT broadcast, after
		// which the list must reload and show the new name.
		Store.find("Goods", "goods_id", 4).put("goods_name", "青花碗套装");
		store.sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
		TestSupport.waitFor("the reloaded list", () -> GoodsTestSupport.names(store).contains("青花碗套装"));
	}

	private static void click(ListView list, int position) {
		// Builds the row view at that position and passes it to performItemClick, with the
		// position also used as the id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/**
	 * True only when tvEmpty exists, is visible on screen and shows exactly the given text.
	 */
	private static boolean isShown(Activity screen, String text) {
		TextView empty = (TextView) screen.findViewById(R.id.tvEmpty);
		return empty != null && empty.isShown() && text.equals(empty.getText().toString());
	}
}
