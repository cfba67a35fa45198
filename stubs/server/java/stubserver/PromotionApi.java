package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' promotion figures (PromotionUserActivity,
 * PromotionMemberActivity, PromotionComActivity, PromotionReportActivity), all GET with UserId and
 * the user's Bearer token, each a bare array: GetUsers (the "Promotion" records {user_id,
 * user_name, realname, mobile, create_time, promoter_id, is_member} whose promoter_id is UserId),
 * GetMembers (those of them with is_member 1), GetCommissions (the "NOrders" records bought by
 * those users, as {order_id, order_sn, user_name, money: the order's commission, create_time}) and
 * GetProfitsOrders (the paid "NOrders" records of the shop, shop_id UserId, as {order_id, order_sn,
 * order_amount, profit, create_time}).
 */
public final class PromotionApi {

	private PromotionApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Promotion/GetUsers", PromotionApi::getUsers);
		routes.get("/api/Promotion/GetMembers", PromotionApi::getMembers);
		routes.get("/api/Promotion/GetCommissions", PromotionApi::getCommissions);
		routes.get("/api/Promotion/GetProfitsOrders", PromotionApi::getProfitsOrders);
	}

	static Reply getUsers(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("Promotion", "promoter_id", req.param("UserId")));
	}

	static Reply getMembers(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.filter("Promotion", user -> Store.same(user.get("promoter_id"), req.param("UserId"))
				&& Store.same(user.get("is_member"), 1)));
	}

	static Reply getCommissions(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> user : Store.where("Promotion", "promoter_id", req.param("UserId"))) {
			for (Map<String, Object> order : Store.where("NOrders", "user_id", user.get("user_id"))) {
				list.add(Store.record("order_id", order.get("order_id"), "order_sn", order.get("order_sn"),
						"user_name", user.get("user_name"), "money", order.get("commission"),
						"create_time", order.get("create_time")));
			}
		}
		return Reply.json(list);
	}

	static Reply getProfitsOrders(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> order : Store.where("NOrders", "shop_id", req.param("UserId"))) {
			if (order.get("pay_time") != null && !String.valueOf(order.get("pay_time")).isEmpty()) {
				list.add(Store.record("order_id", order.get("order_id"), "order_sn", order.get("order_sn"),
						"order_amount", order.get("order_amount"), "profit", order.get("profit"),
						"create_time", order.get("create_time")));
			}
		}
		return Reply.json(list);
	}
}
