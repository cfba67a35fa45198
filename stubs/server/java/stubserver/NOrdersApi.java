package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the shop servers' orders, /api/NOrders/... (the order tabs, order search, order
 * detail, refund orders and the order actions). The "NOrders" records are orders (the fields of
 * the app's Order) with their lines in "itemlist" (the fields of OrderInfo and OrderListModel), and
 * the parties that see them: user_id (the buyer), shop_id, distributor_id, sales_id, area_id.
 * Order states: 0 awaiting payment, 1 awaiting shipment, 2 awaiting receipt, 3 cash on delivery
 * signed, 4 finished, 5 closed; a line's oitem_state follows the same numbers. A Bearer token of a
 * user is needed (401 otherwise).
 * <ul>
 * <li>GET GetMyPage / GetShopPage / GetDistributorPage / GetSalesPage / GetStoreInAreaPage
 * (page_size, page_index, cstate = a line state, sn = order number, product code or goods name):
 * the lines of the orders where the caller is buyer / shop / distributor / salesman / area
 * manager, newest order first, as a bare array of OrderListModel;</li>
 * <li>GET GetReturnedPage: the caller's lines with a refund (refund_state above 0);</li>
 * <li>GET GetEntity (order_id, item_id): the order as a bare Order, only that line when item_id is
 * given; null when the caller is no party of it;</li>
 * <li>POST Cancel, Delete, Received, SuppliesDelivery, ApplycheckedEdit, ApplyShip, ApplyRefund,
 * ReturnGoods: change the order or line when its state allows it, and answer ResultMessage
 * {type "Success" or "Error", content}.</li>
 * <li>POST Add?UserId=&amp;Money=&amp;Intro= (MyPayActivity; CheckoutApi.add hands it on) and
 * Recharge?UserId=&amp;Money= (MyRechargeActivity) make an unpaid order of that amount for the user
 * (kind "pay" or "recharge"), payable as CheckoutApi's orders are (canpay, currentpayamount), and
 * answer ResultMessage whose data is the order's JSON;</li>
 * <li>GET incomereport (IncomeStatementActivity): ResultData with the user's shop income: the paid
 * orders' amounts (by pay_time) this and last month, today, yesterday and in total, and the
 * settled amounts (by settle_time) this and last month.</li>
 * </ul>
 */
public final class NOrdersApi {

	private static final String TABLE = "NOrders";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private NOrdersApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/NOrders/GetMyPage", req -> page(req, "user_id"));
		routes.get("/api/NOrders/GetShopPage", req -> page(req, "shop_id"));
		routes.get("/api/NOrders/GetDistributorPage", req -> page(req, "distributor_id"));
		routes.get("/api/NOrders/GetSalesPage", req -> page(req, "sales_id"));
		routes.get("/api/NOrders/GetStoreInAreaPage", req -> page(req, "area_id"));
		routes.get("/api/NOrders/GetReturnedPage", NOrdersApi::returnedPage);
		routes.get("/api/NOrders/GetEntity", NOrdersApi::getEntity);
		routes.post("/api/NOrders/Cancel", NOrdersApi::cancel);
		routes.post("/api/NOrders/Delete", NOrdersApi::delete);
		routes.post("/api/NOrders/Received", NOrdersApi::received);
		routes.post("/api/NOrders/SuppliesDelivery", NOrdersApi::suppliesDelivery);
		routes.post("/api/NOrders/ApplycheckedEdit", NOrdersApi::applycheckedEdit);
		routes.post("/api/NOrders/ApplyShip", NOrdersApi::applyShip);
		routes.post("/api/NOrders/ApplyRefund", NOrdersApi::applyRefund);
		routes.post("/api/NOrders/ReturnGoods", NOrdersApi::returnGoods);
		routes.post("/api/NOrders/Recharge", NOrdersApi::recharge);
		routes.get("/api/NOrders/incomereport", NOrdersApi::incomeReport);
	}

	static Reply page(Req req, String party) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String cstate = req.param("cstate");
		String sn = req.param("sn", "").trim();
		List<Map<String, Object>> rows = rows(order -> Store.same(order.get(party), user.get("userId")),
				line -> (cstate == null || Store.same(line.get("oitem_state"), cstate))
						&& (sn.isEmpty() || contains(line.get("order_sn"), sn) || contains(line.get("product_sn"), sn)
								|| contains(line.get("goods_name"), sn)));
		return Reply.json(Store.page(rows, req));
	}

	static Reply returnedPage(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> rows = rows(order -> Store.same(order.get("user_id"), user.get("userId")),
				line -> num(line, "refund_state") > 0);
		return Reply.json(Store.page(rows, req));
	}

	static Reply getEntity(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = Store.find(TABLE, "order_id", req.param("order_id"));
		if (order == null || !isParty(order, user)) {
			return Reply.json(null);
		}
		Map<String, Object> entity = new LinkedHashMap<>(order);
		String itemId = req.param("item_id");
		if (itemId != null) {
			List<Map<String, Object>> lines = new ArrayList<>();
			for (Map<String, Object> line : lines(order)) {
				if (Store.same(line.get("item_id"), itemId)) {
					lines.add(line);
				}
			}
			entity.put("itemlist", lines);
		}
		return Reply.json(entity);
	}

	/** The buyer cancels an unpaid order: it and its lines close. */
	static Reply cancel(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "order_id");
		if (order == null || num(order, "order_state") != 0) {
			return Reply.resultMessage("Error", "该订单不能取消", null);
		}
		order.put("order_state", 5L);
		for (Map<String, Object> line : lines(order)) {
			line.put("oitem_state", 5L);
		}
		return Reply.resultMessage("Success", "订单已取消", null);
	}

	/** The buyer deletes a finished or closed order. */
	static Reply delete(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "order_id");
		if (order == null || num(order, "order_state") < 4) {
			return Reply.resultMessage("Error", "该订单不能删除", null);
		}
		Store.delete(TABLE, "order_id", order.get("order_id"));
		return Reply.resultMessage("Success", "订单已删除", null);
	}

	/** The buyer confirms receipt of a shipped line: it is finished, the order too with its last line. */
	static Reply received(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "order_id");
		Map<String, Object> line = line(order, req.param("item_id"));
		if (line == null || num(line, "oitem_state") != 2) {
			return Reply.resultMessage("Error", "该商品不能确认收货", null);
		}
		line.put("oitem_state", 4L);
		followLines(order, 4);
		return Reply.resultMessage("Success", "确认收货成功", null);
	}

	/** The order's salesman ships a line awaiting shipment; the order is shipped with its last line. */
	static Reply suppliesDelivery(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = Store.find(TABLE, "order_id", req.param("orderid"));
		if (order != null && !Store.same(order.get("sales_id"), user.get("userId"))) {
			order = null;
		}
		Map<String, Object> line = line(order, req.param("itemid"));
		if (line == null || num(line, "oitem_state") != 1) {
			return Reply.resultMessage("Error", "该商品不能发货", null);
		}
		line.put("oitem_state", 2L);
		followLines(order, 2);
		return Reply.resultMessage("Success", "确认发货成功", null);
	}

	/**
	 * The buyer's inspection of a line awaiting shipment: isChecked 2 passes (check_state 1);
	 * isChecked 1 fails, with a repair (check_state 2 and a "Repairs" record) or without (4).
	 */
	static Reply applycheckedEdit(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "orderId");
		Map<String, Object> line = line(order, req.param("itemId"));
		int checked = req.intParam("isChecked", 0);
		if (line == null || num(line, "oitem_state") != 1 || (checked != 1 && checked != 2)) {
			return Reply.resultMessage("Error", "该商品不能验货", null);
		}
		line.put("check_intro", req.param("Intro", ""));
		if (checked == 2) {
			line.put("check_state", 1L);
		} else if (req.intParam("isRepair", 0) == 1) {
			long repairId = Store.nextId("Repairs", "repair_id");
			Store.add("Repairs", Store.record("repair_id", repairId, "order_id", order.get("order_id"),
					"item_id", line.get("item_id"), "ordersn", order.get("order_sn"),
					"ordercreatetime", order.get("create_time"), "repair_bn", "FX" + (100000 + repairId),
					"product_sn", line.get("product_sn"), "product_name", line.get("goods_name"),
					"begin_time", order.get("create_time"), "state", 0L));
			line.put("check_state", 2L);
			line.put("repair_id", repairId);
		} else {
			line.put("check_state", 4L);
		}
		return Reply.resultMessage("Success", "验货提交成功", null);
	}

	/** The buyer books the shipment of a line awaiting shipment: date and receiving address. */
	static Reply applyShip(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "order_id");
		Map<String, Object> line = line(order, req.param("item_id"));
		if (line == null || num(line, "oitem_state") != 1) {
			return Reply.resultMessage("Error", "该商品不能申请发货", null);
		}
		if (req.param("ship_time", "").isEmpty() || req.param("ship_name", "").isEmpty()) {
			return Reply.resultMessage("Error", "请填写发货时间和收货地址", null);
		}
		order.put("delivery_time", req.param("ship_time"));
		order.put("ship_name", req.param("ship_name"));
		order.put("ship_mobile", req.param("ship_mobile"));
		order.put("ship_area", req.param("ship_area"));
		order.put("ship_addr", req.param("ship_addr"));
		order.put("ship_zip", req.param("ship_zip"));
		order.put("islookaddr", 1L);
		return Reply.resultMessage("Success", "申请发货成功", null);
	}

	/** The buyer asks a refund of a line awaiting shipment or receipt: refund_state 1 (under review). */
	static Reply applyRefund(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = buyersOrder(req, user, "order_id");
		Map<String, Object> line = line(order, req.param("item_id"));
		if (line == null || num(line, "refund_state") != 0
				|| (num(line, "oitem_state") != 1 && num(line, "oitem_state") != 2)) {
			return Reply.resultMessage("Error", "该商品不能申请售后", null);
		}
		long returnId = 0;
		for (Map<String, Object> each : Store.table(TABLE)) {
			for (Map<String, Object> other : lines(each)) {
				returnId = Math.max(returnId, num(other, "return_id"));
			}
		}
		line.put("refund_state", 1L);
		line.put("return_id", returnId + 1);
		line.put("refund_intro", req.param("intro", ""));
		return Reply.resultMessage("Success", "售后申请已提交", null);
	}

	/** The buyer sends back the goods of a refund waiting for them: refund_state 3. */
	static Reply returnGoods(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		for (Map<String, Object> order : Store.where(TABLE, "user_id", user.get("userId"))) {
			for (Map<String, Object> line : lines(order)) {
				if (Store.same(line.get("return_id"), req.param("return_id")) && num(line, "refund_state") == 2) {
					line.put("refund_state", 3L);
					line.put("return_company", req.param("ship_company"));
					line.put("return_sn", req.param("ship_sn"));
					return Reply.resultMessage("Success", "退货信息已提交", null);
				}
			}
		}
		return Reply.resultMessage("Error", "该退款不能退货", null);
	}

	/** The lines (OrderListModel rows: order number and activity name with each line) of the matching orders, newest first. */
	private static List<Map<String, Object>> rows(Predicate<Map<String, Object>> orderMatch,
			Predicate<Map<String, Object>> lineMatch) {
		List<Map<String, Object>> orders = Store.filter(TABLE, orderMatch);
		orders.sort((a, b) -> Long.compare(num(b, "order_id"), num(a, "order_id")));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> order : orders) {
			for (Map<String, Object> line : lines(order)) {
				Map<String, Object> row = new LinkedHashMap<>(line);
				row.put("order_id", order.get("order_id"));
				row.put("order_sn", order.get("order_sn"));
				row.put("activity_typename", order.get("activitytypename"));
				if (lineMatch.test(row)) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static boolean isParty(Map<String, Object> order, Map<String, Object> user) {
		for (String party : new String[] {"user_id", "shop_id", "distributor_id", "sales_id", "area_id"}) {
			if (Store.same(order.get(party), user.get("userId"))) {
				return true;
			}
		}
		return false;
	}

	/** The order named by the parameter, when the caller is its buyer; else null. */
	private static Map<String, Object> buyersOrder(Req req, Map<String, Object> user, String param) {
		Map<String, Object> order = Store.find(TABLE, "order_id", req.param(param));
		return order != null && Store.same(order.get("user_id"), user.get("userId")) ? order : null;
	}

	private static Map<String, Object> line(Map<String, Object> order, String itemId) {
		if (order != null) {
			for (Map<String, Object> line : lines(order)) {
				if (Store.same(line.get("item_id"), itemId)) {
					return line;
				}
			}
		}
		return null;
	}

	/** The order takes the state its lines have reached together. */
	private static void followLines(Map<String, Object> order, int state) {
		for (Map<String, Object> line : lines(order)) {
			if (num(line, "oitem_state") < state) {
				return;
			}
		}
		order.put("order_state", (long) state);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> lines(Map<String, Object> order) {
		Object lines = order.get("itemlist");
		return lines instanceof List ? (List<Map<String, Object>>) lines : new ArrayList<>();
	}

	static long num(Map<String, Object> record, String field) {
		Double value = Store.number(record.get(field));
		return value == null ? 0 : value.longValue();
	}

	private static boolean contains(Object text, String part) {
		return text != null && String.valueOf(text).contains(part);
	}

	/** MyPayActivity's NOrders/Add (UserId, Money, Intro), which CheckoutApi.add hands on. */
	static Reply payOrder(Req req) {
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
				"kind", kind, "order_state", 0, "canpay", 1, "currentpayamount", money,
				"create_time", now.format(TIME), "pay_time", ""));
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
