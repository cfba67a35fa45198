package stubserver;

/**
 * Stand-in for the shop servers' warehouses, GET /api/Store/GetList (EditGoodsActivity's park
 * warehouse picker): the "Store" records {store_id, store_name} as a bare array. A user's token;
 * 401 without one.
 */
public final class StoreApi {

	private StoreApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Store/GetList", StoreApi::getList);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.filter("Store", store -> true));
	}
}
