package stubserver;

/**
 * Stand-in for the shop servers' address book, GET /api/UsersAddr/GetList (SubmitShipmentActivity):
 * the caller's "UsersAddr" records (addr_id, user_id, realname, mobile, province, city, area, addr,
 * zip, is_default) as a bare array of Address. A user's Bearer token is needed (401 otherwise).
 */
public final class UsersAddrApi {

	private UsersAddrApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/UsersAddr/GetList", UsersAddrApi::getList);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("UsersAddr", "user_id", req.user().get("userId")));
	}
}
