/*
 * Routes four bank-card calls to static handlers that share the UsersBank table through Store;
 * each one first rejects a request without a logged-in user. Add and Edit both pass through check,
 * which refuses a blank realname or bank_cardno, before fill writes the form fields. Edit and
 * Delete reach a card only through own, which returns it just when its user_id matches the
 * caller's userId.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the shop servers' bank cards (BankSelectActivity, BankEditActivity,
 * WithdrawalsActivity), table "UsersBank" {bank_id, user_id, bank_name, bank_cardno, bank_deposit,
 * realname, is_default, create_time}:
 * GET GetList?user_id= (bare array); POST Add and Edit (form; a new default card takes the mark
 * from the user's others) and Delete?bank_id= (ResultMessage). A user's token is needed (401); a
 * user changes only their own cards.
 */
public final class UsersBankApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private UsersBankApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/UsersBank/GetList", UsersBankApi::getList);
		routes.post("/api/UsersBank/Add", UsersBankApi::add);
		routes.post("/api/UsersBank/Edit", UsersBankApi::edit);
		routes.post("/api/UsersBank/Delete", UsersBankApi::delete);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("UsersBank", "user_id", req.param("user_id")));
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String refused = check(req);
		if (refused != null) {
			return Reply.resultMessage("Error", refused, null);
		}
		long bankId = Store.nextId("UsersBank", "bank_id");
		Map<String, Object> bank = Store.add("UsersBank", Store.record("bank_id", bankId,
				"user_id", user.get("userId"), "create_time", LocalDateTime.now().format(TIME)));
		fill(bank, req, user);
		return Reply.resultMessage("Success", "添加成功", null);
	}

	static Reply edit(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> bank = own(req, user);
		if (bank == null) {
			return Reply.resultMessage("Error", "银行卡不存在", null);
		}
		String refused = check(req);
		if (refused != null) {
			return Reply.resultMessage("Error", refused, null);
		}
		fill(bank, req, user);
		return Reply.resultMessage("Success", "保存成功", null);
	}

	static Reply delete(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> bank = own(req, user);
		if (bank == null) {
			return Reply.resultMessage("Error", "银行卡不存在", null);
		}
		Store.table("UsersBank").remove(bank);
		return Reply.resultMessage("Success", "删除成功", null);
	}

	/** The user's card named by bank_id, or null. */
	static Map<String, Object> own(Req req, Map<String, Object> user) {
		Map<String, Object> bank = Store.find("UsersBank", "bank_id", req.param("bank_id"));
		return bank != null && Store.same(bank.get("user_id"), user.get("userId")) ? bank : null;
	}

	private static String check(Req req) {
		if (isEmpty(req.param("realname"))) {
			return "持卡人不能为空";
		}
		if (isEmpty(req.param("bank_cardno"))) {
			return "银行卡号不能为空";
		}
		return null;
	}

	private static void fill(Map<String, Object> bank, Req req, Map<String, Object> user) {
		long isDefault = req.intParam("is_default", 0) == 1 ? 1 : 0;
		if (isDefault == 1) {
			for (Map<String, Object> other : Store.where("UsersBank", "user_id", user.get("userId"))) {
				other.put("is_default", 0L);
			}
		}
		bank.put("bank_name", req.param("bank_name", ""));
		bank.put("bank_cardno", req.param("bank_cardno"));
		bank.put("bank_deposit", req.param("bank_deposit", ""));
		bank.put("realname", req.param("realname"));
		bank.put("is_default", isDefault);
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
