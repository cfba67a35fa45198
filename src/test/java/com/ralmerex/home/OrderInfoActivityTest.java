/*
 * Robolectric tests of OrderInfoActivity against the freshly reset, logged-in stub server. Most
 * tests build the detail straight from an intent through detail, skipping the list, and then drive
 * one action each: cancel, delete, pay, call, chat or the logistics picture. The first test
 * reaches the detail from a row of the order tabs instead. Results are checked through the intents
 * the screen starts, the confirm dialog, session values, Store records or the reloaded list rows.
 */
package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.confirm;
import static com.ralmerex.home.OrderScreens.ids;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.PictureViewActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.udesk.activity.UdeskChatActivity;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/** The detail as the "all" tab opens it for a row, once loaded. */
	private static OrderInfoActivity detail(int orderId) {
		// Only two extras are set, the order id and the all-tab action name, matching what that
		// tab passes for a row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
				.putExtra("order_id", orderId).putExtra("action", "czy.ACTION_ORDER_ALL");
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		// tvOrderSn stays empty until the order has loaded, so a non-empty order number marks the
		// detail as ready.
		TestSupport.waitFor("the order", () -> info.findViewById(R.id.tvOrderSn) != null
				&& ((TextView) info.findViewById(R.id.tvOrderSn)).length() > 0);
		return info;
	}

	private static String text(OrderInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void aRowOpensTheOrderDetail() {
		PlateformOrderActivity tabs = OrderScreens.orderTab(-1);
		ListView list = tabList(tabs);
		// The position is looked up from item id 10031, so the test does not depend on where that
		// row sits in the list.
		int position = ids(list).indexOf(10031);
		list.performItemClick(null, position, position);
		OrderInfoActivity info = next(tabs, OrderInfoActivity.class);
		TestSupport.waitFor("the order", () -> text(info, R.id.tvOrderSn).length() > 0);
		assertEquals("DD201905030003", text(info, R.id.tvOrderSn));
		assertEquals("共1件商品", text(info, R.id.tvTotal));
		assertEquals("￥2560.00", text(info, R.id.tvTotalPrice));
		// A single line in the item list agrees with the one-piece total asserted above.
		assertEquals(1, ((ListView) info.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(View.GONE, info.findViewById(R.id.llBottom).getVisibility());
	}

	@Test
	public void cancellingAnUnpaidOrderClosesItInTheList() {
		PlateformOrderActivity tabs = OrderScreens.orderTab(-1);
		ListView list = tabList(tabs);
		// The tabs are built first so that their list has loaded and can be watched for the reload
		// after the cancel.
		OrderInfoActivity info = detail(1001);
		info.findViewById(R.id.tvCancel).performClick();
		confirm();
		TestSupport.waitFor("the cancel", info::isFinishing);
		// rowText gives "" while the list lacks item 10011, so the wait keeps polling through the
		// reload until the state text changes.
		TestSupport.waitFor("the reload", () -> "交易关闭".equals(OrderScreens.rowText(list, 10011, R.id.tvState)));
	}

	@Test
	public void deletingAFinishedOrderRemovesIt() {
		OrderInfoActivity info = detail(1004);
		assertEquals(View.VISIBLE, info.findViewById(R.id.tvDelete).getVisibility());
		info.findViewById(R.id.tvDelete).performClick();
		confirm();
		TestSupport.waitFor("the delete", info::isFinishing);
		// The stored order must be gone, not just hidden from the list.
		assertNull(Store.find("NOrders", "order_id", 1004));
	}

	@Test
	public void payingHandsTheAmountToThePayScreen() {
		OrderInfoActivity info = detail(1001);
		info.findViewById(R.id.tvPayment).performClick();
		Intent pay = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// The price must be put as a double: getDoubleExtra returns the default 0 for a value of
		// another type, and the assertion would then fail.
		assertEquals(1280.0, pay.getDoubleExtra("price", 0), 0);
		assertEquals(1001, pay.getIntExtra("order_id", 0));
		// The detail is also expected to leave "orderpay" under payFlag in the session before it
		// finishes.
		assertEquals("orderpay", UserSession.getString("payFlag"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void callingAsksThenDialsTheServicePhone() {
		// The number is put in the session before the detail is built; the call intent below must
		// carry it as a tel: URI.
		UserSession.putString("phone", "4008001234");
		// CALL_PHONE is granted beforehand, so confirming leads straight to the ACTION_CALL intent
		// rather than a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		OrderInfoActivity info = detail(1001);
		info.findViewById(R.id.tvCallPhone).performClick();
		confirm();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void theServiceButtonOpensTheChat() {
		UserSession.putString("kfId", "12");
		OrderInfoActivity info = detail(1001);
		info.findViewById(R.id.tvKefu).performClick();
		// The chat intent is read from the application's shadow, not the activity's, which means
		// it is started through the application context.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UdeskChatActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void theLogisticsPictureOpensLarge() {
		OrderInfoActivity info = detail(1003);
		info.findViewById(R.id.ivLogisticslist).performClick();
		PictureViewActivity picture = next(info, PictureViewActivity.class);
		// Exactly one picture URL is expected, passed as a String array extra named pics.
		assertArrayEquals(new String[] {"http://imgcdn.mall.example/static/ship1003.png"}, picture.getIntent().getStringArrayExtra("pics"));
	}
}
