package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' checkout, /api/NOrders/... (OrderSubmitActivity, OrderPayActivity):
 * pricing and placing an order and recording its payment. Orders go to "NOrders" in the shape the
 * order lists read (see NOrdersApi: the Order fields with their lines in "itemlist"). A user's
 * coupons are the "AcouponRecord" records of the coupons claimed in the coupon centre (recordId,
 * couponId, user_id, couponSn; state 1 once used in an order) with their "Acoupon" (couponName,
 * price, fullAmount, fullAmountDesc, startDate, endDate), full-cut offers "FullCuts" {activityName, fullAmount, cutMoney}, freight rules
 * "FreightRules" {regionid, rule, instruction}, and the settings the first "Generals" record
 * (defaultshippingcost, codcostscale). The payment password is the user's cashpwd (as
 * Users/ModifyCashPwd sets it). A user's Bearer token is needed (401 otherwise).
 * <ul>
 * <li>POST AvailableCouponList (JSON user_id, item_num, item_amount, itemlist): ResultCoupon
 * {success, data: {acouponRecordList: the caller's unused coupons the amount reaches,
 * activityFullCutModel: the best full cut for the amount or null, rebateInfo, prepayAmount}};</li>
 * <li>POST GetFreightRule (JSON regionId, goodIds): ResultData whose data is {rule, instruction}
 * of the region; success false when it has none;</li>
 * <li>GET GetActivityfullcut (orderAmount, goodsIds): ResultData whose data is the best full cut
 * {cutMoney, activityName} for the amount, or null;</li>
 * <li>POST Add (JSON as OrderSubmitActivity sends it): prices the goods (their sale prices, the
 * suit price for activity_type 2, a bargain's amount for its activity), takes off the selected
 * coupons (mcpn_code_list, used up) and the full cut, adds shipping (is_delivery 1) and the
 * cash-on-delivery fee (pay_type 1), takes the stock and the goods out of the cart, stores the
 * order (awaiting payment) and answers ResultMessage {type "Success", data: the Order as JSON
 * text} or {type "Error", content};</li>
 * <li>POST UpdatePayMent (orderId): records offline payment of an order awaiting payment;</li>
 * <li>POST MoneyPay (orderId, payId, cash_pwd): pays the order from the balance when the payment
 * password is the caller's and the balance (the latest "Money" log record's money, as the balance
 * log reads it) covers it, logging the payment (ctype 4, 订单付款); refuses it otherwise;</li>
 * <li>POST AlipaySign (orderId, payId): the bare {orderSpec, sign} for Alipay; ResultData
 * {success false, message} when the order cannot be paid;</li>
 * <li>POST UnionPaySign (orderId, payId): ResultMessage {type "Success", data: the payment's tn};</li>
 * <li>GET GetPayResult (orderId): ResultMessage "Success" when the order is paid, "Error" (data:
 * the reason) when not.</li>
 * </ul>
 * The billing stand-ins never pay, so only MoneyPay pays an order here.
 */
public final class CheckoutApi {

	private static final String ORDERS = "NOrders";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private CheckoutApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/NOrders/AvailableCouponList", CheckoutApi::availableCouponList);
		routes.post("/api/NOrders/GetFreightRule", CheckoutApi::getFreightRule);
		routes.get("/api/NOrders/GetActivityfullcut", CheckoutApi::getActivityfullcut);
		routes.post("/api/NOrders/Add", CheckoutApi::add);
		routes.post("/api/NOrders/UpdatePayMent", CheckoutApi::updatePayMent);
		routes.post("/api/NOrders/MoneyPay", CheckoutApi::moneyPay);
		routes.post("/api/NOrders/AlipaySign", CheckoutApi::alipaySign);
		routes.post("/api/NOrders/UnionPaySign", CheckoutApi::unionPaySign);
		routes.get("/api/NOrders/GetPayResult", CheckoutApi::getPayResult);
	}

	static Reply availableCouponList(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		double amount = num(req.param("item_amount"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("acouponRecordList", usableCoupons(user, amount));
		data.put("activityFullCutModel", fullCut(amount));
		data.put("rebateInfo", null);
		data.put("prepayAmount", 0.0);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("success", true);
		body.put("message", "");
		body.put("data", data);
		return Reply.json(body);
	}

	static Reply getFreightRule(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> rule = Store.find("FreightRules", "regionid", req.param("regionId"));
		if (rule == null) {
			return Reply.resultData(false, "该地区暂无运费规则", null);
		}
		return Reply.resultData(true, "", Store.record("rule", rule.get("rule"), "instruction", rule.get("instruction")));
	}

	static Reply getActivityfullcut(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.resultData(true, "", fullCut(num(req.param("orderAmount"))));
	}

	static Reply add(Req req) {
		if (req.param("itemlist") == null && req.param("Money") != null) {
			return NOrdersApi.payOrder(req);
		}
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> items = jsonList(req.param("itemlist"));
		if (items.isEmpty()) {
			return Reply.resultMessage("Error", "请选择商品", null);
		}
		if (isEmpty(req.param("ship_name")) || isEmpty(req.param("ship_addr")) || isEmpty(req.param("ship_mobile"))) {
			return Reply.resultMessage("Error", "请填写收货地址", null);
		}
		int activityType = req.intParam("activity_type", 0);
		Object activityId = req.param("activity_id");
		List<Map<String, Object>> lines = new ArrayList<>();
		Map<String, Object> seller = null;
		double itemAmount = 0;
		int itemNum = 0;
		Double suitPrice = null;
		for (Map<String, Object> item : items) {
			Map<String, Object> goods = Store.find("Goods", "goods_id", item.get("goods_id"));
			int nums = (int) num(item.get("nums"));
			if (goods == null || nums <= 0) {
				return Reply.resultMessage("Error", "商品不存在", null);
			}
			if (Store.same(goods.get("user_id"), user.get("userId"))) {
				return Reply.resultMessage("Error", "不能购买自己的商品", null);
			}
			if (num(goods.get("store_num")) < nums) {
				return Reply.resultMessage("Error", goods.get("goods_name") + "库存不足", null);
			}
			if (activityType == 2 && suitPrice == null) {
				suitPrice = suitPrice(goods, activityId);
			}
			seller = goods;
			// A bargain (an "NGoods" record of this goods and activity) is sold at its amount.
			Map<String, Object> bargain = activityId == null ? null : Store.find("NGoods", "goodsId", goods.get("goods_id"));
			boolean bargained = bargain != null && Store.same(bargain.get("activityId"), activityId);
			itemAmount = add(itemAmount, bargained ? num(bargain.get("amount")) : num(goods.get("saleprice")) * nums);
			itemNum += nums;
			lines.add(Store.record("goods_id", goods.get("goods_id"), "product_id", item.get("product_id"),
					"goods_name", goods.get("goods_name"), "product_sn", goods.get("goods_sn"),
					"img_default", goods.get("img_default"), "cprice", goods.get("saleprice"), "nums", nums,
					"oitem_state", 0, "check_state", 0, "is_checking", req.intParam("is_checking", 0),
					"is_sm", req.intParam("is_sm", 0), "is_promote", 0, "refund_state", 0, "repair_id", 0,
					"return_id", 0));
		}
		if (suitPrice != null) {
			itemAmount = suitPrice;
		}

		// Coupons: each selected record of the caller, unused and reached by the amount, is used up.
		double couponAmount = 0;
		List<Map<String, Object>> used = new ArrayList<>();
		List<Map<String, Object>> usable = usableCoupons(user, itemAmount);
		for (Map<String, Object> code : jsonList(req.param("mcpn_code_list"))) {
			Map<String, Object> coupon = null;
			for (Map<String, Object> candidate : usable) {
				if (Store.same(candidate.get("recordId"), code.get("recordid"))) {
					coupon = candidate;
				}
			}
			if (coupon == null) {
				return Reply.resultMessage("Error", "优惠券不可用", null);
			}
			couponAmount = add(couponAmount, num(coupon.get("price")));
			used.add(Store.find("AcouponRecord", "recordId", coupon.get("recordId")));
		}
		Map<String, Object> cut = fullCut(add(itemAmount, -couponAmount));
		double cutMoney = cut == null ? 0 : num(cut.get("cutMoney"));
		Map<String, Object> settings = Store.table("Generals").isEmpty() ? Store.record() : Store.table("Generals").get(0);
		int isDelivery = req.intParam("is_delivery", 0);
		int payType = req.intParam("pay_type", 0);
		double shipping = isDelivery == 1 ? num(settings.get("defaultshippingcost")) : 0;
		double codCost = payType == 1 ? round(add(itemAmount, -couponAmount) * num(settings.get("codcostscale"))) : 0;
		double orderAmount = add(add(add(itemAmount, -couponAmount), -cutMoney), add(shipping, codCost));

		for (Map<String, Object> coupon : used) {
			coupon.put("state", 1);
		}
		for (Map<String, Object> line : lines) {
			Map<String, Object> goods = Store.find("Goods", "goods_id", line.get("goods_id"));
			goods.put("store_num", (long) (num(goods.get("store_num")) - num(line.get("nums"))));
			Store.table("ShopCart").removeIf(cart -> Store.same(cart.get("user_id"), user.get("userId"))
					&& Store.same(cart.get("goods_id"), line.get("goods_id")));
		}
		long orderId = Store.nextId(ORDERS, "order_id");
		LocalDateTime now = LocalDateTime.now();
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).put("item_id", orderId * 10 + i + 1);
		}
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("order_id", orderId);
		order.put("order_sn", "DD" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + orderId);
		order.put("user_id", user.get("userId"));
		order.put("shop_id", seller.get("user_id"));
		order.put("order_state", 0);
		order.put("ordertype", 0);
		order.put("ordermode", req.intParam("ordermode", 0));
		order.put("ctype", 0);
		order.put("activity_id", activityId == null ? 0 : Req.toInt(String.valueOf(activityId), 0));
		order.put("activity_type", activityType);
		order.put("pay_type", payType);
		order.put("is_delivery", isDelivery);
		order.put("islookaddr", 1);
		order.put("canpay", 1);
		order.put("cancancel", 1);
		order.put("item_num", itemNum);
		order.put("item_amount", itemAmount);
		order.put("pmt_amount", add(couponAmount, cutMoney));
		order.put("shipping_cost", shipping);
		order.put("cod_cost", codCost);
		order.put("order_amount", orderAmount);
		order.put("currentpayamount", orderAmount);
		order.put("create_time", now.format(TIME));
		order.put("delivery_time", req.param("delivery_time"));
		order.put("intro", req.param("intro", ""));
		order.put("ship_name", req.param("ship_name"));
		order.put("ship_mobile", req.param("ship_mobile"));
		order.put("ship_area", req.param("ship_area"));
		order.put("ship_addr", req.param("ship_addr"));
		order.put("ship_zip", req.param("ship_zip"));
		order.put("itemlist", lines);
		Store.add(ORDERS, order);
		return Reply.resultMessage("Success", "下单成功", order);
	}

	static Reply updatePayMent(Req req) {
		Map<String, Object> order = payableOrder(req);
		if (order == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "该订单不能付款", null);
		}
		order.put("pay_name", "线下支付");
		order.put("canpay", 0);
		return Reply.resultMessage("Success", "已选择线下支付，请尽快完成付款", null);
	}

	static Reply moneyPay(Req req) {
		Map<String, Object> order = payableOrder(req);
		if (order == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "该订单不能付款", null);
		}
		Object password = req.user().get("cashpwd");
		if (isEmpty(password == null ? null : String.valueOf(password))) {
			return Reply.resultMessage("Error", "请先设置支付密码", null);
		}
		if (!Store.same(password, req.param("cash_pwd"))) {
			return Reply.resultMessage("Error", "支付密码错误", null);
		}
		// The balance is the money after the caller's latest "Money" log record.
		Map<String, Object> latest = null;
		for (Map<String, Object> record : Store.where("Money", "user_id", req.user().get("userId"))) {
			if (latest == null || num(record.get("mlog_id")) > num(latest.get("mlog_id"))) {
				latest = record;
			}
		}
		double balance = latest == null ? 0 : num(latest.get("money"));
		double amount = num(order.get("currentpayamount"));
		if (balance < amount) {
			return Reply.resultMessage("Error", "余额不足", null);
		}
		Store.add("Money", Store.record("mlog_id", Store.nextId("Money", "mlog_id"), "user_id", req.user().get("userId"),
				"ctype", 4, "import_money", 0, "explode_money", amount, "money", add(balance, -amount),
				"intro", "订单付款 " + order.get("order_sn"), "create_time", LocalDateTime.now().format(TIME)));
		order.put("order_state", 1);
		order.put("pay_name", "余额支付");
		order.put("pay_time", LocalDateTime.now().format(TIME));
		order.put("canpay", 0);
		order.put("cancancel", 0);
		order.put("currentpayamount", 0.0);
		for (Map<String, Object> line : lines(order)) {
			line.put("oitem_state", 1);
		}
		return Reply.resultMessage("Success", "付款成功", null);
	}

	static Reply alipaySign(Req req) throws Exception {
		Map<String, Object> order = payableOrder(req);
		if (order == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultData(false, "该订单不能付款", null);
		}
		String orderSpec = "out_trade_no=\"" + order.get("order_sn") + "\"&subject=\"订单" + order.get("order_sn")
				+ "\"&total_fee=\"" + String.format("%.2f", num(order.get("currentpayamount"))) + "\"&payment_type=\"1\"";
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(orderSpec.getBytes(StandardCharsets.UTF_8));
		return Reply.json(Store.record("orderSpec", orderSpec, "sign", Base64.getEncoder().encodeToString(digest)));
	}

	static Reply unionPaySign(Req req) {
		Map<String, Object> order = payableOrder(req);
		if (order == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "", "该订单不能付款");
		}
		return Reply.resultMessage("Success", "", order.get("order_sn") + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
	}

	static Reply getPayResult(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> order = Store.find(ORDERS, "order_id", req.param("orderId"));
		if (order == null || !Store.same(order.get("user_id"), user.get("userId"))) {
			return Reply.resultMessage("Error", "", "订单不存在");
		}
		if (num(order.get("order_state")) >= 1 && order.get("pay_time") != null) {
			return Reply.resultMessage("Success", "", "支付成功");
		}
		return Reply.resultMessage("Error", "", "订单尚未支付");
	}

	/** The caller's order named by orderId while it awaits payment; null otherwise. */
	private static Map<String, Object> payableOrder(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return null;
		}
		Map<String, Object> order = Store.find(ORDERS, "order_id", req.param("orderId"));
		if (order == null || !Store.same(order.get("user_id"), user.get("userId"))
				|| !Store.same(order.get("order_state"), 0) || !Store.same(order.get("canpay"), 1)) {
			return null;
		}
		return order;
	}

	/** The caller's claimed, unused coupons that the amount reaches, as CouponModel records. */
	private static List<Map<String, Object>> usableCoupons(Map<String, Object> user, double amount) {
		List<Map<String, Object>> coupons = new ArrayList<>();
		for (Map<String, Object> record : Store.where("AcouponRecord", "user_id", user.get("userId"))) {
			Map<String, Object> coupon = Store.find("Acoupon", "couponId", record.get("couponId"));
			if (coupon == null || Store.same(record.get("state"), 1) || num(coupon.get("fullAmount")) > amount) {
				continue;
			}
			Map<String, Object> model = new LinkedHashMap<>(coupon);
			model.put("recordId", record.get("recordId"));
			model.put("couponSn", record.get("couponSn"));
			coupons.add(model);
		}
		return coupons;
	}

	/** The full cut with the largest cutMoney whose fullAmount the amount reaches, or null. */
	private static Map<String, Object> fullCut(double amount) {
		Map<String, Object> best = null;
		for (Map<String, Object> cut : Store.filter("FullCuts", cut -> num(cut.get("fullAmount")) <= amount)) {
			if (best == null || num(cut.get("cutMoney")) > num(best.get("cutMoney"))) {
				best = cut;
			}
		}
		return best == null ? null : Store.record("cutMoney", best.get("cutMoney"), "activityName", best.get("activityName"));
	}

	/** The price of the discount suit activityId that the goods belongs to, or null. */
	private static Double suitPrice(Map<String, Object> goods, Object activityId) {
		Object suits = goods.get("yhtzList");
		if (suits instanceof List) {
			for (Object suit : (List<?>) suits) {
				Map<?, ?> record = (Map<?, ?>) suit;
				if (Store.same(record.get("activityId"), activityId)) {
					return num(record.get("tzPrice"));
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> order) {
		Object lines = order.get("itemlist");
		return lines instanceof List ? (List<Map<String, Object>>) lines : new ArrayList<>();
	}

	/** A parameter holding a JSON array of objects as text (the app sends its lists so). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> jsonList(String text) {
		if (isEmpty(text)) {
			return new ArrayList<>();
		}
		try {
			List<Map<String, Object>> list = Store.GSON.fromJson(text, List.class);
			return list == null ? new ArrayList<>() : list;
		} catch (RuntimeException e) {
			return new ArrayList<>();
		}
	}

	private static double num(Object value) {
		Double number = Store.number(value);
		return number == null ? 0 : number;
	}

	/** Money sums kept to the cent. */
	private static double add(double a, double b) {
		return round(a + b);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
