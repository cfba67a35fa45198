/*
 * Covers custom orders: opening one from the shop tab, adding one, refusing an add with no
 * requirement text, and cancelling one. The server starts with one custom order, whose row opens
 * order 1008. Each test therefore waits for that single row before acting. customs() is the shared
 * wait, and it returns the list only once its row count matches.
 */
package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.confirm;
import static com.ralmerex.home.OrderScreens.ids;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

/** Custom orders: the shop tab's custom row, a new custom order, cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class CustomOrderActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/**
	 * Returns the list only after the view exists and its adapter holds exactly count rows.
	 * Callers can then index rows without racing the load.
	 */
	private static ListView customs(CustomOrderActivity custom, int count) {
		TestSupport.waitFor("the custom orders", () -> custom.findViewById(R.id.content_view) != null
				&& OrderScreens.rows((ListView) custom.findViewById(R.id.content_view)).getCount() == count);
		return (ListView) custom.findViewById(R.id.content_view);
	}

	@Test
	public void theCustomRowListsCustomOrdersThatOpenTheirOrder() {
		MainActivity main = OrderScreens.shopTab();
		main.findViewById(R.id.rlCustom).performClick();
		CustomOrderActivity custom = next(main, CustomOrderActivity.class);
		ListView list = customs(custom, 1);
		list.performItemClick(null, 0, 0);
		OrderInfoActivity info = next(custom, OrderInfoActivity.class);
		// The custom row carries its order's id, and the detail screen receives it as the order_id
		// extra.
		assertEquals(1008, info.getIntent().getIntExtra("order_id", 0));
	}

	@Test
	public void aNewCustomOrderShowsInTheList() {
		// The list screen is built directly, without the shop tab, because only its own behaviour
		// is under test here.
		CustomOrderActivity custom = Robolectric.buildActivity(CustomOrderActivity.class).setup().get();
		customs(custom, 1);
		custom.findViewById(R.id.ibAdd).performClick();
		MyCustomActivity add = next(custom, MyCustomActivity.class);
		((EditText) add.findViewById(R.id.etContent)).setText("oak shoe cabinet");
		add.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the new custom order", add::isFinishing);
		// The add screen finishing makes the list reload, and it must now hold two rows.
		ListView list = customs(custom, 2);
		// The new custom order takes id 2 and is listed first, ahead of the seeded order 1.
		assertEquals(Arrays.asList(2, 1), ids(list));
		list.performItemClick(null, 0, 0);
		OrderInfoActivity info = next(custom, OrderInfoActivity.class);
		// Waiting for a create time shaped like 2024-01-31 09:05:00 after its label ensures the
		// detail has loaded before its line list is read.
		TestSupport.waitFor("the order's time", () -> info.findViewById(R.id.tvCreateTime) != null && ((TextView) info
				.findViewById(R.id.tvCreateTime)).getText().toString().matches("下单时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		ListView lines = (ListView) info.findViewById(R.id.listView);
		// The first line's product code is the order id after a DZ- prefix. For example, order 42
		// shows DZ-42.
		assertEquals("编码：DZ-" + info.getIntent().getIntExtra("order_id", 0),
				((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tvProductSn)).getText().toString());
	}

	@Test
	public void aCustomOrderWithoutRequirementIsNotSent() {
		CustomOrderActivity custom = Robolectric.buildActivity(CustomOrderActivity.class).setup().get();
		customs(custom, 1);
		custom.findViewById(R.id.ibAdd).performClick();
		MyCustomActivity add = next(custom, MyCustomActivity.class);
		add.findViewById(R.id.btnSubmit).performClick();
		TestSupport.runFor(300);
		assertEquals("请填写定制需求", ShadowToast.getTextOfLatestToast());
		// The Customize table still holds only the seeded row, so the empty requirement was
		// refused without a request.
		assertEquals(1, Store.table("Customize").size());
	}

	@Test
	public void cancellingACustomOrderEmptiesTheList() {
		CustomOrderActivity custom = Robolectric.buildActivity(CustomOrderActivity.class).setup().get();
		// Cancels custom order 1 from its row's cancel control, then confirms the dialog that
		// follows.
		row(customs(custom, 1), 1).findViewById(R.id.tvCancel).performClick();
		confirm();
		// With the only custom order gone, the list reloads empty and the screen reports that no
		// orders match.
		TestSupport.waitFor("the cancel", () -> "没有找到符合条件的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.table("Customize").isEmpty());
		// Cancelling the custom order also sets its linked order 1008 to order_state 5.
		assertEquals(5, OrderScreens.num(Store.find("NOrders", "order_id", 1008), "order_state"));
	}
}
