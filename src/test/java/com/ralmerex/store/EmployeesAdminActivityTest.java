/*
 * Exercises staff administration reached from the shop tab. setUp follows the my-employee entry,
 * builds EmployeesAdminActivity from the started intent through a kept ActivityController, and
 * waits for two staff rows and the two departments. The tests move between activities by reading
 * each started intent and building the next activity from it. The admin controller is paused and
 * stopped while a form is open, then restarted and resumed after, so the list reloads on return.
 * staff reads the employee rows as text; tap clicks a view and returns the intent it started.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.Department;
import com.ralmerex.set.DepartmentEditActivity;
import com.ralmerex.set.DepartmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class EmployeesAdminActivityTest {

	/**
	 * Kept so the tests can drive the admin screen's lifecycle while a form is on top, which the
	 * reload on return depends on.
	 */
	private ActivityController<EmployeesAdminActivity> adminController;
	private EmployeesAdminActivity admin;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		MainActivity main = ShopTab.open();
		main.findViewById(R.id.llMyEmployee).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Fails early if the entry opened some other screen, before an activity is built from the
		// intent.
		assertEquals(EmployeesAdminActivity.class.getName(), open.getComponent().getClassName());
		adminController = Robolectric.buildActivity(EmployeesAdminActivity.class, open).setup();
		admin = adminController.get();
		// Rows are compared as text through ShopTab.rows; the department list sits inside
		// flDepartment.
		TestSupport.waitFor("the staff and the departments", () -> staff().size() == 2
				&& ShopTab.rows(admin.findViewById(R.id.flDepartment), R.id.lvDepartment).equals(Arrays.asList("销售部", "客服部")));
		// Row text joins name, mobile and department, with two spaces before the department.
		assertEquals("李四 13900000001  销售部", staff().get(0));
	}

	@Test
	public void addsAStaffMemberInADepartmentPickedFromTheList() {
		// Builds the form from the intent the add button started; it carries no employee, so the
		// form adds a new one.
		ActivityController<EmployeeEditActivity> formController = Robolectric.buildActivity(EmployeeEditActivity.class,
				tap(admin.findViewById(R.id.ibAdd))).setup();
		EmployeeEditActivity form = formController.get();
		// Moves the admin screen to the background as Android would while the form is on top;
		// restart and resume later bring the reload.
		adminController.pause().stop();
		TestSupport.waitFor("the form", () -> form.findViewById(R.id.etRealName) != null);
		((EditText) form.findViewById(R.id.etRealName)).setText("张新");
		((EditText) form.findViewById(R.id.etMobile)).setText("13911112222");

		form.findViewById(R.id.rlDepartment).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		// The flag "employee" makes the departments screen act as a picker that hands its choice
		// back.
		assertEquals("employee", pick.getStringExtra("flag"));
		DepartmentsActivity picker = Robolectric.buildActivity(DepartmentsActivity.class, pick).setup().get();
		TestSupport.waitFor("the departments", () -> ShopTab.rows(picker.getWindow().getDecorView(), R.id.lvDepartment).size() == 2);
		ListView departments = (ListView) picker.findViewById(R.id.lvDepartment);
		departments.performItemClick(null, 1, 1);
		// Delivers the picker's started intent to the form through newIntent, as when the picker
		// reopens the form, so the chosen department shows on it.
		formController.newIntent(shadowOf(picker).getNextStartedActivity());
		assertEquals("客服部", ((TextView) form.findViewById(R.id.tvDepartment)).getText().toString());

		form.findViewById(R.id.btnSave).performClick();
		TestSupport.waitFor("the save", form::isFinishing);
		// Besides finishing, the form starts the admin screen again after saving.
		assertEquals(EmployeesAdminActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		adminController.restart().resume();
		// Three rows after the reload, and the new member is the last.
		TestSupport.waitFor("the new one in the list", () -> staff().size() == 3);
		assertEquals("张新 13911112222  客服部", staff().get(2));
	}

	@Test
	public void editsAndDeletesStaffAndEditsADepartmentFromItsRow() {
		View lisi = ShopTab.row(admin, R.id.lvEmployee, 0);
		// ShopTab.tap presses the row's edit button and builds the activity that the press
		// started.
		EmployeeEditActivity form = ShopTab.tap(admin, lisi.findViewById(R.id.btnEdit), EmployeeEditActivity.class);
		adminController.pause().stop();
		TestSupport.waitFor("the form", () -> form.findViewById(R.id.etMobile) != null);
		assertEquals("李四", ((EditText) form.findViewById(R.id.etRealName)).getText().toString());
		((EditText) form.findViewById(R.id.etMobile)).setText("13900009999");
		form.findViewById(R.id.btnSave).performClick();
		TestSupport.waitFor("the save", form::isFinishing);
		adminController.restart().resume();
		TestSupport.waitFor("the edited one", () -> staff().get(0).equals("李四 13900009999  销售部"));

		// Row 1 is the second staff member, user 102 in the Store; the delete asks for
		// confirmation through a dialog first.
		ShopTab.row(admin, R.id.lvEmployee, 1).findViewById(R.id.btnDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
		TestSupport.waitFor("the deleted one", () -> staff().size() == 1);
		assertNull(Store.find("CorpEmployee", "user_id", 102));

		ListView departments = (ListView) admin.findViewById(R.id.lvDepartment);
		departments.performItemClick(null, 1, 1);
		Intent edit = shadowOf(admin).getNextStartedActivity();
		assertEquals(DepartmentEditActivity.class.getName(), edit.getComponent().getClassName());
		// An existing department goes to the edit screen with flag -1 and the department object as
		// a serializable extra.
		assertEquals(-1, edit.getIntExtra("flag", 0));
		assertEquals("客服部", ((Department) edit.getSerializableExtra("department")).getDept_name());
	}

	@Test
	public void theStaffFormNeedsANameAMobileAndADepartment() {
		// Built with no intent, so it is an empty add form.
		EmployeeEditActivity form = Robolectric.buildActivity(EmployeeEditActivity.class).setup().get();
		TestSupport.waitFor("the form", () -> form.findViewById(R.id.etRealName) != null);
		// Each press stops at the next empty field in order: name, then mobile, then department.
		// The form stays open throughout.
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("员工姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etRealName)).setText("张新");
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etMobile)).setText("13911112222");
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择所属部门", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/**
	 * ShopTab.rows takes a root view and a list id, so the decor view is passed to search the
	 * whole window.
	 */
	private List<String> staff() {
		return ShopTab.rows(admin.getWindow().getDecorView(), R.id.lvEmployee);
	}

	private Intent tap(View view) {
		view.performClick();
		return shadowOf(admin).getNextStartedActivity();
	}
}
