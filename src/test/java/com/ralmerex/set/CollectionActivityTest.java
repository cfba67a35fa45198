/*
 * Tests the favourites screen opened from the settings row rlScj. The helpers count the shown
 * rows, add favourites to the store, and delete the first row through its own button. One test
 * covers opening the goods, deleting a row and refreshing. The other covers paging: 16 favourites
 * show as 15 and then 16 after load-more, and after emptying the list a tap on the empty text
 * reloads from page one.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	private CollectionActivity screen;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.content_view);
	}

	/** The favourites shown (the list's footer left out). */
	private int shown() {
		// The adapter count includes the footer view, so the footer is subtracted. The method
		// returns -1 while the list isn't there yet, so the waits keep polling instead of failing.
		return list() == null ? -1 : list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	private void open(int expected) {
		screen = Settings.open(R.id.rlScj, CollectionActivity.class);
		TestSupport.waitFor(expected + " favourites", () -> shown() == expected);
	}

	private void addFavourites(int count) {
		for (int i = 0; i < count; i++) {
			// Goods ids start at 200 and product ids at 2000, so a single call adds goods 200 with
			// product 2000.
			Store.add("Favorite", Store.record("user_id", 1, "goods_id", 200 + i, "goods_name", "商品" + i,
					"img_default", "", "product_id", 2000 + i, "product_sn", "SN" + i));
		}
	}

	private void deleteFirstRow() {
		int before = shown();
		// The test waits until the first child's delete button is tagged with the adapter's first
		// item, meaning the row is bound to the current data, so the click deletes that item and
		// not a stale one.
		TestSupport.waitFor("the first row", () -> list().getChildCount() > 0
				&& list().getChildAt(0).findViewById(R.id.btnDel).getTag() == list().getAdapter().getItem(0));
		list().getChildAt(0).findViewById(R.id.btnDel).performClick();
		TestSupport.waitFor("the delete", () -> shown() == before - 1);
	}

	@Test
	public void aRowOpensTheGoodsAndItsDeleteRemovesIt() {
		open(3);
		list().performItemClick(null, 0, 0);
		Intent goods = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
		// The first row is the seeded goods 202; its product, 2021, is the one the delete below
		// removes.
		assertEquals(202, goods.getIntExtra("goods_id", 0));
		assertEquals("三人布艺沙发", goods.getStringExtra("goods_name"));
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, goods).setup().get();
		TestSupport.waitFor("the goods detail", () -> "三人布艺沙发".equals(((TextView) info.findViewById(R.id.tvGoodsName)).getText().toString()));

		deleteFirstRow();
		assertNull(Store.find("Favorite", "product_id", 2021));

		addFavourites(1);
		// onRefresh is called directly, as a pull would call it: 2 rows remain plus 1 added gives
		// 3.
		screen.onRefresh((PullToRefreshLayout) screen.findViewById(R.id.refresh_view));
		TestSupport.waitFor("the refresh", () -> shown() == 3);
	}

	@Test
	public void theListEndLoadsTheNextPageAndARetryStartsAgainFromPageOne() {
		// Three seeded favourites plus 13 added makes 16, and the first page shows 15 of them.
		addFavourites(13);
		open(15);
		// What the list's end asks of its load listener
		screen.onLoadMore((PullableListView) list());
		TestSupport.waitFor("the second page", () -> shown() == 16);

		// Deleting all 16 empties the list, so tvEmpty is showing when it is tapped.
		for (int i = 0; i < 16; i++) {
			deleteFirstRow();
		}
		addFavourites(1);
		click(screen, R.id.tvEmpty);
		TestSupport.waitFor("page 1 again", () -> shown() == 1);
	}
}
