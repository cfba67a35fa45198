package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' app versions, GET /api/Version/GetMaxEntity?ctype=N
 * (UpdateChecker): the "Version" record of that ctype with the highest verno, as a bare Version
 * object; when there is none, ResultMessage {type:"Error"}, whose non-empty type UpdateChecker
 * takes as "no update".
 */
public final class VersionApi {

	private VersionApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Version/GetMaxEntity", VersionApi::getMaxEntity);
	}

	static Reply getMaxEntity(Req req) {
		Map<String, Object> newest = null;
		for (Map<String, Object> version : Store.where("Version", "ctype", req.param("ctype"))) {
			if (newest == null || verno(version) > verno(newest)) {
				newest = version;
			}
		}
		if (newest == null) {
			return Reply.resultMessage("Error", "没有版本信息", null);
		}
		return Reply.json(newest);
	}

	private static double verno(Map<String, Object> version) {
		Double verno = Store.number(version.get("verno"));
		return verno == null ? -1 : verno;
	}
}
