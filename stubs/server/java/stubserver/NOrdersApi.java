package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the shop servers' orders, the "NOrders" records {order_id, order_sn, user_id (the
 * buyer), shop_id, employee_id, order_amount, intro, kind, order_state, create_time, pay_time,
 * settle_time, commission, profit}: POST Add?UserId=&Money=&Intro= (MyPayActivity) and
 * Recharge?UserId=&Money= (MyRechargeActivity) make an unpaid order of that amount for the user
 * and answer ResultMessage whose data is the order's JSON; GET incomereport (IncomeStatementActivity)
 * answers ResultData with the user's shop income: the paid orders' amounts (by pay_time) this and
 * last month, today, yesterday and in total, and the settled amounts (by settle_time) this and last
 * month. Every call needs the user's Bearer token (401 otherwise).
 */
public final class NOrdersApi {

	private static final String TABLE = "NOrders";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private NOrdersApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/NOrders/Add", NOrdersApi::add);
		routes.post("/api/NOrders/Recharge", NOrdersApi::recharge);
		routes.get("/api/NOrders/incomereport", NOrdersApi::incomeReport);
	}

	static Reply add(Req req) {
		return newOrder(req, "pay", "付款金额");
	}

	static Reply recharge(Req req) {
		return newOrder(req, "recharge", "充值金额");
	}

	private static Reply newOrder(Req req, String kind, String what) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Double money = Store.number(req.param("Money"));
		if (money == null || money <= 0) {
			return Reply.resultMessage("Error", "请输入正确的" + what, null);
		}
		long id = Store.nextId(TABLE, "order_id");
		LocalDateTime now = LocalDateTime.now();
		Map<String, Object> order = Store.add(TABLE, Store.record("order_id", id,
				"order_sn", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id,
				"user_id", user.get("userId"), "order_amount", money, "intro", req.param("Intro", ""),
				"kind", kind, "order_state", 0, "create_time", now.format(TIME), "pay_time", ""));
		return Reply.resultMessage("Success", "订单已创建", order);
	}

	static Reply incomeReport(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		LocalDate today = LocalDate.now();
		String month = today.toString().substring(0, 7);
		String lastMonth = today.minusMonths(1).toString().substring(0, 7);
		return Reply.resultData(true, "", Store.record(
				"cMonthMoney", sum(user, "pay_time", month), "lMonthMoney", sum(user, "pay_time", lastMonth),
				"cMonthSettlement", sum(user, "settle_time", month), "lMonthSettlement", sum(user, "settle_time", lastMonth),
				"cDayMoney", sum(user, "pay_time", today.toString()), "yDayMoney", sum(user, "pay_time", today.minusDays(1).toString()),
				"tMoney", sum(user, "pay_time", "")));
	}

	/** The amounts of the shop's orders whose time field is set and starts with the period. */
	private static double sum(Map<String, Object> user, String timeField, String period) {
		double sum = 0;
		for (Map<String, Object> order : Store.where(TABLE, "shop_id", user.get("userId"))) {
			String time = order.get(timeField) == null ? "" : String.valueOf(order.get(timeField));
			Double amount = Store.number(order.get("order_amount"));
			if (!time.isEmpty() && time.startsWith(period) && amount != null) {
				sum += amount;
			}
		}
		return Math.round(sum * 100) / 100.0;
	}
}
