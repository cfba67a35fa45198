/*
 * Tests the rows of the order tabs against the stub server's orders. Which action buttons a row
 * shows depends on the line's state and on the role passed to orderTab. Confirm actions update the
 * stored line and reload the tab, with confirm() accepting the dialog before the request is sent.
 * A refused or offline confirm leaves the stored state and the list as they were, and it must not
 * disturb paging, so the next load-more still asks for the right page.
 */
package com.ralmerex.home.order;

import static com.ralmerex.home.OrderScreens.confirm;
import static com.ralmerex.home.OrderScreens.ids;
import static com.ralmerex.home.OrderScreens.line;
import static com.ralmerex.home.OrderScreens.num;
import static com.ralmerex.home.OrderScreens.orderTab;
import static com.ralmerex.home.OrderScreens.row;
import static com.ralmerex.home.OrderScreens.rows;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.myview.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The order tabs' rows: which actions each shows by state and role, and what they do. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabsTest {

	/**
	 * Every button the action bar can hold; assertActions checks the visibility of each one.
	 */
	private static final int[] ACTIONS = {R.id.tvCheckGoods, R.id.tvConfirm, R.id.tvCustService, R.id.tvCompleteRepair, R.id.tvReturn};

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/** The row's action bar shows exactly these buttons (none: no bar). */
	private static void assertActions(ListView list, int itemId, Integer... shown) {
		View row = row(list, itemId);
		// The bar itself is visible only when at least one button is expected.
		assertEquals("bar of " + itemId, shown.length > 0, row.findViewById(R.id.rlState).getVisibility() == View.VISIBLE);
		for (int action : ACTIONS) {
			// With no buttons expected, the bar is hidden, so the buttons inside it are not
			// checked.
			if (shown.length > 0) {
				assertEquals("button of " + itemId, Arrays.asList(shown).contains(action), row.findViewById(action).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void theBuyerSeesTheActionsOfEachState() {
		ListView list = tabList(orderTab(-1));
		// Items 10011, 10041 and 10061 get no action bar at all.
		assertActions(list, 10011);
		assertActions(list, 10021, R.id.tvCheckGoods, R.id.tvCustService);
		assertActions(list, 10031, R.id.tvConfirm);
		assertActions(list, 10051, R.id.tvConfirm, R.id.tvReturn);
		assertActions(list, 10041);
		assertActions(list, 10061);
	}

	@Test
	public void theSalesmanShipsAndCompletesRepairs() {
		ListView list = tabList(orderTab(-4));
		// This role sees only these two lines, in this order.
		assertEquals(Arrays.asList(10071, 10021), ids(list));
		assertActions(list, 10021, R.id.tvCustService);
		// For this role, the after-sales button carries a different label.
		assertEquals("确认发货", ((TextView) row(list, 10021).findViewById(R.id.tvCustService)).getText().toString());
		assertActions(list, 10071, R.id.tvCustService, R.id.tvCompleteRepair);
	}

	@Test
	public void theShopSeesItsOrdersWithoutActions() {
		ListView list = tabList(orderTab(-2));
		assertEquals(Arrays.asList(10051, 10031), ids(list));
		for (int itemId : ids(list)) {
			assertActions(list, itemId);
		}
	}

	@Test
	public void confirmingReceiptFinishesTheLine() {
		ListView list = tabList(orderTab(-1, 3));
		row(list, 10031).findViewById(R.id.tvConfirm).performClick();
		confirm();
		// The confirmed line leaves this tab on reload, so only 10051 remains, and its stored
		// state becomes 4.
		TestSupport.waitFor("the reload", () -> ids(list).equals(Arrays.asList(10051)));
		assertEquals(4, num(line(10031), "oitem_state"));
	}

	@Test
	public void theSalesmanConfirmsDelivery() {
		ListView list = tabList(orderTab(-4));
		row(list, 10021).findViewById(R.id.tvCustService).performClick();
		confirm();
		// The line stays listed but loses its action bar, and its stored state moves to 2.
		TestSupport.waitFor("the reload", () -> ids(list).contains(10021) && row(list, 10021).findViewById(R.id.rlState).getVisibility() == View.GONE);
		assertEquals(2, num(line(10021), "oitem_state"));
	}

	@Test
	public void aRefusedActionSaysWhyAndKeepsTheList() {
		ListView list = tabList(orderTab(-1, 3));
		// The line is moved to state 4 on the server behind the screen's back, so the server
		// refuses the confirm.
		line(10031).put("oitem_state", 4L);
		row(list, 10031).findViewById(R.id.tvConfirm).performClick();
		confirm();
		TestSupport.waitFor("the answer", () -> "该商品不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the list keeps both lines in the same order.
		assertEquals(Arrays.asList(10051, 10031), ids(list));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRefusedConfirmKeepsThePageTheNextLoadMoreAsksFor() {
		Map<String, Object> model = Store.find("NOrders", "order_id", 1003);
		Map<String, Object> line = null;
		// Adds 31 copies of order 1003, with ids 2000 to 2030. Each copy has one line whose item
		// id is the order id times 10 plus 1, so the last is 20301, and line ends holding that
		// last line.
		for (long id = 2000; id <= 2030; id++) {
			Map<String, Object> order = new LinkedHashMap<>(model);
			line = new LinkedHashMap<>(((List<Map<String, Object>>) model.get("itemlist")).get(0));
			order.put("order_id", id);
			line.put("item_id", id * 10 + 1);
			order.put("itemlist", new ArrayList<>(Arrays.asList(line)));
			Store.add("NOrders", order);
		}
		PlateformOrderActivity tabs = orderTab(-1, 3);
		PullableListView list = (PullableListView) tabList(tabs);
		OrderListFragment2 tab = (OrderListFragment2) ((FragmentPagerAdapter) ((ViewPager) tabs.findViewById(R.id.vp)).getAdapter()).getItem(3);
		tab.onLoadMore(list);
		// After the second page, the list holds 30 rows.
		TestSupport.waitFor("page 2", () -> rows(list).getCount() == 30);
		// The line is refused on the server, and state 4 also takes it out of this tab.
		line.put("oitem_state", 4L);
		row(list, 20301).findViewById(R.id.tvConfirm).performClick();
		confirm();
		TestSupport.waitFor("the answer", () -> "该商品不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		// Paging must carry on after the refusal: 31 added lines plus 10031 and 10051 make 33, and
		// 20301 is now in state 4, leaving 32, each listed once.
		tab.onLoadMore(list);
		TestSupport.waitFor("page 3", () -> ids(list).contains(10031));
		assertEquals(32, new HashSet<>(ids(list)).size());
		assertEquals(32, rows(list).getCount());
	}

	@Test
	public void noNetworkAtTheConfirmSendsNothing() {
		ListView list = tabList(orderTab(-1, 3));
		row(list, 10031).findViewById(R.id.tvConfirm).performClick();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the click but before the confirm, so the check happens when
		// the request would be sent.
		shadowOf(network).setActiveNetworkInfo(null);
		confirm();
		TestSupport.runFor(500);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Nothing was sent, so the line stays in state 2.
		assertEquals(2, num(line(10031), "oitem_state"));
	}

	@Test
	public void theAwaitingShipmentTabStillReloadsAfterItsViewIsRebuilt() {
		PlateformOrderActivity tabs = orderTab(-3);
		ListView list = tabList(tabs);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vp);
		// Moving to tab 4 and back to tab 2 makes the pager destroy and recreate tab 2's view.
		pager.setCurrentItem(4, false);
		TestSupport.runFor(200);
		pager.setCurrentItem(2, false);
		TestSupport.runFor(200);
		line(10021).put("oitem_state", 2L);
		// The broadcast makes the tab reload; the line no longer belongs in this tab, so an empty
		// list shows the rebuilt view reloaded.
		tabs.sendBroadcast(new Intent("czy.ACTION_DELIVER_WAIT"));
		TestSupport.waitFor("the reload", () -> ids(list).isEmpty());
	}
}
