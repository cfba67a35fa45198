/*
 * Robolectric tests of PlateformOrderActivity's order tabs. They check that each order row of
 * MainActivity's shop tab opens the right tab with the right item ids. They also check that a tab
 * with no orders hides its list and shows the empty page, and that the order search finds an order
 * by its number.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PlateformOrderActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void eachShopOrderRowOpensItsTabWithItsOrders() {
		MainActivity main = OrderScreens.shopTab();
		// The three arrays run in parallel: clicking rows[i] must open tab tabs[i] and list
		// exactly the ids lines[i], in that order.
		int[] rows = {R.id.rlOrder, R.id.llAll, R.id.llDfk, R.id.llDfh, R.id.llDsh};
		int[] tabs = {0, 0, 1, 2, 3};
		// rlOrder and llAll both open tab 0 but expect different ids, so the row clicked, and not
		// only the tab, decides which orders are listed.
		Integer[][] lines = {{10081, 10061, 10051, 10041, 10031, 10021, 10011}, {10071, 10021}, {10011}, {10021}, {10051, 10031}};
		for (int i = 0; i < rows.length; i++) {
			// main is reused across rows; each click's intent is taken in turn by
			// OrderScreens.next.
			main.findViewById(rows[i]).performClick();
			PlateformOrderActivity orders = OrderScreens.next(main, PlateformOrderActivity.class);
			assertEquals(tabs[i], ((ViewPager) orders.findViewById(R.id.vp)).getCurrentItem());
			assertEquals(Arrays.asList(lines[i]), OrderScreens.ids(OrderScreens.tabList(orders)));
		}
	}

	@Test
	public void anEmptyTabShowsTheEmptyPage() {
		// NOrders is emptied before the tabs exist, so their first load finds nothing.
		Store.clear("NOrders");
		PlateformOrderActivity orders = OrderScreens.orderTab(-3);
		ListView list = OrderScreens.tabList(orders);
		// tabList stops waiting once the list is hidden, which is how this empty case ends its
		// wait rather than timing out.
		assertFalse(list.isShown());
		assertEquals("没有找到符合条件的订单", ShadowToast.getTextOfLatestToast());
		View page = list.getRootView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void theSearchFindsOrdersByOrderNumber() {
		PlateformOrderActivity orders = OrderScreens.orderTab(-1);
		orders.findViewById(R.id.ibSearch).performClick();
		OrderSearchActivity search = OrderScreens.next(orders, OrderSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("DD201905050005");
		search.findViewById(R.id.btnSearch).performClick();
		ListView list = (ListView) search.findViewById(R.id.content_view);
		TestSupport.waitFor("the results", () -> OrderScreens.rows(list).getCount() > 0);
		// Only item 10051 belongs to the order number searched.
		assertEquals(Arrays.asList(10051), OrderScreens.ids(list));
	}
}
