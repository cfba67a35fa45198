package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop servers' message counts, GET /api/Message/GetCount (MainActivity's badge):
 * the token's user's unread "Message" records (isRead 0) by messageType (0 order, 1 goods,
 * 2 notice) as ResultData whose data is {notifyCount, orderCount, goodsCount, totalCount}. Needs the
 * user's Bearer token (401 without one).
 */
public final class MessageApi {

	private MessageApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Message/GetCount", MessageApi::getCount);
	}

	static Reply getCount(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		int[] counts = new int[3];
		for (Map<String, Object> message : Store.filter("Message", message ->
				Store.same(message.get("user_id"), user.get("userId")) && Store.same(message.get("isRead"), 0))) {
			Double type = Store.number(message.get("messageType"));
			if (type != null && type >= 0 && type < 3) {
				counts[type.intValue()]++;
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("notifyCount", counts[2]);
		data.put("orderCount", counts[0]);
		data.put("goodsCount", counts[1]);
		data.put("totalCount", counts[0] + counts[1] + counts[2]);
		return Reply.resultData(true, "", data);
	}
}
