/*
 * Checks the category picker and the category browser against stub categories. Product 1's editor
 * sends its current parent 1 and category 11 to the picker. Choosing child row 1 returns category
 * 12 with RESULT_OK, and the editor then shows 女装. A second picker still lists two children after
 * the Category table is cleared. The browser opens the channel of the parent category, a child
 * category with the whole child list, the cart and the search screen.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.SearchActivity;
import com.example.online.TestSupport;
import com.ralmerex.model.Category;
import com.ralmerex.set.CartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void thePickerReturnsTheChosenSecondLevelCategory() {
		EditGoodsActivity edit = Robolectric.buildActivity(EditGoodsActivity.class,
				new Intent().putExtra("goods_id", 1)).setup().get();
		// Waits for product 1 to load, because the editor shows 男装 only after its data arrives.
		TestSupport.waitFor("the product", () -> "男装".equals(text(edit, R.id.tvCategory)));
		edit.findViewById(R.id.rlCategory).performClick();
		// The picker request carries the product's current parent 1 and category 11.
		Intent request = shadowOf(edit).getNextStartedActivity();
		assertEquals(1, request.getIntExtra("parentcateid", 0));
		assertEquals(11, request.getIntExtra("cate_id", 0));

		// The picker is built from the editor's request intent.
		CategoryActivity picker = GoodsTestSupport.start(request, CategoryActivity.class);
		AdapterView<?> children = (AdapterView<?>) picker.findViewById(R.id.childrenList);
		TestSupport.waitFor("the categories", () -> children.getAdapter() != null && children.getAdapter().getCount() == 2);
		children.performItemClick(null, 1, 1);
		// Choosing row 1 sets a result of RESULT_OK with cate_id 12 and the same parent 1.
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(12, chosen.getIntExtra("cate_id", 0));
		assertEquals(1, chosen.getIntExtra("parentcateid", 0));
		// Hands the picker's result to the editor, as the system would on return, and the editor
		// shows 女装.
		shadowOf(edit).receiveResult(request, Activity.RESULT_OK, chosen);
		assertEquals("女装", text(edit, R.id.tvCategory));

		Store.clear("Category");
		// The Category table is emptied first, yet the new picker shows two children with no wait.
		// Its list comes from categories already loaded on the client rather than from a new
		// request.
		CategoryActivity cached = GoodsTestSupport.start(request, CategoryActivity.class);
		assertEquals(2, ((AdapterView<?>) cached.findViewById(R.id.childrenList)).getAdapter().getCount());
	}

	@Test
	public void theBrowserOpensAChannelOrACategoryAndTheCart() {
		CategoryacActivity browser = Robolectric.buildActivity(CategoryacActivity.class).setup().get();
		TestSupport.waitFor("the categories", () -> "进入服装频道  >".equals(text(browser, R.id.tvCate)));
		browser.findViewById(R.id.tvCate).performClick();
		Intent channel = shadowOf(browser).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(1, channel.getIntExtra("pCateId", 0));
		// The channel link opens GoodsActivity for parent 1 with position -1.
		assertEquals(-1, channel.getIntExtra("position", 0));

		AdapterView<?> children = (AdapterView<?>) browser.findViewById(R.id.childrenList);
		children.performItemClick(null, 1, 1);
		Intent category = shadowOf(browser).getNextStartedActivity();
		assertEquals(12, category.getIntExtra("cate_id", 0));
		// A child click passes its own cate_id 12 together with the whole child list, in which
		// index 1 is 女装.
		assertEquals("女装", category.<Category>getParcelableArrayListExtra("children").get(1).getCate_name());

		browser.findViewById(R.id.ibShop).performClick();
		assertEquals(CartActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		browser.findViewById(R.id.etSearch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads a view's text on the given screen. It throws ClassCastException if the id is not a
	 * TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
