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
 * <li>POST /api/Users/Edit, form Json={userName, province, city, county, addr, qq, wxInfo, email,
 * companyName, mobile, birthday, idcard, sex} (UserInfoActivity): stores those fields;</li>
 * <li>POST /api/Users/Modifypwd, form oldpwd, newpwd (ModifypwdActivity): the old password must
 * match;</li>
 * <li>POST /api/Users/ModifyCashPwd, form newpwd, verifycode (PaymentPwdActivity): the code must be
 * the last one Smsverify/SendVerifyCode issued to the user, and is used up;</li>
 * <li>POST /api/Users/SetInviteCode, form invite_code (IncodeSetActivity): another user's
 * "Invitecode" code; the user's is_inviteCode becomes "1".</li>
 * <li>POST /api/Users/UpdateAllowKfdistro?allow_kfdistro=true|false (SetFragment): the user's
 * allow_kfdistro ("True"/"False", as the login reply carries it);</li>
 * <li>POST /api/Users/modifyisshowprice?isShowprice=1|0 and /api/Users/modifyisshowflprice
 * ?isShowflprice=1|0 (SetFragment): the user's price display settings, answered as ResultData
 * {success, message};</li>
 * <li>POST /api/Users/ShopSetting (StoreSetActivity, a JSON body {user_id, shop_name, logo: Base64
 * JPEG or "", logo_type}): the shop's name and, when a logo comes, the logo's address.</li>
 * </ul>
 * The changes answer ResultMessage {type:"Success"|"Error", content}, but where said otherwise.
 * <p>
 * Without a token: POST /api/Users/ForgetPassword?user_name&amp;user_pwd&amp;verifycode
 * (ResetPasswordActivity): the named user's new password, when the code is the last one
 * Smsverify/SendVerifyCode issued to that user, which is then used up; ResultMessage.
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
		routes.post("/api/Users/UpdateAllowKfdistro", UsersApi::updateAllowKfdistro);
		routes.post("/api/Users/modifyisshowprice", req -> setShowFlag(req, "isShowprice"));
		routes.post("/api/Users/modifyisshowflprice", req -> setShowFlag(req, "isShowflprice"));
		routes.post("/api/Users/ForgetPassword", UsersApi::forgetPassword);
		routes.post("/api/Users/ShopSetting", UsersApi::shopSetting);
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
		for (String field : new String[] {"userName", "province", "city", "county", "addr", "qq", "wxInfo", "email",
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

	static Reply updateAllowKfdistro(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		user.put("allow_kfdistro", Boolean.parseBoolean(req.param("allow_kfdistro")) ? "True" : "False");
		return Reply.resultMessage("Success", "设置成功", null);
	}

	static Reply setShowFlag(Req req, String field) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String value = req.param(field, "");
		if (!value.equals("0") && !value.equals("1")) {
			return Reply.resultData(false, "参数错误", null);
		}
		user.put(field, value);
		return Reply.resultData(true, "设置成功", null);
	}

	static Reply forgetPassword(Req req) {
		Map<String, Object> user = Store.find("Users", "userName", req.param("user_name"));
		if (user == null) {
			return Reply.resultMessage("Error", "用户不存在", null);
		}
		Map<String, Object> issued = Store.find("Smsverify", "user_id", user.get("userId"));
		if (issued == null || !Store.same(issued.get("code"), req.param("verifycode"))) {
			return Reply.resultMessage("Error", "验证码错误", null);
		}
		String password = req.param("user_pwd", "");
		if (password.length() < 6 || password.length() > 18) {
			return Reply.resultMessage("Error", "密码须为6~18位", null);
		}
		Store.delete("Smsverify", "user_id", user.get("userId"));
		user.put("password", password);
		return Reply.resultMessage("Success", "密码重置成功，请重新登录", null);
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
