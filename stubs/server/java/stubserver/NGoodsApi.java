package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the shop servers' bargain goods and goods shares, /api/NGoods/... The "NGoods"
 * records are bargain goods (the fields of the app's Goods: goodsId, goodsName, salePrice,
 * floorPrice, amount, nums, activityId, activityType, kjDetailUrl, ...); a recorded share goes to
 * "GoodsShares" {share_id, goods_id, user_id, create_time}. Any known Bearer token will do for the
 * list; buying and sharing need a user's (401 otherwise).
 * <ul>
 * <li>GET GetNavigateList (pageIndex, pageSize, cate=12): ResultData whose data is GoodsData
 * {rows: a page of the bargain goods};</li>
 * <li>GET GetBargainBuyGoods (goodsId): ResultData whose data is that Goods, to be ordered at its
 * amount; success false when there is none;</li>
 * <li>POST SaveGoodsShare (goods_id): records the caller's share of a product; ResultMessage.</li>
 * </ul>
 */
public final class NGoodsApi {

	private static final String TABLE = "NGoods";

	private NGoodsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/NGoods/GetNavigateList", NGoodsApi::getNavigateList);
		routes.get("/api/NGoods/GetBargainBuyGoods", NGoodsApi::getBargainBuyGoods);
		routes.post("/api/NGoods/SaveGoodsShare", NGoodsApi::saveGoodsShare);
	}

	static Reply getNavigateList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.resultData(true, "", Store.record("rows", Store.page(Store.table(TABLE), req)));
	}

	static Reply getBargainBuyGoods(Req req) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> goods = Store.find(TABLE, "goodsId", req.param("goodsId"));
		if (goods == null) {
			return Reply.resultData(false, "该砍价商品不存在", null);
		}
		return Reply.resultData(true, "", goods);
	}

	static Reply saveGoodsShare(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		if (Store.find("Goods", "goods_id", req.param("goods_id")) == null) {
			return Reply.resultMessage("Error", "商品不存在", null);
		}
		Store.add("GoodsShares", Store.record("share_id", Store.nextId("GoodsShares", "share_id"),
				"goods_id", req.intParam("goods_id", 0), "user_id", user.get("userId"),
				"create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		return Reply.resultMessage("Success", "分享已记录", null);
	}
}
