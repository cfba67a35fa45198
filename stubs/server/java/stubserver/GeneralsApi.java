package stubserver;

/**
 * Stand-in for the shop servers' settings, GET or POST /api/Generals/GetParams
 * (OrderSubmitActivity, OrderPayActivity): the "Generals" records as a bare array of ConfigParams
 * (all text: defaultshippingcost, prepayscale, codcostscale, prepayminday, prepaymaxday,
 * beadscateid); the app uses the first. Any known Bearer token will do (401 otherwise).
 */
public final class GeneralsApi {

	private GeneralsApi() {
	}

	static void register(Routes routes) {
		routes.any("/api/Generals/GetParams", GeneralsApi::getParams);
	}

	static Reply getParams(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.table("Generals"));
	}
}
