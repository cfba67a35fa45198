package stubserver;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the shop servers' withdrawals, POST /api/Profitcash/Add (WithdrawalsActivity) with
 * form user_id, bank_id, money, cashpwd: checks the user's payment password ("cashpwd" of the
 * "Users" record), the card and the balance ("money"), then lowers the balance, keeps the
 * application in "Profitcash" and logs it in "Money" (ctype 5). Answers ResultMessage; 401 without
 * a user's token.
 */
public final class ProfitcashApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private ProfitcashApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/Profitcash/Add", ProfitcashApi::add);
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Object cashpwd = user.get("cashpwd");
		if (cashpwd == null || String.valueOf(cashpwd).isEmpty()) {
			return Reply.resultMessage("Error", "请先设置支付密码", null);
		}
		if (!String.valueOf(cashpwd).equals(req.param("cashpwd"))) {
			return Reply.resultMessage("Error", "支付密码错误", null);
		}
		Map<String, Object> bank = UsersBankApi.own(req, user);
		if (bank == null) {
			return Reply.resultMessage("Error", "请选择银行卡", null);
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.param("money", "").trim());
		} catch (NumberFormatException e) {
			return Reply.resultMessage("Error", "提现金额不正确", null);
		}
		BigDecimal balance = BigDecimal.valueOf(Store.number(user.getOrDefault("money", 0)));
		if (amount.signum() <= 0) {
			return Reply.resultMessage("Error", "提现金额不正确", null);
		}
		if (amount.compareTo(balance) > 0) {
			return Reply.resultMessage("Error", "余额不足", null);
		}
		double left = balance.subtract(amount).doubleValue();
		user.put("money", left);
		String now = LocalDateTime.now().format(TIME);
		Store.add("Profitcash", Store.record("cash_id", Store.nextId("Profitcash", "cash_id"),
				"user_id", user.get("userId"), "bank_id", bank.get("bank_id"), "money", amount.doubleValue(),
				"status", 0L, "create_time", now));
		String cardno = String.valueOf(bank.get("bank_cardno"));
		Store.add("Money", Store.record("mlog_id", Store.nextId("Money", "mlog_id"),
				"user_id", user.get("userId"), "ctype", 5L, "import_money", 0.0,
				"explode_money", amount.doubleValue(), "money", left,
				"intro", "提现到" + bank.get("bank_name") + "(尾号" + cardno.substring(Math.max(0, cardno.length() - 4)) + ")",
				"create_time", now));
		return Reply.resultMessage("Success", "提现申请已提交", null);
	}
}
