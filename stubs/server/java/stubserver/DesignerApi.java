package stubserver;

import java.util.Map;

/**
 * Stand-in for the shop servers' designers (the "Designer" records: designer_id, name, avatar,
 * phone), GET /api/Designer/GetList?pageIndex&pageSize (DesignerLoader): one page as a bare
 * array; 401 without a token.
 */
public final class DesignerApi {

	private DesignerApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Designer/GetList", DesignerApi::getList);
	}

	static Reply getList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.page(Store.filter("Designer", designer -> true), req));
	}
}
