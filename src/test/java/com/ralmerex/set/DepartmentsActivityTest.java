/*
 * Tests the department list. It is reached through the settings list, then the salesman page, then
 * its department row, and the test adds, edits and deletes a department before leaving with back.
 * A second test checks the form's required fields. The ShopTab helpers tap a view and start the
 * activity it launched, or read the text of the list rows. After each save, the form's next
 * started intent is delivered to the same list instance, and the list is expected to refetch and
 * show the change.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.store.ShopTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DepartmentsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theSettingsListReachesTheDepartmentsWhichAddEditAndDelete() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TestSupport.waitFor("the settings list", () -> set.findViewById(R.id.rlSalesmanAdmin) != null);
		SalesmanAdminActivity salesman = ShopTab.tap(set, set.findViewById(R.id.rlSalesmanAdmin), SalesmanAdminActivity.class);
		TestSupport.waitFor("the salesman page", () -> salesman.findViewById(R.id.rlDepartment) != null);
		salesman.findViewById(R.id.rlDepartment).performClick();
		Intent open = shadowOf(salesman).getNextStartedActivity();
		// The controller is kept so that later intents can reach this same instance through
		// newIntent.
		ActivityController<DepartmentsActivity> list = Robolectric.buildActivity(DepartmentsActivity.class, open).setup();
		DepartmentsActivity departments = list.get();
		TestSupport.waitFor("the list", () -> ShopTab.rows(departments.getWindow().getDecorView(), R.id.lvDepartment)
				.equals(Arrays.asList("销售部", "客服部")));

		DepartmentEditActivity add = ShopTab.tap(departments, departments.findViewById(R.id.ibAdd), DepartmentEditActivity.class);
		save(add, "财务部", "记账");
		// The save starts the department list again; delivering that intent to the existing list
		// makes it reload, and the new department is appended last.
		list.newIntent(shadowOf(add).getNextStartedActivity());
		TestSupport.waitFor("the added one", () -> ShopTab.rows(departments.getWindow().getDecorView(), R.id.lvDepartment)
				.equals(Arrays.asList("销售部", "客服部", "财务部")));

		// The edit form opened from row 0 comes filled with that department's name.
		DepartmentEditActivity edit = ShopTab.tap(departments, ShopTab.row(departments, R.id.lvDepartment, 0).findViewById(R.id.btnEdit), DepartmentEditActivity.class);
		TestSupport.waitFor("the form", () -> edit.findViewById(R.id.etDeparmentName) != null);
		assertEquals("销售部", ((EditText) edit.findViewById(R.id.etDeparmentName)).getText().toString());
		save(edit, "销售一部", "门店销售");
		list.newIntent(shadowOf(edit).getNextStartedActivity());
		TestSupport.waitFor("the edited one", () -> ShopTab.rows(departments.getWindow().getDecorView(), R.id.lvDepartment)
				.equals(Arrays.asList("销售一部", "客服部", "财务部")));

		// Row 1 is "客服部"; its delete needs the dialog's positive button, after which dept_id 2 is
		// gone from the store.
		ShopTab.row(departments, R.id.lvDepartment, 1).findViewById(R.id.btnDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
		TestSupport.waitFor("the deleted one", () -> ShopTab.rows(departments.getWindow().getDecorView(), R.id.lvDepartment)
				.equals(Arrays.asList("销售一部", "财务部")));
		assertNull(Store.find("CorpDepartment", "dept_id", 2));

		// Back only finishes the list and starts no other screen.
		departments.findViewById(R.id.ibBack).performClick();
		assertTrue(departments.isFinishing());
		assertNull(shadowOf(departments).getNextStartedActivity());
	}

	@Test
	public void theDepartmentFormNeedsANameAndADescription() {
		// Built with no intent, the form is in add mode.
		DepartmentEditActivity add = Robolectric.buildActivity(DepartmentEditActivity.class).setup().get();
		TestSupport.waitFor("the form", () -> add.findViewById(R.id.etDeparmentName) != null);
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("部门名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.etDeparmentName)).setText("财务部");
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("部门描述不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Neither refused save reached the store, which still holds its two seeded departments.
		assertEquals(2, Store.table("CorpDepartment").size());
	}

	/**
	 * The helper waits for the form to be laid out, saves, and waits until the form finishes; the
	 * caller then reads the intent the form started.
	 */
	private static void save(DepartmentEditActivity form, String name, String desc) {
		TestSupport.waitFor("the form", () -> form.findViewById(R.id.etDeparmentName) != null);
		((EditText) form.findViewById(R.id.etDeparmentName)).setText(name);
		((EditText) form.findViewById(R.id.etDeparmentDesc)).setText(desc);
		form.findViewById(R.id.btnSave).performClick();
		TestSupport.waitFor("the save", form::isFinishing);
	}
}
