/*
 * Tests the cashier screen paying one of the seller's orders. setUp logs in and adds order 3001
 * with order_state 0 and an amount of 289. It then opens OrderPayActivity with the price, order id
 * and activity_type 0, as the order screen would. Paths that succeed open PlateformOrderActivity
 * and finish the cashier, while failing paths leave order_state at 0. The tests read the map that
 * Store.add returned to see what the server changed.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.util.UserSession;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

	private OrderPayActivity activity;
	private Map<String, Object> order;

	/** An order of the seller's awaiting payment, and the cashier as the order screen opens it. */
	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		order = Store.add("NOrders", Store.record("order_id", 3001, "order_sn", "DD3001", "user_id", 1, "shop_id", 2,
				"order_state", 0, "canpay", 1, "cancancel", 1, "order_amount", 289.0, "currentpayamount", 289.0));
		UserSession.putString("payFlag", "orderpay");
		Intent intent = new Intent().putExtra("price", 289.0).putExtra("order_id", 3001).putExtra("activity_type", 0);
		activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
	}

	private void waitForOrderList() {
		// Peeking keeps the intent in the queue, so it can be taken for the assertion below.
		TestSupport.waitFor("the order list", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(PlateformOrderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private void payWithPassword(String password) {
		// The balance option opens a password dialog; the password is typed there and confirmed.
		activity.findViewById(R.id.rlYuePay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etPayPwd)).setText(password);
		dialog.findViewById(R.id.btnPwdConfirm).performClick();
	}

	@Test
	public void offlinePaymentIsRecorded() {
		activity.findViewById(R.id.rlOtherPay).performClick();
		// Offline payment asks for confirmation first; once confirmed, the order's pay_name reads
		// 线下支付.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
		waitForOrderList();
		assertEquals("线下支付", order.get("pay_name"));
	}

	@Test
	public void theBalancePaysWithTheRightPassword() {
		// With this password the payment goes through: the order moves to state 1 and Money record
		// 3 reads 991.5.
		payWithPassword("666666");
		waitForOrderList();
		assertTrue(Store.same(order.get("order_state"), 1));
		assertTrue(Store.same(Store.find("Money", "mlog_id", 3).get("money"), 991.5));
	}

	@Test
	public void aWrongPasswordIsRefused() {
		// A wrong password only brings the refusal toast, and the order stays unpaid.
		payWithPassword("123123");
		TestSupport.waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.same(order.get("order_state"), 0));
	}

	@Test
	public void alipayLeavesTheOrderUnpaid() {
		activity.findViewById(R.id.rlAlipay).performClick();
		// The Alipay attempt ends in the 支付失败 toast.
		TestSupport.waitFor("the Alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.same(order.get("order_state"), 0));
	}

	@Test
	public void weChatPayIsNotThere() {
		activity.findViewById(R.id.rlWxPay).performClick();
		// The toast is there at once, with no request to wait for.
		assertEquals("该设备不支持微信支付！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unionPayComesBackCancelled() {
		activity.findViewById(R.id.rlUPPay).performClick();
		TestSupport.waitFor("the UnionPay screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		// Builds the UnionPay screen from the started intent and hands its result code and intent
		// back to the cashier, as if that screen had returned; the cashier then shows the
		// cancellation toast.
		Activity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		shadowOf(activity).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.same(order.get("order_state"), 0));
	}
}
