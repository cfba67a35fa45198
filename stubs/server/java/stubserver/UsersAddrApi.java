package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' address book, the "UsersAddr" records (addr_id, user_id,
 * realname, mobile, province, city, area, addr, zip, is_default, create_time), each call on the
 * token's user's own addresses (401 without a user's token):
 * <ul>
 * <li>GET /api/UsersAddr/GetList: a bare array of Address;</li>
 * <li>POST /api/UsersAddr/Add (form): a new address;</li>
 * <li>POST /api/UsersAddr/Edit (form addr_id and the fields to change; the list's default box
 * sends only is_default);</li>
 * <li>POST /api/UsersAddr/Delete?addr_id=.</li>
 * </ul>
 * An address made the default clears the others' default. The changes answer ResultMessage.
 */
public final class UsersAddrApi {

	private static final String[] FIELDS = {"realname", "mobile", "province", "city", "area", "addr", "zip",
			"create_time"};

	private UsersAddrApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/UsersAddr/GetList", UsersAddrApi::getList);
		routes.post("/api/UsersAddr/Add", UsersAddrApi::add);
		routes.post("/api/UsersAddr/Edit", UsersAddrApi::edit);
		routes.post("/api/UsersAddr/Delete", UsersAddrApi::delete);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("UsersAddr", "user_id", req.user().get("userId")));
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> address = Store.record("addr_id", Store.nextId("UsersAddr", "addr_id"), "user_id",
				user.get("userId"), "is_default", 0L);
		change(Store.add("UsersAddr", address), req);
		return Reply.resultMessage("Success", "收货地址添加成功", null);
	}

	static Reply edit(Req req) {
		Map<String, Object> address = own(req);
		if (address == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "地址不存在", null);
		}
		change(address, req);
		return Reply.resultMessage("Success", "收货地址保存成功", null);
	}

	static Reply delete(Req req) {
		Map<String, Object> address = own(req);
		if (address == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "地址不存在", null);
		}
		Store.table("UsersAddr").remove(address);
		return Reply.resultMessage("Success", "地址删除成功", null);
	}

	/** The token's user's address named by addr_id, or null. */
	private static Map<String, Object> own(Req req) {
		Map<String, Object> user = req.user();
		Map<String, Object> address = Store.find("UsersAddr", "addr_id", req.param("addr_id"));
		return user == null || address == null || !Store.same(address.get("user_id"), user.get("userId")) ? null
				: address;
	}

	/** Puts the request's fields into the address; a new default clears the user's others. */
	private static Map<String, Object> change(Map<String, Object> address, Req req) {
		for (String field : FIELDS) {
			if (req.param(field) != null) {
				address.put(field, req.param(field));
			}
		}
		if (req.param("is_default") != null) {
			long isDefault = Req.toInt(req.param("is_default"), 0) == 1 ? 1L : 0L;
			if (isDefault == 1) {
				for (Map<String, Object> other : Store.where("UsersAddr", "user_id", address.get("user_id"))) {
					other.put("is_default", 0L);
				}
			}
			address.put("is_default", isDefault);
		}
		return address;
	}
}
