package stubserver;

/**
 * Stand-in for the shop servers' general settings, GET /api/Generals/GetConfig (CategoryFragment,
 * SearchActivity): the "Generals" records as a bare array; the first one's catecacheexpired is how
 * many minutes the app keeps its categories. Needs a Bearer token (401 without one).
 */
public final class GeneralsApi {

	private GeneralsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Generals/GetConfig", GeneralsApi::getConfig);
	}

	static Reply getConfig(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.table("Generals"));
	}
}
