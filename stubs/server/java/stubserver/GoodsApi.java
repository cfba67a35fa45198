package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods lists, GET /api/Goods/GetNavigateList (GoodsActivity): the
 * "Goods" records of a category, cateId (the goods of that category or of its children; 0 or none:
 * every category), only the is_best ones when is_best=1, and those whose goods_name holds keyword;
 * one page of them (page_index, page_size) as a bare array of Product. Needs a Bearer token (401
 * without one).
 */
public final class GoodsApi {

	private GoodsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Goods/GetNavigateList", GoodsApi::getNavigateList);
	}

	static Reply getNavigateList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		int cateId = req.intParam("cateId", 0);
		boolean best = req.intParam("is_best", 0) == 1;
		String keyword = req.param("keyword", "");
		List<Map<String, Object>> goods = Store.filter("Goods", product ->
				(cateId == 0 || inCategory(product.get("cate_id"), cateId))
						&& (!best || Boolean.TRUE.equals(product.get("is_best")))
						&& String.valueOf(product.get("goods_name")).contains(keyword));
		return Reply.json(Store.page(goods, req));
	}

	/** The goods' category is cateId or one of its children. */
	private static boolean inCategory(Object goodsCateId, int cateId) {
		if (Store.same(goodsCateId, cateId)) {
			return true;
		}
		Map<String, Object> category = Store.find("Category", "cate_id", goodsCateId);
		return category != null && Store.same(category.get("parent_id"), cateId);
	}
}
