/*
 * Robolectric tests of searching, run against the stub server with the shared catalogue and a
 * client token. From the main screen's search bar, the typed keyword reaches GoodsActivity as the
 * "strSearch" extra. From a goods list, the search screen returns its keyword as a result, and the
 * list reloads with it. Each activity is built from the intent the previous one started, so the
 * tests check those intents rather than relying on real navigation.
 */
package com.example.online;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.ralmerex.fragment.CategoryFragmentTest;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		MainActivityTest.clientToken();
		CategoryFragmentTest.seedCatalogue();
	}

	/**
	 * Polls until the grid's adapter holds exactly count items, then returns the grid for reading
	 * items.
	 */
	private static GridView goods(GoodsActivity list, int count) {
		waitFor(count + " goods", () -> {
			GridView grid = (GridView) list.findViewById(R.id.gvGoods);
			return grid != null && grid.getAdapter().getCount() == count;
		});
		return (GridView) list.findViewById(R.id.gvGoods);
	}

	@Test
	public void theSearchBarSearchesTheGoods() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llSearchBox).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("龙井");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor("the goods list", () -> shadowOf(search).peekNextStartedActivity() != null);
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals("龙井", found.getStringExtra("strSearch"));

		GoodsActivity list = Robolectric.buildActivity(GoodsActivity.class, found).setup().get();
		// "龙井" is expected to match only one product in the seeded catalogue.
		assertEquals("西湖龙井", ((Product) goods(list, 1).getAdapter().getItem(0)).getGoods_name());
	}

	@Test
	public void fromTheGoodsListTheSearchComesBackAsAResult() {
		// This opens the list as a category channel, with position -1 and category 2 as both
		// parent and category, which holds 3 goods.
		Intent channel = new Intent().putExtra("position", -1).putExtra("pCateId", 2).putExtra("cate_id", 2);
		GoodsActivity list = Robolectric.buildActivity(GoodsActivity.class, channel).setup().get();
		goods(list, 3);
		list.findViewById(R.id.etSearch).performClick();
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// The flag value 1 tells the search screen that it was opened from a list.
		assertEquals(1, open.intent.getIntExtra("flag", 0));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("红茶");
		search.findViewById(R.id.btnSearch).performClick();
		// With that flag set, the search screen sets result 1 instead of starting another list.
		assertEquals(1, shadowOf(search).getResultCode());
		// The search result intent is fed back to the list, which should reload down to the single
		// matching product.
		shadowOf(list).receiveResult(open.intent, 1, shadowOf(search).getResultIntent());
		assertEquals("正山小种红茶", ((Product) goods(list, 1).getAdapter().getItem(0)).getGoods_name());
	}
}
