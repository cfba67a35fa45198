package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' catalogue list, GET /api/Goods/GetNavigateList (GoodsActivity):
 * the "Goods" records of a category, cateId (the goods' cate_id or their parent category pcate_id;
 * 0 or none: all), only the is_best ones when is_best=1, and those whose goods_name holds keyword;
 * one page of them (page_index, page_size) as a bare array of Product. Needs a Bearer token (401
 * without one). The goods area's GoodsDetailApi serves the same path with these same parameters
 * (and cate=10 for group buys): where both are merged, that one stays and this class goes.
 */
public final class GoodsNavigateApi {

	private GoodsNavigateApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Goods/GetNavigateList", GoodsNavigateApi::getNavigateList);
	}

	static Reply getNavigateList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		int cateId = req.intParam("cateId", 0);
		boolean best = "1".equals(req.param("is_best"));
		String keyword = req.param("keyword", "").trim();
		List<Map<String, Object>> goods = Store.filter("Goods", product ->
				(cateId == 0 || Store.same(product.get("cate_id"), cateId) || Store.same(product.get("pcate_id"), cateId))
						&& (!best || Boolean.TRUE.equals(product.get("is_best")))
						&& (keyword.isEmpty() || String.valueOf(product.get("goods_name")).contains(keyword)));
		return Reply.json(Store.page(goods, req));
	}
}
