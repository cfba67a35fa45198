package stubserver;

/**
 * Stand-in for the shop servers' distribution customers (DistrosActivity): GET
 * /api/Distro/GetList?UserId= with the user's Bearer token gives the "Distro" records {user_id,
 * shop_id, user_name, realname, mobile, create_time} of that shop as a bare array.
 */
public final class DistroApi {

	private DistroApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Distro/GetList", DistroApi::getList);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("Distro", "shop_id", req.param("UserId")));
	}
}
