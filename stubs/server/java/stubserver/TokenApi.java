package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop servers' OAuth endpoint, POST /token on every host (form body):
 * <ul>
 * <li>grant_type=client_credentials, client_id, client_secret (a "Clients" record): a client
 * token, body {access_token, token_type, refresh_token, success:"true", message}, as
 * ResponseParser.parseTokenInfo and SetFragment read it;</li>
 * <li>grant_type=password, username, password (a "Users" record): a user's token, the same body
 * plus the user's fields (userId, userName, realName, lev_id, ... as ResponseParser.parseLoginInfo
 * reads them; never the password);</li>
 * <li>grant_type=refresh_token, refresh_token: a new pair for the same client or user, in the
 * same body as its grant; the old refresh token is used up.</li>
 * </ul>
 * A refused grant is HTTP 400 {error, error_description}, as ResponseParser.handleLoginError reads.
 */
public final class TokenApi {

	private TokenApi() {
	}

	static void register(Routes routes) {
		routes.post("/token", TokenApi::token);
	}

	static Reply token(Req req) {
		String grantType = req.param("grant_type", "");
		switch (grantType) {
		case "client_credentials":
			Map<String, Object> client = Store.find("Clients", "client_id", req.param("client_id"));
			if (client == null || !Store.same(client.get("client_secret"), req.param("client_secret"))) {
				return Reply.oauthError("invalid_client", "客户端认证失败");
			}
			return Reply.json(body(Auth.issue(null), null));
		case "password":
			Map<String, Object> user = Store.find("Users", "userName", req.param("username"));
			if (user == null || !Store.same(user.get("password"), req.param("password"))) {
				return Reply.oauthError("invalid_grant", "用户名或密码错误");
			}
			return Reply.json(body(Auth.issue(user), user));
		case "refresh_token":
			Auth.Token old = Auth.takeRefresh(req.param("refresh_token"));
			if (old == null) {
				return Reply.oauthError("invalid_grant", "登录已过期，请重新登录");
			}
			Map<String, Object> owner = old.userId == null ? null : Store.find("Users", "userId", old.userId);
			if (old.userId != null && owner == null) {
				return Reply.oauthError("invalid_grant", "用户不存在");
			}
			return Reply.json(body(Auth.issue(owner), owner));
		default:
			return Reply.oauthError("unsupported_grant_type", "不支持的授权类型");
		}
	}

	private static Map<String, Object> body(Auth.Token token, Map<String, Object> user) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("access_token", token.accessToken);
		body.put("token_type", "bearer");
		body.put("refresh_token", token.refreshToken);
		if (user != null) {
			for (Map.Entry<String, Object> field : user.entrySet()) {
				if (!field.getKey().equals("password")) {
					body.put(field.getKey(), field.getValue());
				}
			}
		}
		body.put("success", "true");
		body.put("message", user == null ? "" : "登录成功");
		return body;
	}
}
