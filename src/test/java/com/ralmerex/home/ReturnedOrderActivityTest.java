/*
 * Robolectric tests of the refund list and the return form, against the reset, logged-in stub
 * server. refunds waits for the list's first load. Rows are then found by item id through
 * OrderScreens, and the stored order line is read back with line and num to check what the server
 * kept.
 */
package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.ids;
import static com.ralmerex.home.OrderScreens.line;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.num;
import static com.ralmerex.home.OrderScreens.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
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

/** Refund orders (the shop tab's after-sales row) and sending goods back (RerunGoodsActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReturnedOrderActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	private static ListView refunds(ReturnedOrderActivity returned) {
		// Both the list view and its first rows arrive after setup, so both are polled;
		// OrderScreens.rows leaves out the footer.
		TestSupport.waitFor("the refunds", () -> returned.findViewById(R.id.content_view) != null
				&& OrderScreens.rows((ListView) returned.findViewById(R.id.content_view)).getCount() > 0);
		return (ListView) returned.findViewById(R.id.content_view);
	}

	@Test
	public void theAfterSalesRowListsTheRefunds() {
		MainActivity main = OrderScreens.shopTab();
		main.findViewById(R.id.llYwc).performClick();
		ListView list = refunds(next(main, ReturnedOrderActivity.class));
		assertEquals(Arrays.asList(10051), ids(list));
		View row = row(list, 10051);
		assertEquals("等待买家退货", ((TextView) row.findViewById(R.id.tvAfterState)).getText().toString());
		// tvReturn must be visible on this row, since the next tests open the return form through
		// it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvReturn).getVisibility());
	}

	@Test
	public void sendingTheGoodsBackShowsInTheRefunds() {
		// The screen is built directly, without the shop tab, because only the list and its return
		// action are under test.
		ReturnedOrderActivity returned = Robolectric.buildActivity(ReturnedOrderActivity.class).setup().get();
		ListView list = refunds(returned);
		row(list, 10051).findViewById(R.id.tvReturn).performClick();
		RerunGoodsActivity rerun = next(returned, RerunGoodsActivity.class);
		((EditText) rerun.findViewById(R.id.etCompany)).setText("顺丰速运");
		((EditText) rerun.findViewById(R.id.etShipSn)).setText("SF1234567890");
		rerun.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the return", rerun::isFinishing);
		// Polling rowText covers the reload, when item 10051 is briefly missing and the text is
		// "".
		TestSupport.waitFor("the reload", () -> "等待平台确认收货".equals(OrderScreens.rowText(list, 10051, R.id.tvAfterState)));
		// The tracking number is read from the stored line, showing that it reached the stub
		// server.
		assertEquals("SF1234567890", line(10051).get("return_sn"));
	}

	@Test
	public void aReturnWithoutItsNumberIsNotSent() {
		ReturnedOrderActivity returned = Robolectric.buildActivity(ReturnedOrderActivity.class).setup().get();
		row(refunds(returned), 10051).findViewById(R.id.tvReturn).performClick();
		RerunGoodsActivity rerun = next(returned, RerunGoodsActivity.class);
		((EditText) rerun.findViewById(R.id.etCompany)).setText("顺丰速运");
		rerun.findViewById(R.id.btnSubmit).performClick();
		// A refused submit leaves nothing to wait for, so the loop is run for a fixed span before
		// checking.
		TestSupport.runFor(300);
		assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast());
		// refund_state is still expected to be 2 after the refused submit, so the line was left
		// unchanged.
		assertEquals(2, num(line(10051), "refund_state"));
	}
}
