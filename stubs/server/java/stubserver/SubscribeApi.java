package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' category subscriptions ("商品代理") with their markups: the
 * "Subscribe" records {subscribe_id, user_id, cate_id, addprice, addprice_mode (0 %, 1 元)} over
 * the "Category" records (top categories have parent_id 0; their children are the records whose
 * parent_id is theirs, or a top record's own "children" list). Each call works on the token's
 * user (401 without a user's token):
 * <ul>
 * <li>GET /api/Subscribe/GetAllList (SubscribesActivity): every top category with all its children,
 * a child's subscribe_id being the user's subscription or 0;</li>
 * <li>GET /api/Subscribe/GetList (PriceSetActivity): only the subscribed children, under their top
 * categories;</li>
 * <li>GET /api/Subscribe/GetEntity?subscribe_id= (SubscribeEditActivity): one subscription, a bare
 * Subscribe; 404 when the user has none of that id;</li>
 * <li>POST /api/Subscribe/Add (cate_id, addprice_mode, addprice), /Edit (subscribe_id,
 * addprice_mode, addprice), /Delete?subscribe_id=: ResultMessage.</li>
 * </ul>
 */
public final class SubscribeApi {

	private SubscribeApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Subscribe/GetAllList", req -> list(req, false));
		routes.get("/api/Subscribe/GetList", req -> list(req, true));
		routes.get("/api/Subscribe/GetEntity", SubscribeApi::getEntity);
		routes.post("/api/Subscribe/Add", SubscribeApi::add);
		routes.post("/api/Subscribe/Edit", SubscribeApi::edit);
		routes.post("/api/Subscribe/Delete", SubscribeApi::delete);
	}

	static Reply list(Req req, boolean subscribedOnly) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Map<String, Object> top : Store.filter("Category", c -> Store.same(c.getOrDefault("parent_id", 0L), 0L))) {
			List<Map<String, Object>> children = new ArrayList<>();
			for (Map<String, Object> child : children(top)) {
				Map<String, Object> subscription = subscription(user, child.get("cate_id"));
				if (subscription != null || !subscribedOnly) {
					children.add(entry(child, subscription));
				}
			}
			if (!children.isEmpty() || !subscribedOnly) {
				Map<String, Object> group = Store.record("subscribe_id", 0L, "cate_id", top.get("cate_id"), "cate_name",
						top.get("cate_name"));
				group.put("children", children);
				groups.add(group);
			}
		}
		return Reply.json(groups);
	}

	static Reply getEntity(Req req) {
		Map<String, Object> subscription = own(req);
		if (subscription == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.notFound(req.path);
		}
		return Reply.json(entry(category(subscription.get("cate_id")), subscription));
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		if (category(req.param("cate_id")) == null) {
			return Reply.resultMessage("Error", "分类不存在", null);
		}
		if (subscription(user, req.param("cate_id")) != null) {
			return Reply.resultMessage("Error", "已代理该分类", null);
		}
		Double addprice = Store.number(req.param("addprice"));
		if (addprice == null || addprice <= 0) {
			return Reply.resultMessage("Error", "加价必须大于0", null);
		}
		Store.add("Subscribe", Store.record("subscribe_id", Store.nextId("Subscribe", "subscribe_id"), "user_id",
				user.get("userId"), "cate_id", (long) Req.toInt(req.param("cate_id"), 0), "addprice", addprice,
				"addprice_mode", (long) Req.toInt(req.param("addprice_mode"), 0)));
		return Reply.resultMessage("Success", "代理成功", null);
	}

	static Reply edit(Req req) {
		Map<String, Object> subscription = own(req);
		if (subscription == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "代理不存在", null);
		}
		Double addprice = Store.number(req.param("addprice"));
		if (addprice == null || addprice <= 0) {
			return Reply.resultMessage("Error", "加价必须大于0", null);
		}
		subscription.put("addprice", addprice);
		subscription.put("addprice_mode", (long) Req.toInt(req.param("addprice_mode"), 0));
		return Reply.resultMessage("Success", "修改成功", null);
	}

	static Reply delete(Req req) {
		Map<String, Object> subscription = own(req);
		if (subscription == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "代理不存在", null);
		}
		Store.table("Subscribe").remove(subscription);
		return Reply.resultMessage("Success", "代理已取消", null);
	}

	/** The token's user's subscription named by subscribe_id, or null. */
	private static Map<String, Object> own(Req req) {
		Map<String, Object> user = req.user();
		Map<String, Object> subscription = Store.find("Subscribe", "subscribe_id", req.param("subscribe_id"));
		return user == null || subscription == null || !Store.same(subscription.get("user_id"), user.get("userId"))
				? null : subscription;
	}

	private static Map<String, Object> subscription(Map<String, Object> user, Object cateId) {
		for (Map<String, Object> subscription : Store.where("Subscribe", "cate_id", cateId)) {
			if (Store.same(subscription.get("user_id"), user.get("userId"))) {
				return subscription;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> top) {
		Object own = top.get("children");
		if (own instanceof List) {
			return (List<Map<String, Object>>) own;
		}
		return Store.where("Category", "parent_id", top.get("cate_id"));
	}

	/** The category of that id, a top one or a child, or null. */
	private static Map<String, Object> category(Object cateId) {
		for (Map<String, Object> top : Store.table("Category")) {
			if (Store.same(top.get("cate_id"), cateId)) {
				return top;
			}
			for (Map<String, Object> child : children(top)) {
				if (Store.same(child.get("cate_id"), cateId)) {
					return child;
				}
			}
		}
		return null;
	}

	/** A category as a Subscribe: its subscription's fields, or subscribe_id 0. */
	private static Map<String, Object> entry(Map<String, Object> category, Map<String, Object> subscription) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("subscribe_id", subscription == null ? 0L : subscription.get("subscribe_id"));
		entry.put("cate_id", category.get("cate_id"));
		entry.put("cate_name", category.get("cate_name"));
		if (subscription != null) {
			entry.put("user_id", subscription.get("user_id"));
			entry.put("addprice", subscription.get("addprice"));
			entry.put("addprice_mode", subscription.get("addprice_mode"));
		}
		return entry;
	}
}
