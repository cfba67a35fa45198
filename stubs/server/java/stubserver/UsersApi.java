package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop servers' user profile: GET /api/Users/GetUserInfo?UserId= (ShopFragment's
 * header) gives the "Users" record without its password as a bare object; POST
 * /api/Users/ShopSetting (StoreSetActivity, a JSON body {user_id, shop_name, logo: Base64 JPEG or
 * "", logo_type}) stores the shop's name and, when a logo comes, the logo's address, and answers
 * ResultMessage. Both need the user's Bearer token (401 otherwise).
 */
public final class UsersApi {

	private UsersApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Users/GetUserInfo", UsersApi::getUserInfo);
		routes.post("/api/Users/ShopSetting", UsersApi::shopSetting);
	}

	static Reply getUserInfo(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> user = Store.find("Users", "userId", req.param("UserId"));
		if (user == null) {
			return Reply.resultMessage("Error", "用户不存在", null);
		}
		Map<String, Object> info = new LinkedHashMap<>(user);
		info.remove("password");
		return Reply.json(info);
	}

	static Reply shopSetting(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		if (!Store.same(user.get("userId"), req.param("user_id"))) {
			return Reply.resultMessage("Error", "无权修改该店铺", null);
		}
		String shopName = req.param("shop_name", "").trim();
		if (shopName.isEmpty()) {
			return Reply.resultMessage("Error", "店铺名称不能为空", null);
		}
		Map<String, Object> changes = new LinkedHashMap<>();
		changes.put("shopName", shopName);
		String logo = req.param("logo", "");
		if (!logo.isEmpty()) {
			// The picture goes to the image host under a new name per upload.
			changes.put("shopLogo", "http://imgcdn.mall.example/shoplogo/" + user.get("userId") + "_"
					+ Integer.toHexString(logo.hashCode()) + "." + req.param("logo_type", "jpg"));
		}
		Store.update("Users", "userId", user.get("userId"), changes);
		return Reply.resultMessage("Success", "店铺信息修改成功", null);
	}
}
