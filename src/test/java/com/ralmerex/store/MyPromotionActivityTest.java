/*
 * Checks the my-promotion menu for each seller level. setUp marks user 1 as a team member and
 * drops every NOrders row whose kind isn't goods, leaving only the promotion's orders. open stores
 * the level, logs in and walks shop tab, my team, my promotion. Level 1 hides commission and
 * income and lists two members. Level 2187 shows users, commissions and paid orders, and checks
 * their row counts and one commission row's text.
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
public class MyPromotionActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		Store.update("Users", "userId", 1, Store.record("team", "true"));
		// A shop whose orders are the promotion's (the order tabs' seeded orders left out).
		Store.table("NOrders").removeIf(order -> !"goods".equals(order.get("kind")));
	}

	@Test
	public void anOrdinaryLevelSeesPromotionAndItsMembers() {
		MyPromotionActivity promotion = open("1");
		assertEquals(View.GONE, promotion.findViewById(R.id.rlCommission).getVisibility());
		assertEquals(View.GONE, promotion.findViewById(R.id.rlIncome).getVisibility());
		// The promotion row opens the same QR screen as the shop tab's promotion entry.
		ShopTab.tap(promotion, promotion.findViewById(R.id.rlPromotion), GeneralizeActivity.class);
		PromotionMemberActivity members = ShopTab.tap(promotion, promotion.findViewById(R.id.rlMember), PromotionMemberActivity.class);
		// Member rows show name, account in brackets, mobile and join time.
		TestSupport.waitFor("the members", () -> ShopTab.rows(members.getWindow().getDecorView(), R.id.lvList).equals(Arrays.asList(
				"赵六（buyer01） 13700000001  2019-05-02 10:00:00", "孙八（buyer03） 13700000003  2019-06-01 08:20:00")));
	}

	@Test
	public void theSpecialLevelSeesItsUsersCommissionsAndIncome() {
		MyPromotionActivity promotion = open("2187");
		// At level 2187 the member row opens the users screen rather than the members one.
		PromotionUserActivity users = ShopTab.tap(promotion, promotion.findViewById(R.id.rlMember), PromotionUserActivity.class);
		TestSupport.waitFor("the users", () -> ShopTab.rows(users.getWindow().getDecorView(), R.id.lvList).size() == 3);
		assertEquals(View.VISIBLE, promotion.findViewById(R.id.rlCommission).getVisibility());
		PromotionComActivity commissions = ShopTab.tap(promotion, promotion.findViewById(R.id.rlCommission), PromotionComActivity.class);
		TestSupport.waitFor("the commissions", () -> ShopTab.rows(commissions.getWindow().getDecorView(), R.id.lvList).size() == 3);
		// The first commission row gives amount, order number, buyer account and time.
		assertEquals("￥6.00 订单号：201905021030001001 buyer01  2019-05-02 10:30:00",
				ShopTab.rows(commissions.getWindow().getDecorView(), R.id.lvList).get(0));
		assertEquals(View.VISIBLE, promotion.findViewById(R.id.rlIncome).getVisibility());
		PromotionReportActivity income = ShopTab.tap(promotion, promotion.findViewById(R.id.rlIncome), PromotionReportActivity.class);
		TestSupport.waitFor("the paid orders", () -> ShopTab.rows(income.getWindow().getDecorView(), R.id.lvList).size() == 2);
	}

	/** The promotion menu as a team member of the given level reaches it: shop tab, my team, my promotion. */
	static MyPromotionActivity open(String level) {
		// The level is written before login so that the logged-in session sees it.
		Store.update("Users", "userId", 1, Store.record("lev_id", level));
		TestSupport.login();
		MainActivity main = ShopTab.open();
		MyTeamActivity team = ShopTab.tap(main, main.findViewById(R.id.llGeneralize), MyTeamActivity.class);
		return ShopTab.tap(team, team.findViewById(R.id.rlMyPromotion), MyPromotionActivity.class);
	}
}
