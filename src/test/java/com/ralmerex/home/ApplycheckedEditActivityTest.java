package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.line;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.num;
import static com.ralmerex.home.OrderScreens.row;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Inspecting an item awaiting shipment from its row. */
@RunWith(RobolectricTestRunner.class)
public class ApplycheckedEditActivityTest {

	/**
	 * Reassigned in aLineWithAMessageIsNotInspected, so that screen is rebuilt after the line is
	 * changed.
	 */
	private PlateformOrderActivity tabs;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		tabs = OrderScreens.orderTab(-1);
		list = tabList(tabs);
	}

	private ApplycheckedEditActivity inspect() {
		row(list, 10021).findViewById(R.id.tvCheckGoods).performClick();
		ApplycheckedEditActivity check = next(tabs, ApplycheckedEditActivity.class);
		// The form is awaited until its submit button exists, because it loads asynchronously.
		TestSupport.waitFor("the form", () -> check.findViewById(R.id.btnSubmit) != null);
		return check;
	}

	@Test
	public void aFailedInspectionSendsTheItemToRepair() {
		ApplycheckedEditActivity check = inspect();
		// The check row opens a sheet, and its second child marks the inspection as failed before
		// the note is typed.
		check.findViewById(R.id.rlChecked).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetContent)).getChildAt(1).performClick();
		((EditText) check.findViewById(R.id.etContent)).setText("桌腿 有划痕");
		check.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the inspection", check::isFinishing);
		TestSupport.waitFor("the reload", () -> "返修中".equals(OrderScreens.rowText(list, 10021, R.id.tvAfterState)));
		assertEquals(2, num(line(10021), "check_state"));
		assertEquals("桌腿 有划痕", line(10021).get("check_intro"));
		// The line's repair_id must lead to a Repairs row whose item_id is 10021.
		assertEquals(10021, num(Store.find("Repairs", "repair_id", line(10021).get("repair_id")), "item_id"));
	}

	@Test
	public void aPassedInspectionNeedsNoRepair() {
		ApplycheckedEditActivity check = inspect();
		// Submitting without using the sheet records a pass, so check_state becomes 1 and no
		// repair is created.
		check.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the inspection", check::isFinishing);
		assertEquals(1, num(line(10021), "check_state"));
		assertNull(Store.find("Repairs", "item_id", 10021));
	}

	@Test
	public void aLineWithAMessageIsNotInspected() {
		// The msg is written into the stored line, and the tab is rebuilt so the list reloads with
		// it.
		line(10021).put("msg", "已申请发货，不能验货");
		tabs = OrderScreens.orderTab(-1);
		row(tabList(tabs), 10021).findViewById(R.id.tvCheckGoods).performClick();
		assertEquals("已申请发货，不能验货", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}
}
