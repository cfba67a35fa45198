package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods complaints, POST /api/GoodsComplaints/Add (form user_id,
 * supplier_id, goods_id, ctype 0-3, intro; PublishedEvaluationActivity): stores a
 * "GoodsComplaints" record for the caller and answers ResultMessage {type "Success" or "Error",
 * content}. A user's Bearer token is needed (401 otherwise).
 */
public final class GoodsComplaintsApi {

	private GoodsComplaintsApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/GoodsComplaints/Add", GoodsComplaintsApi::add);
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		int ctype = req.intParam("ctype", -1);
		if (Store.find("Goods", "goods_id", req.param("goods_id")) == null || ctype < 0 || ctype > 3) {
			return Reply.resultMessage("Error", "投诉信息有误", null);
		}
		Store.add("GoodsComplaints", Store.record("complaint_id", Store.nextId("GoodsComplaints", "complaint_id"),
				"user_id", user.get("userId"), "supplier_id", req.intParam("supplier_id", 0),
				"goods_id", req.intParam("goods_id", 0), "ctype", ctype, "intro", req.param("intro", ""),
				"create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		return Reply.resultMessage("Success", "投诉已提交", null);
	}
}
