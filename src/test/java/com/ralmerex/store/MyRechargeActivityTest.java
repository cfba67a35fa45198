/*
 * Tests the recharge entry of the shop tab. An amount creates one NOrders row of kind recharge,
 * and the screen finishes and starts the order payment screen with that price. The session's
 * payFlag names the recharge flow, and pressing Alipay then gives the failure toast. A lone
 * decimal point is not empty but is still refused as an amount, and the screen stays open.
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
public class MyRechargeActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theRechargeRowCreatesARechargeOrderAndOpensItsPayment() {
		MainActivity main = ShopTab.open();
		MyRechargeActivity recharge = ShopTab.tap(main, main.findViewById(R.id.llRecharge), MyRechargeActivity.class);
		((EditText) recharge.findViewById(R.id.etPrice)).setText("100");
		recharge.findViewById(R.id.btnPay).performClick();
		TestSupport.waitFor("the order", recharge::isFinishing);

		// Filtering on kind leaves out the seeded orders of other kinds, so one row means exactly
		// one was created.
		List<Map<String, Object>> orders = Store.where("NOrders", "kind", "recharge");
		assertEquals(1, orders.size());
		Intent next = shadowOf(recharge).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(100, next.getDoubleExtra("price", 0), 0.001);
		// Differs from the pay flow's mypay, so the two flows are told apart by this one session
		// key.
		assertEquals("myRecharge", UserSession.getString("payFlag"));
		Robolectric.buildActivity(OrderPayActivity.class, next).setup().get().findViewById(R.id.rlAlipay).performClick();
		TestSupport.waitFor("the Alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLoneDecimalPointIsRefusedAsAnAmount() {
		MainActivity main = ShopTab.open();
		MyRechargeActivity recharge = ShopTab.tap(main, main.findViewById(R.id.llRecharge), MyRechargeActivity.class);
		((EditText) recharge.findViewById(R.id.etPrice)).setText(".");
		recharge.findViewById(R.id.btnPay).performClick();
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		assertFalse(recharge.isFinishing());
	}
}
