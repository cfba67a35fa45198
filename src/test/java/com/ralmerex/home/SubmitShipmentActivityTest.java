/*
 * Tests the ship request for an order line that is waiting for shipment. The screen loads an
 * address and lets the user swap it through the address picker, then pick a date in a
 * number-picker dialog; saving writes both to the stub server's order. One test reaches the screen
 * through the after-sales flow, and the others start it directly with order_id and item_id extras.
 * A missing address blocks the save with a toast, and an address saved in the session is the one
 * shown when the screen opens.
 */
package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.row;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.AddressSelectActivity;
import com.ralmerex.model.Address;
import com.ralmerex.util.UserSession;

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

/** The ship application of an item awaiting shipment, reached through its after-sales screen. */
@RunWith(RobolectricTestRunner.class)
public class SubmitShipmentActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/**
	 * Returns the text of the view with this id, which must be a TextView.
	 */
	private static String text(SubmitShipmentActivity ship, int id) {
		return ((TextView) ship.findViewById(id)).getText().toString();
	}

	@Test
	public void theApplicationTakesAPickedAddressAndDate() {
		PlateformOrderActivity tabs = OrderScreens.orderTab(-1);
		ListView list = tabList(tabs);
		// The list row is looked up by item id, and its after-sales button leads to the
		// after-sales screen.
		row(list, 10021).findViewById(R.id.tvCustService).performClick();
		AfterSalesActivity after = next(tabs, AfterSalesActivity.class);
		after.findViewById(R.id.rlShip).performClick();
		// The screen is built from the intent the after-sales screen started, so it gets that
		// screen's extras. The controller is kept so that a new intent can be delivered later.
		ActivityController<SubmitShipmentActivity> controller = Robolectric.buildActivity(SubmitShipmentActivity.class,
				shadowOf(after).getNextStartedActivity()).setup();
		SubmitShipmentActivity ship = controller.get();
		// The view may not exist until the page's data has loaded, hence the null check before
		// reading the name.
		TestSupport.waitFor("the address", () -> ship.findViewById(R.id.tvRealName) != null && "张三".equals(text(ship, R.id.tvRealName)));

		ship.findViewById(R.id.rlAddress).performClick();
		AddressSelectActivity select = next(ship, AddressSelectActivity.class);
		ListView addresses = (ListView) select.findViewById(R.id.lvAddress);
		TestSupport.waitFor("the addresses", () -> addresses != null && addresses.getAdapter().getCount() == 2);
		// Position 1 picks the second of the two addresses.
		addresses.performItemClick(null, 1, 1);
		Intent picked = shadowOf(select).getNextStartedActivity();
		// The picker returns its choice by starting the ship screen again, so the intent goes
		// through onNewIntent instead of an activity result.
		controller.newIntent(picked);
		assertEquals("李四", text(ship, R.id.tvRealName));

		ship.findViewById(R.id.rlTime).performClick();
		// The date dialog is the most recently shown dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.year)).setValue(2030);
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(1);
		((NumberPicker) dialog.findViewById(R.id.day)).setValue(15);
		dialog.findViewById(R.id.btnDialogPos).performClick();
		// The month value 1 is shown zero-padded to two digits.
		assertEquals("2030-01-15", text(ship, R.id.tvTime));

		ship.findViewById(R.id.btnSave).performClick();
		// The screen finishes once the save request is done, so finishing is the signal to check
		// the store.
		TestSupport.waitFor("the application", ship::isFinishing);
		// Order 1002 holds item 10021; its stored row now has the picked date and the second
		// address's name.
		Map<String, Object> order = Store.find("NOrders", "order_id", 1002);
		assertEquals("2030-01-15", order.get("delivery_time"));
		assertEquals("李四", order.get("ship_name"));
	}

	@Test
	public void withoutAnAddressNothingIsSent() {
		// With the address table empty, the screen shows its add-address prompt instead of a name.
		Store.clear("UsersAddr");
		Intent intent = new Intent().putExtra("order_id", 1002).putExtra("item_id", 10021);
		SubmitShipmentActivity ship = Robolectric.buildActivity(SubmitShipmentActivity.class, intent).setup().get();
		TestSupport.waitFor("the empty address book", () -> ship.findViewById(R.id.tvNewAdd) != null
				&& ship.findViewById(R.id.tvNewAdd).isShown());
		ship.findViewById(R.id.btnSave).performClick();
		// There is no answer to wait for, so a fixed run lets the toast appear.
		TestSupport.runFor(300);
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		// delivery_time is still null, so the order was not updated.
		assertNull(Store.find("NOrders", "order_id", 1002).get("delivery_time"));
	}

	@Test
	public void theLastPickedAddressComesBackWithADate() {
		Address address = new Address();
		address.setRealname("王五");
		// An address saved in the session is what the screen shows when it opens.
		UserSession.saveAddress(address);
		Intent intent = new Intent().putExtra("order_id", 1002).putExtra("item_id", 10021);
		SubmitShipmentActivity ship = Robolectric.buildActivity(SubmitShipmentActivity.class, intent).setup().get();
		TestSupport.waitFor("the page", () -> ship.findViewById(R.id.tvRealName) != null);
		assertEquals("王五", text(ship, R.id.tvRealName));
		// The time field is filled even though no date was picked.
		assertEquals(false, text(ship, R.id.tvTime).isEmpty());
	}
}
