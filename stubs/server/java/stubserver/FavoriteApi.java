package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' favourites, the "Favorite" records {user_id, goods_id,
 * goods_name, img_default, product_id, product_sn}, on the token's user's own (401 without a
 * user's token):
 * <ul>
 * <li>GET /api/Favorite/GetList?page_index=&amp;page_size= (CollectionActivity): one page, a bare
 * array of Collection;</li>
 * <li>POST /api/Favorite/Delete?product_id=: ResultMessage.</li>
 * </ul>
 */
public final class FavoriteApi {

	private FavoriteApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Favorite/GetList", FavoriteApi::getList);
		routes.post("/api/Favorite/Delete", FavoriteApi::delete);
	}

	static Reply getList(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.page(Store.where("Favorite", "user_id", req.user().get("userId")), req));
	}

	static Reply delete(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> mine = Store.filter("Favorite", favourite -> Store.same(favourite.get("user_id"),
				user.get("userId")) && Store.same(favourite.get("product_id"), req.param("product_id")));
		if (mine.isEmpty()) {
			return Reply.resultMessage("Error", "收藏不存在", null);
		}
		Store.table("Favorite").removeAll(mine);
		return Reply.resultMessage("Success", "已取消收藏", null);
	}
}
