/*
 * Tests the address list under settings against the stub server: adding through the edit screen,
 * editing a row, making another address the default and deleting one. The edit screen returns by
 * starting the list again, so backFrom hands that intent to onNewIntent to trigger the reload.
 * waitForRows then waits until the list's views show the adapter's current data, before any row is
 * touched.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AddressAdminActivityTest {

	private AddressAdminActivity admin;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		admin = Settings.open(R.id.rlAddressAdmin, AddressAdminActivity.class);
		// The logged-in user starts with two addresses.
		waitForRows(2);
	}

	private ListView list() {
		// Can be null before the layout exists, which the null checks in waitForRows allow for.
		return (ListView) admin.findViewById(R.id.lvAddress);
	}

	private void waitForRows(int count) {
		// The rows laid out with the addresses the adapter holds now
		TestSupport.waitFor(count + " addresses", () -> list() != null && list().getAdapter().getCount() == count
				&& list().getChildCount() == count
				&& list().getChildAt(0).findViewById(R.id.btnDel).getTag() == list().getAdapter().getItem(0));
	}

	/** The list's reload when the edit screen starts it again (singleTask). */
	private void backFrom(AddressEditActivity edit) {
		TestSupport.waitFor("the save", edit::isFinishing);
		Intent back = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity();
		assertEquals(AddressAdminActivity.class.getName(), back.getComponent().getClassName());
		// The start is handed by hand to the existing list instance.
		admin.onNewIntent(back);
	}

	@Test
	public void addsAnAddressAndTheListShowsIt() {
		click(admin, R.id.ibAdd);
		AddressEditActivity edit = Settings.start(admin, AddressEditActivity.class);
		type(edit, R.id.etRealName, "王五");
		type(edit, R.id.etMobile, "13700137000");
		type(edit, R.id.etAddr, "长安街1号");
		click(edit, R.id.rlAddress);
		// The region row opens a picker whose choice is accepted as shown; the stored province
		// tells which region that was.
		Settings.confirm();
		click(edit, R.id.btnSave);
		backFrom(edit);
		waitForRows(3);
		assertEquals("北京市", Store.find("UsersAddr", "realname", "王五").get("province"));
	}

	@Test
	public void editsSetsTheDefaultAndDeletesFromTheList() {
		// Opens the second address for editing.
		list().performItemClick(list().getChildAt(1), 1, 1);
		AddressEditActivity edit = Settings.start(admin, AddressEditActivity.class);
		type(edit, R.id.etAddr, "榜头镇红木街9号");
		click(edit, R.id.btnSave);
		backFrom(edit);
		TestSupport.waitFor("the edited address", () -> "榜头镇红木街9号".equals(((Address) list().getAdapter().getItem(1)).getAddr()));
		waitForRows(2);

		Object before = list().getAdapter().getItem(0);
		// Checking the default box on the second row reloads the list in a new order, and address
		// 1 loses its default flag.
		list().getChildAt(1).findViewById(R.id.cbDefault).performClick();
		TestSupport.waitFor("the list again", () -> "默认地址设置成功".equals(ShadowToast.getTextOfLatestToast())
				&& list().getAdapter().getItem(0) != before);
		// The store holds numbers as longs, hence 0L.
		assertEquals(0L, Store.find("UsersAddr", "addr_id", 1).get("is_default"));
		waitForRows(2);

		View delete = list().getChildAt(0).findViewById(R.id.btnDel);
		delete.performClick();
		// Deleting the first row, confirmed in the dialog, removes address 1 from the store.
		Settings.confirm();
		waitForRows(1);
		assertNull(Store.find("UsersAddr", "addr_id", 1));
	}
}
