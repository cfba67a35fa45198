package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' notices read mark, POST /api/Pms/Update?pm_id=N (jpush
 * DialogActivity, when the user confirms a pushed notice): marks the signed-in user's message
 * (the "Message" record msg_id N) read, so Message/GetCount counts it no more; ResultMessage;
 * 401 without a user.
 */
public final class PmsApi {

	private PmsApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/Pms/Update", PmsApi::update);
	}

	static Reply update(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> message = Store.find("Message", "msg_id", req.param("pm_id"));
		if (message == null || !Store.same(message.get("user_id"), user.get("userId"))) {
			return Reply.resultMessage("Error", "消息不存在", null);
		}
		message.put("is_read", 1);
		return Reply.resultMessage("Success", "操作成功", null);
	}
}
