package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.line;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.num;
import static com.ralmerex.home.OrderScreens.row;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesActivityTest {

	/**
	 * The order tab screen and its list are shared, so the reload after the form closes can be
	 * read from the same list.
	 */
	private PlateformOrderActivity tabs;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		tabs = OrderScreens.orderTab(-1);
		list = tabList(tabs);
	}

	private AfterSalesActivity afterSales(int itemId) {
		// The row's service button starts AfterSalesActivity, and OrderScreens.next builds that
		// screen from the started intent.
		row(list, itemId).findViewById(R.id.tvCustService).performClick();
		return next(tabs, AfterSalesActivity.class);
	}

	@Test
	public void aRefundAskedFromARowShowsInTheList() {
		AfterSalesActivity after = afterSales(10021);
		// The form opens with 仅退款 as its type.
		assertEquals("仅退款", ((TextView) after.findViewById(R.id.tvType)).getText().toString());
		((EditText) after.findViewById(R.id.etReason)).setText("不想要了");
		after.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the request", after::isFinishing);
		// After the form finishes, the list reloads and row 10021 shows 退款审核中.
		TestSupport.waitFor("the reload", () -> "退款审核中".equals(OrderScreens.rowText(list, 10021, R.id.tvAfterState)));
		assertEquals(1, num(line(10021), "refund_state"));
	}

	@Test
	public void aRefundWithoutReasonIsNotSent() {
		AfterSalesActivity after = afterSales(10021);
		after.findViewById(R.id.btnSubmit).performClick();
		// Runs the looper for 300 ms so that any request would have finished, then checks that
		// refund_state is still 0.
		TestSupport.runFor(300);
		assertEquals("请填写售后原因", ShadowToast.getTextOfLatestToast());
		assertEquals(0, num(line(10021), "refund_state"));
	}
}
