package stubserver;

/**
 * Stand-in for the shop servers' general settings: the "Generals" records as a bare array, whose
 * first one the app reads.
 * <ul>
 * <li>GET /api/Generals/GetConfig (CategoryFragment, SearchActivity): catecacheexpired, how many
 * minutes the app keeps its categories;</li>
 * <li>GET or POST /api/Generals/GetParams (OrderSubmitActivity, OrderPayActivity): the order
 * settings as ConfigParams (all text: defaultshippingcost, prepayscale, codcostscale,
 * prepayminday, prepaymaxday, beadscateid).</li>
 * </ul>
 * Needs a Bearer token (401 without one).
 */
public final class GeneralsApi {

	private GeneralsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Generals/GetConfig", GeneralsApi::generals);
		routes.any("/api/Generals/GetParams", GeneralsApi::generals);
	}

	static Reply generals(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.table("Generals"));
	}
}
