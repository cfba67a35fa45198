package stubserver;

/**
 * Stand-in for the shop servers' cart, GET /api/ShopCart/GetList (ShopCartFragment): the caller's
 * "ShopCart" records (cart_id, user_id, goods_id, nums, isOk: 1 selected, 0 not) as a bare array of
 * Cart. An order (NOrders/Add) takes its goods out of the cart. A user's Bearer token is needed
 * (401 otherwise).
 */
public final class ShopCartApi {

	private ShopCartApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/ShopCart/GetList", ShopCartApi::getList);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("ShopCart", "user_id", req.user().get("userId")));
	}
}
