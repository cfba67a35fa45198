/*
 * Tests the discount suit screen reached from the details of goods 201, as the logged-in seller.
 * The first test orders the seeded suit: clicking its order row starts OrderSubmitActivity with
 * the suit price 520 and the suit's two products. The second test replaces goods 201's suit list
 * with one entry that has no goods list, and checks that the screen still shows the suit's row and
 * its order row.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DiscountSuitActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theProductsSuitIsOrderedAtTheSuitPrice() {
		GoodsInfoActivity info = GoodsInfoActivityTest.open(201);
		info.findViewById(R.id.rlSuit).performClick();
		Intent suits = shadowOf(info).getNextStartedActivity();
		DiscountSuitActivity activity = Robolectric.buildActivity(DiscountSuitActivity.class, suits).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvDiscountSuit);
		// Children 0 and 1 are the suit's goods, child 2 its order row.
		activity.onChildClick(list, null, 0, 2, 2);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		// The amount is the suit's price of 520, not the sum of the goods' own prices.
		assertEquals(520.0, order.getDoubleExtra("amount", 0), 0.001);
		assertEquals(2, order.getParcelableArrayListExtra("products").size());
	}

	@Test
	public void aSuitWithoutItsGoodsListStillShowsItsOrderRow() {
		// The suit entry only carries activityId 31 and tzPrice, with no list of goods.
		Store.update("Goods", "goods_id", 201, Map.of("yhtzList", List.of(Map.of("activityId", 31, "tzPrice", 520.0))));
		GoodsInfoActivity info = GoodsInfoActivityTest.open(201);
		info.findViewById(R.id.rlSuit).performClick();
		DiscountSuitActivity activity = Robolectric.buildActivity(DiscountSuitActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvDiscountSuit);
		// Gives the list 100 ms to lay out. getChildCount counts only the rows it has built as
		// views.
		TestSupport.runFor(100);
		// The suit's row and its order row.
		assertEquals(2, list.getChildCount());
	}
}
