/*
 * Checks that the order tab's complete-repair control leads to a repair screen. Submitting that
 * screen with a fee completes the repair on the server and reloads the order list, while
 * submitting with no fee leaves the repair untouched. setUp resets the server, logs in and opens
 * the order tab. It then taps the complete-repair control on row 10071 and builds the repair
 * screen that tap started.
 */
package com.ralmerex.home;

import static com.ralmerex.home.OrderScreens.line;
import static com.ralmerex.home.OrderScreens.next;
import static com.ralmerex.home.OrderScreens.num;
import static com.ralmerex.home.OrderScreens.row;
import static com.ralmerex.home.OrderScreens.tabList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The salesman completes a repair from its row. */
@RunWith(RobolectricTestRunner.class)
public class CompleteRepairActivityTest {

	private PlateformOrderActivity tabs;
	private ListView list;
	private CompleteRepairActivity repair;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		tabs = OrderScreens.orderTab(-4);
		list = tabList(tabs);
		row(list, 10071).findViewById(R.id.tvCompleteRepair).performClick();
		repair = next(tabs, CompleteRepairActivity.class);
		// The repair number view appears only after the repair's data loads, so both tests start
		// from a filled screen.
		TestSupport.waitFor("the repair", () -> repair.findViewById(R.id.tvRepairbn) != null);
	}

	@Test
	public void completingARepairShowsInTheList() {
		assertEquals("FX100001", ((TextView) repair.findViewById(R.id.tvRepairbn)).getText().toString());
		((EditText) repair.findViewById(R.id.etAdvanceRepair)).setText("150");
		repair.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor("the completion", repair::isFinishing);
		// Completion is judged through the reloaded list: row 10071 must still be present, but its
		// complete-repair control must now be hidden.
		TestSupport.waitFor("the reload", () -> OrderScreens.ids(list).contains(10071)
				&& row(list, 10071).findViewById(R.id.tvCompleteRepair).getVisibility() == View.GONE);
		// The server must record the change twice: check_state 3 on the order line and state 1 on
		// repair 1.
		assertEquals(3, num(line(10071), "check_state"));
		assertEquals(1, num(Store.find("Repairs", "repair_id", 1), "state"));
	}

	@Test
	public void aRepairWithoutItsFeeIsNotSent() {
		repair.findViewById(R.id.btnSubmit).performClick();
		// Gives the screen time to act, so that a request sent by mistake would already show in
		// the repair's state.
		TestSupport.runFor(300);
		assertEquals("请输入返修费用", ShadowToast.getTextOfLatestToast());
		// State stays 0, so the missing-fee check stopped the submit before anything reached the
		// server.
		assertEquals(0, num(Store.find("Repairs", "repair_id", 1), "state"));
	}
}
