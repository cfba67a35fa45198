/*
 * Drives the order screen that product 201's buy button opens, against stub server data that is
 * reset before each test, with a user logged in. open() builds the screen from the intent the
 * product page started and waits until the coupon count and the first total have loaded, since
 * both arrive asynchronously. The tests then click rows of the form, pick from the choice sheets,
 * and submit. They check the shown total, the toasts, the next started screen, and the rows
 * written to the Store: the order, the coupon record and the cart.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderSubmitActivityTest {

	/**
	 * Kept so that the intent the coupon picker starts back can be handed to this same order
	 * activity with newIntent.
	 */
	private ActivityController<OrderSubmitActivity> controller;
	private OrderSubmitActivity activity;

	@Before
	public void setUp() {
		// Every test starts from freshly reset stub data and a logged-in session.
		TestSupport.resetServer();
		TestSupport.login();
	}

	/** The order screen as the product's 立即购买 opens it, once its address, settings and coupons are in. */
	private void open() {
		// Opens product 201 through the product-page test's helper. The buy click only records a
		// started intent, and the next line replays that intent into a real activity.
		GoodsInfoActivity info = GoodsInfoActivityTest.open(201);
		info.findViewById(R.id.btnBuy).performClick();
		controller = Robolectric.buildActivity(OrderSubmitActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		activity = controller.get();
		// Waits for the view before its text, because the coupon row may not be inflated yet. The
		// pre-coupon total ￥309.00 is the baseline the later totals are compared with.
		TestSupport.waitFor("the coupons", () -> activity.findViewById(R.id.tvCouponSize) != null
				&& text(R.id.tvCouponSize).equals("1张可用"));
		TestSupport.waitFor("the shipping", () -> text(R.id.tvTotalPrice).equals("￥309.00"));
	}

	/**
	 * Reads a view's text on the order screen. It throws ClassCastException if the id is not a
	 * TextView.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks a row of the choice sheet a row of the form opened. */
	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, position, position);
	}

	@Test
	public void anOrderWithAnAddressACouponAndADateIsStoredAndPaidForItsAmount() {
		open();
		// The address loads separately from the coupons and totals, so it is awaited before the
		// form is used.
		TestSupport.waitFor("the address", () -> text(R.id.tvRealName).equals("张三"));
		// The time row opens a choice sheet. pick(1) takes its second row, and the shown date is
		// read back so it can be matched against the stored delivery_time.
		activity.findViewById(R.id.rlTime).performClick();
		pick(1);
		String date = text(R.id.tvTime);

		// The coupon picker is a separate activity: its first coupon is chosen and confirmed, and
		// the intent it starts is delivered back through the kept controller.
		activity.findViewById(R.id.rlCoupon).performClick();
		CouponSelectActivity coupons = Robolectric.buildActivity(CouponSelectActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("the coupon list", () -> coupons.findViewById(R.id.lvCoupon) != null);
		((ListView) coupons.findViewById(R.id.lvCoupon)).performItemClick(null, 0, 0);
		coupons.findViewById(R.id.btnOk).performClick();
		controller.newIntent(shadowOf(coupons).getNextStartedActivity());
		// The coupon lowers ￥309.00 to ￥299.00, a difference of 10.
		assertEquals("￥299.00", text(R.id.tvTotalPrice));

		activity.findViewById(R.id.btnSubOrder).performClick();
		// The submission is asynchronous. peek leaves the intent in place, so the
		// getNextStartedActivity call below still returns it.
		TestSupport.waitFor("the payment screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(299.0, pay.getDoubleExtra("price", 0), 0.001);
		// The order row is found by the order_id extra that the payment intent carries. Its amount
		// and date must match what the screen showed and sent.
		Map<String, Object> order = Store.find("NOrders", "order_id", pay.getIntExtra("order_id", 0));
		assertTrue(Store.same(order.get("order_amount"), 299));
		assertEquals(date, order.get("delivery_time"));
		// Submitting also changes coupon record 1's state to 1 and removes product 201 from the
		// cart.
		assertTrue(Store.same(Store.find("AcouponRecord", "recordId", 1).get("state"), 1));
		assertTrue(Store.where("ShopCart", "goods_id", 201).isEmpty());
	}

	@Test
	public void anOrderNeedsAnAddress() {
		// With the address table emptied before the screen opens, no address loads.
		Store.clear("UsersAddr");
		open();
		activity.findViewById(R.id.btnSubOrder).performClick();
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		// A refused submission leaves the button enabled and starts no screen, so the user can
		// submit again.
		assertTrue(activity.findViewById(R.id.btnSubOrder).isEnabled());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cashOnDeliveryIsRefusedForALateDeliveryDate() {
		open();
		activity.findViewById(R.id.rlTime).performClick();
		// Picks the sixth date row, which the screen treats as more than 3 days out. The
		// cash-on-delivery choice made after it is then refused, and its fee row stays hidden.
		pick(5);
		activity.findViewById(R.id.rlPayType).performClick();
		pick(1);
		assertEquals("发货时间超过3天不支持货到付款！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.rlCodcost).getVisibility());
	}

	@Test
	public void cashOnDeliveryPickedTwiceAddsItsFeeOnce() {
		open();
		// Chooses cash on delivery twice. The total is 309.00 + 5.98 = 314.98, so the fee is added
		// only once.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.rlPayType).performClick();
			pick(1);
		}
		assertEquals("￥314.98", text(R.id.tvTotalPrice));
	}

	@Test
	public void anOrderTheServerRefusesCanBeSentAgain() {
		open();
		// The stock is zeroed after the screen has loaded, so only the server's check at
		// submission can refuse the order.
		Store.update("Goods", "goods_id", 201, Map.of("store_num", 0));
		activity.findViewById(R.id.btnSubOrder).performClick();
		// Waits for the toast because the refusal comes back asynchronously.
		TestSupport.waitFor("the refusal", () -> "北欧实木餐椅库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.btnSubOrder).isEnabled());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
