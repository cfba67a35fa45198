package stubserver;

import java.time.LocalDate;
import java.util.Map;

/**
 * Stand-in for the shop servers' shop figures (ReportActivity): GET /api/Report/GetShopstats?user_id=
 * with the user's Bearer token gives a bare Report {today_flow, yestoday_flow, today_order,
 * yestoday_order, today_amount, yestoday_amount} (all text): the visits are the "Report" records
 * {shop_id, visit_time} of the shop, the orders the "NOrders" records with that shop_id, counted
 * by the day of visit_time / create_time.
 */
public final class ReportApi {

	private ReportApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Report/GetShopstats", ReportApi::getShopstats);
	}

	static Reply getShopstats(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		String shop = req.param("user_id");
		String today = LocalDate.now().toString();
		String yesterday = LocalDate.now().minusDays(1).toString();
		return Reply.json(Store.record(
				"today_flow", String.valueOf(visits(shop, today)), "yestoday_flow", String.valueOf(visits(shop, yesterday)),
				"today_order", String.valueOf(Store.filter("NOrders", o -> onDay(o, shop, today)).size()),
				"yestoday_order", String.valueOf(Store.filter("NOrders", o -> onDay(o, shop, yesterday)).size()),
				"today_amount", amount(shop, today), "yestoday_amount", amount(shop, yesterday)));
	}

	private static int visits(String shop, String day) {
		return Store.filter("Report", visit -> Store.same(visit.get("shop_id"), shop)
				&& String.valueOf(visit.get("visit_time")).startsWith(day)).size();
	}

	private static boolean onDay(Map<String, Object> order, String shop, String day) {
		return Store.same(order.get("shop_id"), shop) && String.valueOf(order.get("create_time")).startsWith(day);
	}

	private static String amount(String shop, String day) {
		double sum = 0;
		for (Map<String, Object> order : Store.filter("NOrders", o -> onDay(o, shop, day))) {
			Double money = Store.number(order.get("order_amount"));
			sum += money == null ? 0 : money;
		}
		return String.format("%.2f", sum);
	}
}
