package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' coupon centre (CouponCenterFragment): the coupons on offer,
 * table "Acoupon" {couponId, couponName, price, fullAmount, fullAmountDesc, startDate, endDate,
 * cateId (0: every category)}, and who claimed which, table "AcouponRecord" {recordId, couponId,
 * user_id, couponSn, create_time}.
 * GET GetCateAcouponList?pageIndex&pageSize&cateId: ResultData whose data is {rows:[CouponModel]},
 * receiveState 1 for a coupon the token's user has claimed.
 * POST ReceiveAcoupon?couponId=: ResultData {success, type, message}: type "Login" for a client
 * token, "Error" for an unknown or already claimed coupon, "Success" once claimed.
 * Both need a token (401).
 */
public final class AcouponApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private AcouponApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Acoupon/GetCateAcouponList", AcouponApi::getCateAcouponList);
		routes.post("/api/Acoupon/ReceiveAcoupon", AcouponApi::receiveAcoupon);
	}

	static Reply getCateAcouponList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> user = req.user();
		String cateId = req.param("cateId");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> coupon : Store.filter("Acoupon",
				coupon -> Store.same(coupon.get("cateId"), 0L) || Store.same(coupon.get("cateId"), cateId))) {
			Map<String, Object> row = new LinkedHashMap<>(coupon);
			row.put("receiveState", user != null && claimed(coupon.get("couponId"), user) ? 1L : 0L);
			rows.add(row);
		}
		return Reply.resultData(true, "", Map.of("rows", Store.page(rows, req)));
	}

	static Reply receiveAcoupon(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> user = req.user();
		if (user == null) {
			return answer(false, "Login", "请先登录");
		}
		Map<String, Object> coupon = Store.find("Acoupon", "couponId", req.param("couponId"));
		if (coupon == null) {
			return answer(false, "Error", "优惠券不存在");
		}
		if (claimed(coupon.get("couponId"), user)) {
			return answer(false, "Error", "您已领取过该优惠券");
		}
		long recordId = Store.nextId("AcouponRecord", "recordId");
		Store.add("AcouponRecord", Store.record("recordId", recordId, "couponId", coupon.get("couponId"),
				"user_id", user.get("userId"), "couponSn", String.format("CP%08d", recordId),
				"create_time", LocalDateTime.now().format(TIME)));
		return answer(true, "Success", "领取成功");
	}

	private static boolean claimed(Object couponId, Map<String, Object> user) {
		return !Store.filter("AcouponRecord", record -> Store.same(record.get("couponId"), couponId)
				&& Store.same(record.get("user_id"), user.get("userId"))).isEmpty();
	}

	private static Reply answer(boolean success, String type, String message) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("success", success);
		body.put("type", type);
		body.put("message", message);
		body.put("data", null);
		return Reply.json(body);
	}
}
