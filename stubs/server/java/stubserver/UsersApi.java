package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' user account endpoints on the "Users" records:
 * <ul>
 * <li>GET /api/Users/GetUserInfo?UserId= (ShopFragment): the user as a bare MusUsersEntity (never
 * the password); a Bearer token is needed (401), an unknown user is 404;</li>
 * <li>POST /api/Users/UpdateAllowKfdistro?allow_kfdistro=true|false (SetFragment): the token's
 * user's allow_kfdistro ("True"/"False", as the login reply carries it), ResultMessage;</li>
 * <li>POST /api/Users/modifyisshowprice?isShowprice=1|0 and /api/Users/modifyisshowflprice
 * ?isShowflprice=1|0 (SetFragment): the token's user's price display settings, ResultData;</li>
 * <li>POST /api/Users/ForgetPassword?user_name&amp;user_pwd&amp;verifycode (ResetPasswordActivity):
 * the new password when the code is the last one Smsverify/SendVerifyCode sent the user for a
 * reset (smstype 2), which is then used up; ResultMessage, no token needed.</li>
 * </ul>
 * The three settings need the user's Bearer token (401 without one).
 */
public final class UsersApi {

	private UsersApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Users/GetUserInfo", UsersApi::getUserInfo);
		routes.post("/api/Users/UpdateAllowKfdistro", UsersApi::updateAllowKfdistro);
		routes.post("/api/Users/modifyisshowprice", UsersApi::modifyIsShowPrice);
		routes.post("/api/Users/modifyisshowflprice", UsersApi::modifyIsShowFlPrice);
		routes.post("/api/Users/ForgetPassword", UsersApi::forgetPassword);
	}

	static Reply getUserInfo(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> user = Store.find("Users", "userId", req.param("UserId"));
		if (user == null) {
			return Reply.notFound(req.path);
		}
		Map<String, Object> info = new LinkedHashMap<>(user);
		info.remove("password");
		return Reply.json(info);
	}

	static Reply updateAllowKfdistro(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		boolean allow = Boolean.parseBoolean(req.param("allow_kfdistro"));
		Store.update("Users", "userId", user.get("userId"), Map.of("allow_kfdistro", allow ? "True" : "False"));
		return Reply.resultMessage("Success", "设置成功", null);
	}

	static Reply modifyIsShowPrice(Req req) {
		return setFlag(req, "isShowprice");
	}

	static Reply modifyIsShowFlPrice(Req req) {
		return setFlag(req, "isShowflprice");
	}

	private static Reply setFlag(Req req, String field) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String value = req.param(field, "");
		if (!value.equals("0") && !value.equals("1")) {
			return Reply.resultData(false, "参数错误", null);
		}
		Store.update("Users", "userId", user.get("userId"), Map.of(field, value));
		return Reply.resultData(true, "设置成功", null);
	}

	static Reply forgetPassword(Req req) {
		String userName = req.param("user_name", "");
		Map<String, Object> user = Store.find("Users", "userName", userName);
		if (user == null) {
			return Reply.resultMessage("Error", "用户不存在", null);
		}
		List<Map<String, Object>> codes = Store.filter("Smsverify", code ->
				Store.same(code.get("user_name"), userName) && Store.same(code.get("smstype"), 2));
		Map<String, Object> last = codes.isEmpty() ? null : codes.get(codes.size() - 1);
		if (last == null || !Store.same(last.get("verifycode"), req.param("verifycode"))) {
			return Reply.resultMessage("Error", "验证码错误", null);
		}
		String password = req.param("user_pwd", "");
		if (password.length() < 6 || password.length() > 18) {
			return Reply.resultMessage("Error", "密码须为6~18位", null);
		}
		Store.delete("Smsverify", "verify_id", last.get("verify_id"));
		Store.update("Users", "userId", user.get("userId"), Map.of("password", password));
		return Reply.resultMessage("Success", "密码重置成功，请重新登录", null);
	}
}
