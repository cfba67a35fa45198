/*
 * Checks the team report and income screens against orders dated relative to the current clock.
 * setUp marks user 1 as a team member, keeps only goods orders, and logs in. It then adds a paid
 * and settled order of 50.0 today, a paid but unsettled order of 30.5 yesterday and one visit now,
 * and opens my team from the shop tab. The tests read the figures as text, so two decimals, the
 * currency sign and the yuan suffix are part of what is checked.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyTeamActivityTest {

	private MyTeamActivity team;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		Store.update("Users", "userId", 1, Store.record("team", "true"));
		// A shop whose orders are the promotion's (the order tabs' seeded orders left out).
		Store.table("NOrders").removeIf(order -> !"goods".equals(order.get("kind")));
		TestSupport.login();
		// Today's order and visit use the current time, so they fall on today whenever the test
		// runs.
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		// LocalDate prints as yyyy-MM-dd, so appending a time gives the same layout as the
		// formatted now.
		String yesterday = LocalDate.now().minusDays(1) + " 09:00:00";
		Store.add("NOrders", Store.record("order_id", 2001, "order_sn", "S2001", "user_id", 201, "shop_id", 1,
				"order_amount", 50.0, "create_time", now, "pay_time", now, "settle_time", now));
		Store.add("NOrders", Store.record("order_id", 2002, "order_sn", "S2002", "user_id", 202, "shop_id", 1,
				"order_amount", 30.5, "create_time", yesterday, "pay_time", yesterday, "settle_time", ""));
		Store.add("Report", Store.record("visit_id", 9, "shop_id", 1, "visit_time", now));
		MainActivity main = ShopTab.open();
		team = ShopTab.tap(main, main.findViewById(R.id.llGeneralize), MyTeamActivity.class);
	}

	@Test
	public void theTeamPageShowsTheShopsFiguresOfTodayAndYesterday() {
		ReportActivity report = ShopTab.tap(team, team.findViewById(R.id.rlReport), ReportActivity.class);
		TestSupport.waitFor("the figures", () -> report.findViewById(R.id.tvTodayOrder) != null);
		assertEquals("今天访问量：1", text(report, R.id.tvTodayFlow));
		assertEquals("今天订单数量：1", text(report, R.id.tvTodayOrder));
		// Only the yesterday order added in setUp counts here, since the seeded goods orders fall
		// on other days.
		assertEquals("昨天订单数量：1", text(report, R.id.tvYestodayOtder));
		assertEquals("今天订单金额：￥50.00", text(report, R.id.tvTodayAmount));
		assertEquals("昨天订单金额：￥30.50", text(report, R.id.tvYestodayAmount));
	}

	@Test
	public void theTeamPageShowsTheShopsIncome() {
		IncomeStatementActivity income = ShopTab.tap(team, team.findViewById(R.id.rlIncomeStatement), IncomeStatementActivity.class);
		TestSupport.waitFor("the income", () -> income.findViewById(R.id.tvTMoney) != null
				&& text(income, R.id.tvTMoney).length() > 0);
		assertEquals("50.00元", text(income, R.id.tvCdMoney));
		assertEquals("30.50元", text(income, R.id.tvYdMoney));
		// The total is larger than the two orders added here, so it also counts the goods orders
		// seeded by the stub.
		assertEquals("289.00元", text(income, R.id.tvTMoney));
	}

	@Test
	public void aMonthlyIncomeBelowOneYuanShowsAsOneWholeNumber() {
		// Dated last month, settled but unpaid, so it counts only toward last month's settlement.
		String lastMonth = LocalDate.now().minusMonths(1) + " 09:00:00";
		Store.add("NOrders", Store.record("order_id", 2003, "order_sn", "S2003", "user_id", 203, "shop_id", 1,
				"order_amount", 0.8, "create_time", lastMonth, "pay_time", "", "settle_time", lastMonth));
		IncomeStatementActivity income = ShopTab.tap(team, team.findViewById(R.id.rlIncomeStatement), IncomeStatementActivity.class);
		TestSupport.waitFor("the income", () -> income.findViewById(R.id.tvTMoney) != null
				&& text(income, R.id.tvTMoney).length() > 0);
		// The 0.8 settled last month shows as the whole number 1, without the two decimals or yuan
		// suffix of the other figures.
		assertEquals("1", text(income, R.id.tvLmSettlement));
	}

	/**
	 * Reads a view's text as a String; the id has to name a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
