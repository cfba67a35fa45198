/*
 * Tests the payment entry of the shop tab. A valid amount and note create an NOrders row of kind
 * pay; the screen then finishes and starts the order payment screen with the order's id and
 * amount. The session's payFlag records which flow the payment came from. Pressing Alipay there
 * ends in the failure toast. The second test checks that an empty and then a zero amount are
 * refused with no order written.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyPayActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void thePayRowCreatesAPaymentOrderAndOpensItsPayment() {
		MainActivity main = ShopTab.open();
		MyPayActivity pay = ShopTab.tap(main, main.findViewById(R.id.llDepartment), MyPayActivity.class);
		((EditText) pay.findViewById(R.id.etPrice)).setText("12.345");
		((EditText) pay.findViewById(R.id.etIntro)).setText("货款 五月");
		pay.findViewById(R.id.btnPay).performClick();
		TestSupport.waitFor("the order", pay::isFinishing);

		List<Map<String, Object>> orders = Store.where("NOrders", "kind", "pay");
		assertEquals(1, orders.size());
		// The typed 12.345 is stored as 12.34; the delta only absorbs floating-point error.
		assertEquals(12.34, (Double) orders.get(0).get("order_amount"), 0.001);
		assertEquals("货款 五月", orders.get(0).get("intro"));
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12.34, next.getDoubleExtra("price", 0), 0.001);
		// The stored id is read as a Number because the Store may hold it as some other numeric
		// type than int.
		assertEquals(((Number) orders.get(0).get("order_id")).intValue(), next.getIntExtra("order_id", 0));
		// The session flag for this flow is mypay, where the recharge flow leaves myRecharge under
		// the same key.
		assertEquals("mypay", UserSession.getString("payFlag"));
		Robolectric.buildActivity(OrderPayActivity.class, next).setup().get().findViewById(R.id.rlAlipay).performClick();
		TestSupport.waitFor("the Alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusesAnEmptyOrZeroAmount() {
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class).setup().get();
		// An empty field and a zero amount each get their own toast.
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("付款金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.etPrice)).setText("0");
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("请输入正确的付款金额", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(0, Store.where("NOrders", "kind", "pay").size());
	}
}
