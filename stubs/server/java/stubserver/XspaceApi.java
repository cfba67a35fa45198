package stubserver;

/**
 * Stand-in for the shop servers' picture posts ("晒图"), GET /api/Xspace/GetList
 * (DisplayPictureActivity): the "Xspace" records {xspace_id, mobile, content, voteCount,
 * modelphotoList: [{photoZoom}]} as a bare array, paged when page parameters come; any token
 * (401 without one).
 */
public final class XspaceApi {

	private XspaceApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Xspace/GetList", XspaceApi::getList);
	}

	static Reply getList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.page(Store.filter("Xspace", post -> true), req));
	}
}
