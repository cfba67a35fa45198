package stubserver;

/**
 * Stand-in for the shop servers' start-page data, GET /api/Index/AdList (WelcomeActivity): the
 * "Index" records (the splash ads {adContent: image url, tarGet, targetType}) as ResultData whose
 * data is the list; no token needed.
 */
public final class IndexApi {

	private IndexApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Index/AdList", IndexApi::adList);
	}

	static Reply adList(Req req) {
		return Reply.resultData(true, "", Store.filter("Index", ad -> true));
	}
}
