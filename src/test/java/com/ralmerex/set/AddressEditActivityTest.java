/*
 * Robolectric tests of the address form, opened the way other screens open it: an int "flag"
 * extra, plus an Address parcel when editing. Each test starts from a reset stub server with a
 * logged-in user. The helpers open the form, build an Address from a stored row, and fill in and
 * save a new address. After a save, the flag decides what happens next: -5 and -6 start the order
 * or shipment screen with the new address, -3 and -2 start nothing and rely on a broadcast, and -1
 * after a delete starts the address list.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.home.SubmitShipmentActivity;
import com.ralmerex.model.Address;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The add and edit form as the other screens start it, with their int "flag". */
@RunWith(RobolectricTestRunner.class)
public class AddressEditActivityTest {

	@Before
	public void setUp() {
		// The reset has to come before the login so every test sees only the seeded rows; the row
		// counts asserted later (2, then 4) depend on that.
		TestSupport.resetServer();
		TestSupport.login();
	}

	private static AddressEditActivity open(int flag, Address address) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("flag", flag);
		if (address != null) {
			intent.putExtra("address", address);
		}
		return Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
	}

	private static Address seeded(int addrId) {
		// The store row is serialised with Store.GSON and parsed back with ResponseParser, so the
		// Address handed to the form carries exactly the stored fields.
		return ResponseParser.fromJson(Store.GSON.toJson(Store.find("UsersAddr", "addr_id", addrId)), Address.class);
	}

	/** Fills a new address (area: the untouched picker) and saves; waits for the screen to close. */
	private static AddressEditActivity add(int flag) {
		AddressEditActivity edit = open(flag, null);
		type(edit, R.id.etRealName, "赵六");
		type(edit, R.id.etMobile, "13600136000");
		// Tapping the area row opens a picker dialog, and confirm() accepts its untouched default;
		// the shipment test shows that this default yields the area "东城区".
		click(edit, R.id.rlAddress);
		Settings.confirm();
		type(edit, R.id.etAddr, "前门大街2号");
		click(edit, R.id.btnSave);
		// The save goes through the stub server, so the helper waits until the form finishes
		// instead of checking straight away.
		TestSupport.waitFor("the save", edit::isFinishing);
		return edit;
	}

	@Test
	public void refusesAnEmptyNameABadMobileAndNoArea() {
		// The checks run in a fixed order (name, then mobile, then area), and each click reports
		// only the first failing one.
		AddressEditActivity edit = open(0, null);
		click(edit, R.id.btnSave);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.etRealName, "赵六");
		// Ten digits are refused; the eleven-digit number typed next passes, so the following
		// toast is about the area.
		type(edit, R.id.etMobile, "1360013600");
		click(edit, R.id.btnSave);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.etMobile, "13600136000");
		click(edit, R.id.btnSave);
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		// None of the refused saves added a row to the two seeded ones.
		assertEquals(2, Store.table("UsersAddr").size());
	}

	@Test
	public void anAddFromTheOrderOrTheShipmentGoesBackWithTheAddress() {
		Intent order = shadowOf(add(-5)).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(-5, order.getIntExtra("flag", 0));
		assertEquals("前门大街2号", ((Address) order.getParcelableExtra("address")).getAddr());

		Intent shipment = shadowOf(add(-6)).getNextStartedActivity();
		assertEquals(SubmitShipmentActivity.class.getName(), shipment.getComponent().getClassName());
		assertEquals("东城区", ((Address) shipment.getParcelableExtra("address")).getArea());
		// Two adds on top of two seeded rows gives four.
		assertEquals(4, Store.table("UsersAddr").size());
	}

	@Test
	public void theSelectScreenHearsOfAnAddAndAnEditByBroadcast() {
		// With flag -3 nothing is started; the select screen learns of the change only through the
		// czy.ACTION_ADDRESS broadcast.
		assertNull(shadowOf(add(-3)).getNextStartedActivity());
		assertTrue(Settings.broadcast("czy.ACTION_ADDRESS"));

		// Flag -2 edits seeded row 2, and only its name is changed before saving.
		AddressEditActivity edit = open(-2, seeded(2));
		type(edit, R.id.etRealName, "李四四");
		click(edit, R.id.btnSave);
		TestSupport.waitFor("the save", edit::isFinishing);
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals("李四四", Store.find("UsersAddr", "addr_id", 2).get("realname"));
	}

	@Test
	public void deletingTheDefaultAddressClearsTheCachedOne() {
		// Address 1 is cached as the default first, so the test can see the delete clear it.
		UserSession.saveAddress(seeded(1));
		AddressEditActivity edit = open(-1, seeded(1));
		click(edit, R.id.btnDelete);
		// The delete asks for confirmation before removing anything.
		Settings.confirm();
		TestSupport.waitFor("the delete", edit::isFinishing);
		assertNull(Store.find("UsersAddr", "addr_id", 1));
		assertNull(UserSession.getDefaultAddress());
		assertEquals(AddressAdminActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}
}
