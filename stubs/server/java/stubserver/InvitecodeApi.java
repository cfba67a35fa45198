package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' invite codes, the "Invitecode" records {invite_id, user_id,
 * invite_code, addprice (rebate %), qrcode (the sign-up address the code's QR image holds)}, on
 * the token's user's own (401 without a user's token):
 * <ul>
 * <li>GET /api/Invitecode/GetList (InviteCodeAdminActivity): a bare array of InviteCode;</li>
 * <li>GET /api/Invitecode/GetEntity?invite_id= (InviteCodeEditActivity): a bare InviteCode, 404
 * when the user has none of that id;</li>
 * <li>POST /api/Invitecode/Add (addprice): a new code, made from the user and the record id;</li>
 * <li>POST /api/Invitecode/Edit (invite_id, addprice): its rebate.</li>
 * </ul>
 * The rebate must be a number from 0 to 100. The changes answer ResultMessage.
 */
public final class InvitecodeApi {

	private InvitecodeApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Invitecode/GetList", InvitecodeApi::getList);
		routes.get("/api/Invitecode/GetEntity", InvitecodeApi::getEntity);
		routes.post("/api/Invitecode/Add", InvitecodeApi::add);
		routes.post("/api/Invitecode/Edit", InvitecodeApi::edit);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("Invitecode", "user_id", req.user().get("userId")));
	}

	static Reply getEntity(Req req) {
		Map<String, Object> code = own(req);
		return code != null ? Reply.json(code) : req.user() == null ? Reply.unauthorized() : Reply.notFound(req.path);
	}

	static Reply add(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Double addprice = rebate(req);
		if (addprice == null) {
			return Reply.resultMessage("Error", "请输入0到100之间的返利", null);
		}
		long id = Store.nextId("Invitecode", "invite_id");
		String code = String.format("Y%d%04d", Store.number(user.get("userId")).longValue(), id);
		Store.add("Invitecode", Store.record("invite_id", id, "user_id", user.get("userId"), "invite_code", code,
				"addprice", addprice, "qrcode", "http://www.demo.example/Home/Register?incode=" + code));
		return Reply.resultMessage("Success", "邀请码已生成", null);
	}

	static Reply edit(Req req) {
		Map<String, Object> code = own(req);
		if (code == null) {
			return req.user() == null ? Reply.unauthorized() : Reply.resultMessage("Error", "邀请码不存在", null);
		}
		Double addprice = rebate(req);
		if (addprice == null) {
			return Reply.resultMessage("Error", "请输入0到100之间的返利", null);
		}
		code.put("addprice", addprice);
		return Reply.resultMessage("Success", "返利设置成功", null);
	}

	private static Double rebate(Req req) {
		Double addprice = Store.number(req.param("addprice"));
		return addprice == null || addprice < 0 || addprice > 100 ? null : addprice;
	}

	/** The token's user's code named by invite_id, or null. */
	private static Map<String, Object> own(Req req) {
		Map<String, Object> user = req.user();
		Map<String, Object> code = Store.find("Invitecode", "invite_id", req.param("invite_id"));
		return user == null || code == null || !Store.same(code.get("user_id"), user.get("userId")) ? null : code;
	}
}
