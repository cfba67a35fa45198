package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' balance log, table "Money" {mlog_id, user_id, ctype, import_money,
 * explode_money, money (the balance after it), intro, create_time}: GET GetList?user_id= (bare
 * array, newest first, paged when the app sends page parameters; TransactionActivity) and
 * GetEntity?mlog_id= (bare TransactionDetail; TransactionDetailActivity). A user's token is needed
 * (401), and a user sees only their own records.
 */
public final class MoneyApi {

	private MoneyApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Money/GetList", MoneyApi::getList);
		routes.get("/api/Money/GetEntity", MoneyApi::getEntity);
	}

	static Reply getList(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> log = Store.filter("Money", record -> Store.same(record.get("user_id"), user.get("userId"))
				&& Store.same(record.get("user_id"), req.param("user_id")));
		log.sort(Comparator.comparingDouble((Map<String, Object> record) -> Store.number(record.get("mlog_id"))).reversed());
		return Reply.json(Store.page(log, req));
	}

	static Reply getEntity(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> record = Store.find("Money", "mlog_id", req.param("mlog_id"));
		if (record == null || !Store.same(record.get("user_id"), user.get("userId"))) {
			return Reply.notFound(req.path);
		}
		return Reply.json(record);
	}
}
