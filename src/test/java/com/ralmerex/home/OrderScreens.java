package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.Custom;
import com.ralmerex.model.OrderListModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** What the order tests share: the shop tab, the screens it starts, list rows, dialogs, stored lines. */
public final class OrderScreens {

	private OrderScreens() {
	}

	/** MainActivity on its shop tab (ShopFragment). */
	public static MainActivity shopTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		TestSupport.runFor(200);
		return main;
	}

	/** Builds the screen that from started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The order tabs as the shop tab's rows start them: the row's role ("type") in the session, no extras. */
	public static PlateformOrderActivity orderTab(int type) {
		com.ralmerex.util.UserSession.putInt("type", type);
		return Robolectric.buildActivity(PlateformOrderActivity.class).setup().get();
	}

	/** The order tabs of that role, swiped to the given tab. */
	public static PlateformOrderActivity orderTab(int type, int tab) {
		PlateformOrderActivity tabs = orderTab(type);
		((ViewPager) tabs.findViewById(R.id.vp)).setCurrentItem(tab, false);
		return tabs;
	}

	/** The list of the tab shown, once its first load has answered. */
	public static ListView tabList(PlateformOrderActivity tabs) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vp);
		Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		TestSupport.waitFor("the tab's orders", () -> {
			ListView list = tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.content_view);
			return list != null && (rows(list).getCount() > 0 || !list.isShown());
		});
		return (ListView) tab.getView().findViewById(R.id.content_view);
	}

	/** The list's own adapter, without the load-more footer. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The item ids of a list's rows (orders or custom orders), in order. */
	public static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			Object row = rows(list).getItem(i);
			ids.add(row instanceof Custom ? ((Custom) row).getCustomize_id() : ((OrderListModel) row).getItem_id());
		}
		return ids;
	}

	/** A fresh row view of the list for the given item id. */
	public static View row(ListView list, int id) {
		return rows(list).getView(ids(list).indexOf(id), null, list);
	}

	/** The text of a view in the row of that item id; "" while the list lacks it (a reload under way). */
	public static String rowText(ListView list, int id, int viewId) {
		return ids(list).contains(id) ? ((android.widget.TextView) row(list, id).findViewById(viewId)).getText().toString() : "";
	}

	/** Taps "确定" in the confirm dialog shown last. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
	}

	/** The stored order line with that item id. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> line(int itemId) {
		for (Map<String, Object> order : Store.table("NOrders")) {
			for (Map<String, Object> line : (List<Map<String, Object>>) order.get("itemlist")) {
				if (Store.same(line.get("item_id"), itemId)) {
					return line;
				}
			}
		}
		return null;
	}

	public static long num(Map<String, Object> record, String field) {
		return Store.number(record.get(field)).longValue();
	}
}
