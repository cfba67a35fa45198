/*
 * Tests the main screen's categories tab against a catalogue the test seeds itself. That catalogue
 * has two parents, 2 (茶叶) and 3 (茶具), children 21 and 22 under 2 and 31 under 3, and four goods.
 * setUp resets the server, reseeds it and stores a client token in UserSession, as the splash
 * would. openCategories clicks the tab button and polls until the parent list holds two rows. The
 * tests cover opening a child category's goods, showing cached categories once the server's are
 * gone, and an empty category list.
 */
package com.ralmerex.fragment;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Auth;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	/** Two parent categories with their children and four goods, in place of the seeded ones. */
	public static void seedCatalogue() {
		Store.clear("Category");
		Store.clear("Goods");
		// Each row is cate_id, parent_id and name. Only 2 and 3 have parent 0, which matches the
		// two rows openCategories waits for. Each category's sort_order takes its cate_id.
		Object[][] categories = {{2, 0, "茶叶"}, {3, 0, "茶具"}, {21, 2, "绿茶"}, {22, 2, "红茶"}, {31, 3, "茶壶"}};
		for (Object[] c : categories) {
			Store.add("Category", Store.record("cate_id", c[0], "parent_id", c[1], "cate_name", c[2], "cate_desc", "",
					"cpath", "", "sort_order", c[0], "is_show", true, "cate_image", ""));
		}
		// Each row is goods_id, name, cate_id, parent cate_id and is_best. Two goods sit in
		// category 21, so opening 绿茶 lists two.
		Object[][] goods = {{101, "西湖龙井", 21, 2, true}, {102, "碧螺春", 21, 2, false}, {103, "正山小种红茶", 22, 2, false},
				{104, "紫砂茶壶", 31, 3, true}};
		for (Object[] g : goods) {
			Store.add("Goods", Store.record("goods_id", g[0], "goods_name", g[1], "cate_id", g[2], "pcate_id", g[3],
					"is_best", g[4], "cstate", 3, "saleprice", 100.0, "img_default", ""));
		}
	}

	@Before
	public void setUp() {
		TestSupport.resetServer();
		seedCatalogue();
		// What the splash leaves: a client token.
		Auth.Token token = Auth.issue(null);
		UserSession.setAccessToken(token.accessToken);
		UserSession.setRefreshToken(token.refreshToken);
	}

	private MainActivity openCategories() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCommodity).performClick();
		// The null check covers the tab's fragment not having built its list yet. Any
		// NullPointerException in the lambda also counts as not holding in waitFor.
		waitFor("the categories", () -> {
			ListView parents = (ListView) main.findViewById(R.id.parentList);
			return parents != null && parents.getAdapter().getCount() == 2;
		});
		return main;
	}

	@Test
	public void aChildCategoryOpensItsGoods() {
		MainActivity main = openCategories();
		GridView children = (GridView) main.findViewById(R.id.childrenList);
		// The first parent (茶叶) is shown: 绿茶, 红茶.
		assertEquals(2, children.getAdapter().getCount());
		// Clicks child 0, 绿茶, which starts GoodsActivity with the parent id 2 and cate_id 21.
		children.performItemClick(null, 0, 0);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(2, goods.getIntExtra("pCateId", 0));
		assertEquals(21, goods.getIntExtra("cate_id", 0));

		// The goods come from the server, so the grid is polled until it shows the two goods of
		// category 21; the search field's hint carries the category name.
		GoodsActivity list = Robolectric.buildActivity(GoodsActivity.class, goods).setup().get();
		waitFor("the goods", () -> {
			GridView grid = (GridView) list.findViewById(R.id.gvGoods);
			return grid != null && grid.getAdapter().getCount() == 2;
		});
		GridView grid = (GridView) list.findViewById(R.id.gvGoods);
		assertEquals("西湖龙井", ((Product) grid.getAdapter().getItem(0)).getGoods_name());
		assertEquals("绿茶", ((TextView) list.findViewById(R.id.etSearch)).getHint().toString());
	}

	@Test
	public void withinTheCacheTimeTheCachedCategoriesShowAndTheChannelLinkOpensTheFirstParent() {
		// This first open fetches the categories. The second open still shows two parents after
		// the server's list is cleared.
		openCategories();
		// The server's categories are gone; the second main screen reads them from the cache.
		Store.clear("Category");
		MainActivity main = openCategories();
		TextView channel = (TextView) main.findViewById(R.id.tvCate);
		// The channel link names the first parent. Its intent carries cate_id 2, position -1,
		// is_best 0 and that parent's children, the first being 21.
		assertEquals("进入茶叶频道  >", channel.getText().toString());
		channel.performClick();
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(2, goods.getIntExtra("cate_id", 0));
		assertEquals(-1, goods.getIntExtra("position", 0));
		assertEquals(0, goods.getIntExtra("is_best", 0));
		Category first = goods.<Category>getParcelableArrayListExtra("children").get(0);
		assertEquals(21, first.getCate_id());
	}

	@Test
	public void withoutCategoriesTheListStaysEmpty() {
		// The server's list is then its "全部" entry alone.
		Store.clear("Category");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCommodity).performClick();
		// Waits until the session's "categories" entry reads "[]", which shows the empty answer
		// has been stored. runFor then gives the list 200 ms to update before its row count is
		// read.
		waitFor("the categories", () -> "[]".equals(UserSession.getString("categories")));
		TestSupport.runFor(200);
		assertEquals(0, ((ListView) main.findViewById(R.id.parentList)).getAdapter().getCount());
	}
}
