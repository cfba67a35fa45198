package stubserver;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the shop servers' SMS codes, POST /api/Smsverify/SendVerifyCode?user_id=
 * (PaymentPwdActivity): issues a new 6-digit code to the token's user, kept in the "Smsverify"
 * records {user_id, mobile, code} (one per user) in place of a text message; ResultMessage. 401
 * without a user's token.
 */
public final class SmsverifyApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SmsverifyApi() {
	}

	static void register(Routes routes) {
		routes.post("/api/Smsverify/SendVerifyCode", SmsverifyApi::sendVerifyCode);
	}

	static Reply sendVerifyCode(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Store.delete("Smsverify", "user_id", user.get("userId"));
		Store.add("Smsverify", Store.record("user_id", user.get("userId"), "mobile", user.get("mobile"), "code", code));
		return Reply.resultMessage("Success", "验证码已发送", null);
	}
}
