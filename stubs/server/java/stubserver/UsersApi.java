package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop servers' user profile and passwords, on the "Users" records; every one
 * needs a user's Bearer token (401 otherwise) and works on that user:
 * <ul>
 * <li>GET /api/Users/GetUserInfo?UserId= (UserInfoActivity, MyAssetsActivity, ShopFragment): the
 * record as a bare MusUsersEntity, without the login and payment passwords;</li>
 * <li>POST /api/Users/Edit, form Json={userName, province, city, county, addr, qq, email,
 * companyName, mobile, birthday, idcard, sex} (UserInfoActivity): stores those fields;</li>
 * <li>POST /api/Users/Modifypwd, form oldpwd, newpwd (ModifypwdActivity): the old password must
 * match;</li>
 * <li>POST /api/Users/ModifyCashPwd, form newpwd, verifycode (PaymentPwdActivity): the code must be
 * the last one Smsverify/SendVerifyCode issued to the user, and is used up;</li>
 * <li>POST /api/Users/SetInviteCode, form invite_code (IncodeSetActivity): another user's
 * "Invitecode" code; the user's is_inviteCode becomes "1".</li>
 * </ul>
 * The changes answer ResultMessage {type:"Success"|"Error", content}.
 */
public final class UsersApi {

	private UsersApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Users/GetUserInfo", UsersApi::getUserInfo);
		routes.post("/api/Users/Edit", UsersApi::edit);
		routes.post("/api/Users/Modifypwd", UsersApi::modifyPwd);
		routes.post("/api/Users/ModifyCashPwd", UsersApi::modifyCashPwd);
		routes.post("/api/Users/SetInviteCode", UsersApi::setInviteCode);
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

	static Reply edit(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		JsonObject json;
		try {
			json = JsonParser.parseString(req.param("Json", "")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Reply.resultMessage("Error", "用户信息格式错误", null);
		}
		for (String field : new String[] {"userName", "province", "city", "county", "addr", "qq", "email",
				"companyName", "mobile", "birthday", "idcard"}) {
			if (json.has(field) && !json.get(field).isJsonNull()) {
				user.put(field, json.get(field).getAsString());
			}
		}
		if (json.has("sex")) {
			user.put("sex", json.get("sex").getAsLong());
		}
		return Reply.resultMessage("Success", "用户信息修改成功", null);
	}

	static Reply modifyPwd(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		if (!Store.same(user.get("password"), req.param("oldpwd"))) {
			return Reply.resultMessage("Error", "原密码错误", null);
		}
		user.put("password", req.param("newpwd"));
		return Reply.resultMessage("Success", "密码修改成功", null);
	}

	static Reply modifyCashPwd(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> issued = Store.find("Smsverify", "user_id", user.get("userId"));
		if (issued == null || !Store.same(issued.get("code"), req.param("verifycode"))) {
			return Reply.resultMessage("Error", "验证码错误", null);
		}
		Store.delete("Smsverify", "user_id", user.get("userId"));
		user.put("cashpwd", req.param("newpwd"));
		return Reply.resultMessage("Success", "支付密码设置成功", null);
	}

	static Reply setInviteCode(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> code = Store.find("Invitecode", "invite_code", req.param("invite_code"));
		if (code == null) {
			return Reply.resultMessage("Error", "邀请码不存在", null);
		}
		if (Store.same(code.get("user_id"), user.get("userId"))) {
			return Reply.resultMessage("Error", "不能填写自己的邀请码", null);
		}
		user.put("is_inviteCode", "1");
		user.put("invite_id", code.get("invite_id"));
		return Reply.resultMessage("Success", "邀请码填写成功", null);
	}
}
