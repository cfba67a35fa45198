package stubserver;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the shop servers' SMS codes, POST /api/Smsverify/SendVerifyCode?user_name&amp;appkey
 * &amp;timestamp&amp;sign&amp;smstype (LoginActivity, ResetPasswordActivity): for a known user, a new
 * six-digit code kept as a "Smsverify" record {verify_id, user_name, smstype, verifycode} (no SMS
 * leaves this machine; tests read the code from the store); ResultMessage, no token needed.
 */
public final class SmsverifyApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SmsverifyApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/Smsverify/SendVerifyCode", SmsverifyApi::sendVerifyCode);
	}

	static Reply sendVerifyCode(Req req) {
		String userName = req.param("user_name", "");
		if (Store.find("Users", "userName", userName) == null) {
			return Reply.resultMessage("Error", "用户不存在", null);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Store.add("Smsverify", Map.of("verify_id", Store.nextId("Smsverify", "verify_id"), "user_name", userName,
				"smstype", req.intParam("smstype", 0), "verifycode", code));
		return Reply.resultMessage("Success", "验证码已发送", null);
	}
}
