/*
 * Checks what the my-employees menu shows for each seller level. setUp marks user 1 as a team
 * member; open stores the level, logs in and walks from the shop tab through my team to my
 * employees. Level 1 hides the commission row, while the other two rows still open their screens.
 * Level 2187 shows the commission row and lists each staff member's order total and count.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyEmployeesActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// With team set, the shop tab's llGeneralize entry opens MyTeamActivity; without it, it
		// opens GeneralizeActivity.
		Store.update("Users", "userId", 1, Store.record("team", "true"));
	}

	@Test
	public void anOrdinaryLevelSeesTheStaffRowsButNotTheirFigures() {
		MyEmployeesActivity employees = open("1");
		assertEquals(View.GONE, employees.findViewById(R.id.rlCommission).getVisibility());
		ShopTab.tap(employees, employees.findViewById(R.id.rlPromotion), EmployeeEditActivity.class);
		ShopTab.tap(employees, employees.findViewById(R.id.rlMember), EmployeesAdminActivity.class);
	}

	@Test
	public void theSpecialLevelSeesEachStaffMembersOrders() {
		MyEmployeesActivity employees = open("2187");
		assertEquals(View.VISIBLE, employees.findViewById(R.id.rlCommission).getVisibility());
		EmployeeAchivementActivity figures = ShopTab.tap(employees, employees.findViewById(R.id.rlCommission), EmployeeAchivementActivity.class);
		// Each row gives the total amount, the name and the order count, ordered from the larger
		// total down in this data.
		TestSupport.waitFor("the figures", () -> ShopTab.rows(figures.getWindow().getDecorView(), R.id.lvList)
				.equals(Arrays.asList("￥208.50 李四 订单数：2", "￥45.00 王五 订单数：1")));
	}

	private static MyEmployeesActivity open(String level) {
		// The level is written before login so that the logged-in session sees it.
		Store.update("Users", "userId", 1, Store.record("lev_id", level));
		TestSupport.login();
		MainActivity main = ShopTab.open();
		MyTeamActivity team = ShopTab.tap(main, main.findViewById(R.id.llGeneralize), MyTeamActivity.class);
		return ShopTab.tap(team, team.findViewById(R.id.rlMyEmployees), MyEmployeesActivity.class);
	}
}
