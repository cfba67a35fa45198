package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop servers' user profile, GET /api/Users/GetUserInfo?UserId= (MyAssetsActivity,
 * ShopFragment): the "Users" record as a bare MusUsersEntity (its money is the balance), without the
 * login and payment passwords; 401 without a user's token.
 */
public final class UsersApi {

	private UsersApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Users/GetUserInfo", UsersApi::getUserInfo);
	}

	static Reply getUserInfo(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> user = Store.find("Users", "userId", req.param("UserId"));
		if (user == null) {
			return Reply.notFound(req.path);
		}
		Map<String, Object> profile = new LinkedHashMap<>(user);
		profile.remove("password");
		profile.remove("cashpwd");
		return Reply.json(profile);
	}
}
