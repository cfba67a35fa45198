package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' messages to the user (the "Message" records: msg_id, user_id,
 * messageType 0 order / 1 goods / 2 notice, the push types; title, content, create_time,
 * is_read 0/1), for the signed-in user only (401 without one):
 * GET /api/Message/GetList?pageIndex&pageSize&messageType&isRead (-1 any) — MessageListActivity —
 * as ResultData whose data is {rows}, newest first;
 * GET /api/Message/GetCount — MainActivity — as ResultData whose data is the unread counts
 * {notifyCount, orderCount, goodsCount, totalCount}.
 */
public final class MessageApi {

	private MessageApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Message/GetList", MessageApi::getList);
		routes.get("/api/Message/GetCount", MessageApi::getCount);
	}

	static Reply getList(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		int messageType = req.intParam("messageType", -1);
		int isRead = req.intParam("isRead", -1);
		List<Map<String, Object>> messages = new ArrayList<>(Store.filter("Message", message ->
				Store.same(message.get("user_id"), user.get("userId"))
						&& (messageType < 0 || Store.same(message.get("messageType"), messageType))
						&& (isRead < 0 || Store.same(message.get("is_read"), isRead))));
		messages.sort(Comparator.comparing((Map<String, Object> message) -> String.valueOf(message.get("create_time"))).reversed());
		return Reply.resultData(true, "", Map.of("rows", Store.page(messages, req)));
	}

	static Reply getCount(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		int[] counts = new int[3];
		for (Map<String, Object> message : Store.where("Message", "user_id", user.get("userId"))) {
			Double type = Store.number(message.get("messageType"));
			if (Store.same(message.get("is_read"), 0) && type != null && type >= 0 && type < 3) {
				counts[type.intValue()]++;
			}
		}
		return Reply.resultData(true, "", Map.of("orderCount", counts[0], "goodsCount", counts[1],
				"notifyCount", counts[2], "totalCount", counts[0] + counts[1] + counts[2]));
	}
}
