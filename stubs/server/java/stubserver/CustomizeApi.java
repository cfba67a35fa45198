package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' custom orders, /api/Customize/... (CustomOrderActivity,
 * MyCustomActivity). The "Customize" records (customize_id, order_id, user_id, intro) each have an
 * order in "NOrders" (ctype 1, awaiting payment). Answers are ResultMessage2 {code: 0 ok, 1 refused;
 * message; data}. A user's Bearer token is needed (401 otherwise).
 * <ul>
 * <li>GET List (page_size, page_index): the caller's custom orders, newest first, as data;</li>
 * <li>POST Add (form intro): a new custom order and its order, created now, its line coded
 * "DZ-" and the order id;</li>
 * <li>POST Cancel?customize_id: removes the caller's custom order and closes its unpaid order.</li>
 * </ul>
 */
public final class CustomizeApi {

	private CustomizeApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Customize/List", CustomizeApi::list);
		routes.post("/api/Customize/Add", CustomizeApi::add);
		routes.post("/api/Customize/Cancel", CustomizeApi::cancel);
	}

	static Reply list(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> customs = Store.where("Customize", "user_id", user.get("userId"));
		customs.sort((a, b) -> Long.compare(NOrdersApi.num(b, "customize_id"), NOrdersApi.num(a, "customize_id")));
		return result(0, "", Store.page(customs, req));
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String intro = req.param("intro", "").trim();
		if (intro.isEmpty()) {
			return result(1, "请填写定制需求", null);
		}
		long orderId = Store.nextId("NOrders", "order_id");
		long itemId = 0;
		for (Map<String, Object> order : Store.table("NOrders")) {
			for (Map<String, Object> line : NOrdersApi.lines(order)) {
				itemId = Math.max(itemId, NOrdersApi.num(line, "item_id"));
			}
		}
		List<Map<String, Object>> lines = new ArrayList<>();
		lines.add(Store.record("item_id", itemId + 1, "goods_name", intro, "product_sn", "DZ-" + orderId,
				"nums", 1L, "oitem_state", 0L));
		Store.add("NOrders", Store.record("order_id", orderId, "order_sn", "DZ" + (20190000 + orderId),
				"user_id", user.get("userId"), "order_state", 0L, "ctype", 1L, "canpay", 1L, "cancancel", 1L,
				"item_num", 1L, "create_time", LocalDateTime.now().format(NOrdersApi.TIME), "itemlist", lines));
		long customizeId = Store.nextId("Customize", "customize_id");
		Store.add("Customize", Store.record("customize_id", customizeId, "order_id", orderId,
				"user_id", user.get("userId"), "intro", intro));
		return result(0, "定制已提交", null);
	}

	static Reply cancel(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> custom = Store.find("Customize", "customize_id", req.param("customize_id"));
		if (custom == null || !Store.same(custom.get("user_id"), user.get("userId"))) {
			return result(1, "定制不存在", null);
		}
		Store.delete("Customize", "customize_id", custom.get("customize_id"));
		Map<String, Object> order = Store.find("NOrders", "order_id", custom.get("order_id"));
		if (order != null && NOrdersApi.num(order, "order_state") == 0) {
			order.put("order_state", 5L);
			for (Map<String, Object> line : NOrdersApi.lines(order)) {
				line.put("oitem_state", 5L);
			}
		}
		return result(0, "定制已取消", null);
	}

	private static Reply result(int code, String message, Object data) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("code", code);
		body.put("message", message);
		body.put("data", data);
		return Reply.json(body);
	}
}
