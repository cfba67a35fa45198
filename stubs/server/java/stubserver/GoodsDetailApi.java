package stubserver;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods reads of the goods detail and the catalogue screens. The
 * "Goods" records are products (the fields of the app's Product, with images, attrs and yhtzList);
 * "FlashSales" records are the flash-sale activities (activity_id, activity_name, activity_imgapp,
 * discount_start, end_time "yyyy-MM-dd HH:mm:ss"), whose goods carry their activity_id. Any known
 * Bearer token will do (401 otherwise).
 * <ul>
 * <li>GET GetNavigateList (goods on sale, cstate 2 or 3; page_size, page_index; cate=10 the group-buy goods (activity_Enum 2),
 * else the catalogue; cateId a category (cate_id or pcate_id, 0 for all), is_best=1, keyword in
 * the name): a bare array of Product;</li>
 * <li>GET GetActivityGoods (activity_id, page_size, page_index, sortfield=time, orderby asc/desc):
 * the activity as a bare FlashSale {activity_name, activity_imgapp, discount_start, over_time
 * "H:MM:SS" left, list: a page of its goods};</li>
 * <li>GET GetFlashSales: every flash sale under way, as a bare array of FlashSale;</li>
 * <li>GET GetFlashGoods: the goods of the flash sales under way, as a bare array of FlashGoods
 * {goods_id, goods_name, img_default, saleprice, mktprice}.</li>
 * </ul>
 * GetNavigateList covers the catalogue's parameters (GoodsActivity) too. GetEntity is GoodsApi's.
 */
public final class GoodsDetailApi {

	private static final String TABLE = "Goods";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private GoodsDetailApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Goods/GetNavigateList", GoodsDetailApi::getNavigateList);
		routes.get("/api/Goods/GetActivityGoods", GoodsDetailApi::getActivityGoods);
		routes.get("/api/Goods/GetFlashSales", GoodsDetailApi::getFlashSales);
		routes.get("/api/Goods/GetFlashGoods", GoodsDetailApi::getFlashGoods);
	}

	static Reply getNavigateList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		boolean groupBuy = "10".equals(req.param("cate"));
		int cateId = req.intParam("cateId", 0);
		boolean best = "1".equals(req.param("is_best"));
		String keyword = req.param("keyword", "").trim();
		List<Map<String, Object>> goods = Store.filter(TABLE, product -> (Store.same(product.get("cstate"), 2) || Store.same(product.get("cstate"), 3))
				&& (!groupBuy || Store.same(product.get("activity_Enum"), 2))
				&& (cateId == 0 || Store.same(product.get("cate_id"), cateId) || Store.same(product.get("pcate_id"), cateId))
				&& (!best || Boolean.TRUE.equals(product.get("is_best")))
				&& (keyword.isEmpty() || String.valueOf(product.get("goods_name")).contains(keyword)));
		return Reply.json(Store.page(goods, req));
	}

	static Reply getActivityGoods(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> sale = Store.find("FlashSales", "activity_id", req.param("activity_id"));
		if (sale == null) {
			sale = Store.record("activity_id", req.intParam("activity_id", 0));
		}
		List<Map<String, Object>> goods = Store.where(TABLE, "activity_id", sale.get("activity_id"));
		if ("time".equals(req.param("sortfield"))) {
			Comparator<Map<String, Object>> byTime = Comparator.comparing(product -> String.valueOf(product.get("create_time")));
			goods.sort("desc".equals(req.param("orderby")) ? byTime.reversed() : byTime);
		}
		return Reply.json(flashSale(sale, Store.page(goods, req)));
	}

	static Reply getFlashSales(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> sales = new ArrayList<>();
		for (Map<String, Object> sale : Store.filter("FlashSales", GoodsDetailApi::underWay)) {
			sales.add(flashSale(sale, Store.where(TABLE, "activity_id", sale.get("activity_id"))));
		}
		return Reply.json(sales);
	}

	static Reply getFlashGoods(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> goods = new ArrayList<>();
		for (Map<String, Object> sale : Store.filter("FlashSales", GoodsDetailApi::underWay)) {
			for (Map<String, Object> product : Store.where(TABLE, "activity_id", sale.get("activity_id"))) {
				goods.add(Store.record("goods_id", product.get("goods_id"), "goods_name", product.get("goods_name"),
						"img_default", product.get("img_default"), "saleprice", product.get("saleprice"),
						"mktprice", product.get("mktprice")));
			}
		}
		return Reply.json(goods);
	}

	private static Map<String, Object> flashSale(Map<String, Object> sale, List<Map<String, Object>> goods) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("activity_id", sale.get("activity_id"));
		body.put("activity_name", sale.get("activity_name"));
		body.put("activity_imgapp", sale.get("activity_imgapp"));
		body.put("discount_start", sale.get("discount_start"));
		body.put("over_time", overTime(sale));
		body.put("list", goods);
		return body;
	}

	private static boolean underWay(Map<String, Object> sale) {
		return left(sale).compareTo(Duration.ZERO) > 0;
	}

	private static Duration left(Map<String, Object> sale) {
		Object end = sale.get("end_time");
		if (end == null) {
			return Duration.ZERO;
		}
		Duration left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(String.valueOf(end), TIME));
		return left.isNegative() ? Duration.ZERO : left;
	}

	/** The time left as hours:minutes:seconds (the hours not wrapped into days). */
	private static String overTime(Map<String, Object> sale) {
		long seconds = left(sale).getSeconds();
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
