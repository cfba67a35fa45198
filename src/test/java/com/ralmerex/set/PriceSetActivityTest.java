/*
 * Tests the markup settings opened from the settings row rlJjsz. An expandable list shows the
 * subscribed categories, and its child row starts SubscribeEditActivity with a subscribe_id. The
 * edit helper builds that screen and waits for it to finish loading. The tests cover changing the
 * markup, the list with no subscriptions, and an unknown id that shows an error page and saves
 * nothing.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.text;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PriceSetActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	private static SubscribeEditActivity edit(Intent intent) {
		SubscribeEditActivity edit = Robolectric.buildActivity(SubscribeEditActivity.class, intent).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.flPage)).getChildAt(0);
		// Loading counts as over when the first child of the page inside flPage is hidden; the
		// same wait serves both the form and the error page.
		TestSupport.waitFor("the markup", () -> page.getChildAt(0).getVisibility() != View.VISIBLE);
		return edit;
	}

	@Test
	public void aSubscribedCategorysMarkupIsSetInYuan() {
		PriceSetActivity prices = Settings.open(R.id.rlJjsz, PriceSetActivity.class);
		TestSupport.waitFor("the subscriptions", () -> prices.findViewById(R.id.expanListview) != null);
		ExpandableListView list = (ExpandableListView) prices.findViewById(R.id.expanListview);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group header and position 1 is its only
		// child.
		list.performItemClick(new View(prices), 1, 0);

		Intent intent = shadowOf(prices).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("subscribe_id", 0));
		SubscribeEditActivity edit = edit(intent);
		// The stored markup shows as "10.0" before the change.
		assertEquals("10.0", text(edit, R.id.etAddPrice));
		click(edit, R.id.tvAddPrice);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		type(edit, R.id.etAddPrice, "25");
		click(edit, R.id.btnSave);
		TestSupport.waitFor("the save", edit::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

		// Reopening with the same intent reads the saved row back from the store: "25.0" and "元".
		SubscribeEditActivity again = edit(intent);
		assertEquals("25.0", text(again, R.id.etAddPrice));
		assertEquals("元", text(again, R.id.tvAddPrice));
	}

	@Test
	public void withNoSubscriptionTheListIsEmpty() {
		// With no Subscribe rows, the screen shows its empty text instead of the list.
		Store.clear("Subscribe");
		PriceSetActivity prices = Settings.open(R.id.rlJjsz, PriceSetActivity.class);
		TestSupport.waitFor("the empty list", () -> prices.findViewById(R.id.tvEmpty) != null);
		assertEquals("暂无商品代理~", text(prices, R.id.tvEmpty));
	}

	@Test
	public void aMissingSubscriptionShowsTheErrorPageAndSavesNothing() {
		// Row 1 is copied, so the final check compares against its values from before the test.
		Map<String, Object> before = new HashMap<>(Store.find("Subscribe", "subscribe_id", 1));
		SubscribeEditActivity edit = edit(new Intent(RuntimeEnvironment.getApplication(), SubscribeEditActivity.class)
				.putExtra("subscribe_id", 9));
		assertNull(edit.findViewById(R.id.etAddPrice));
		click(edit, R.id.btnSave);
		// Running the looper for a while gives any request started by the click time to reach the
		// store before row 1 is compared.
		TestSupport.runFor(300);
		assertEquals(before, Store.find("Subscribe", "subscribe_id", 1));
	}
}
