package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop servers' goods management (the seller's goods lists, GoodsSearchActivity,
 * EditGoodsActivity, UploadTask). Records: "Goods" (as the app's Product names its fields: goods_id,
 * user_id, goods_name, goods_sn, barcode, cate_id, cate_name, pcate_id, cprice, saleprice (the same
 * price: the seller's lists read cprice, the goods detail and the catalogue saleprice), store_num, unit,
 * weight, cstate, is_reserved, store_area, store_id, StorePlace, img_default, show_spec, intro,
 * images [{gimage_id, goods_id, ctype, small_pic, big_pic, original_pic, img_name}],
 * attrs [{attr_id, attr_name, attrval_id, input_value}]); "Attrs" (a category's attributes
 * {attr_id, cate_id, attr_name, input_type, attrValues [{attrval_id, attr_value}]}); "Files" (the
 * uploaded pictures {file_name, user_id, url}). cstate: 1 warehouse, 2 on sale under review,
 * 3 on sale, 4 sold.
 * <ul>
 * <li>GET GetShares (cstate 2, 3), GetStores (1), GetOffs (4), GetAffiliates (kept in the park,
 * store_area 1), ReservedList (is_reserved, every seller's): bare arrays of goods, newest first,
 * filtered by the parameters sent (user_id, cate_id other than 0 as the category or its parent,
 * store_area, goods_name matching name, barcode or goods_sn) and paged (page_index, page_size).</li>
 * <li>POST UpdateCstate?goods_id&amp;ctype: ctype 1 puts the seller's goods on sale (cstate 2; it
 * needs stock), 0 into the warehouse (cstate 1). POST Delete?user_id&amp;goods_id removes them.
 * Both answer ResultMessage; "Error" for goods that are not the seller's (or gone) or reserved.</li>
 * <li>GET GetEntity?goods_id: the goods as a bare object, null when there are none.
 * GET GetAttr?cate_id: the category's attributes.</li>
 * <li>POST VerifyGoods (the goods as JSON): ResultMessage, "Error" for a category that does not
 * exist or a barcode that another of the seller's goods has. POST PostFile (multipart): keeps the
 * names of the uploaded files. POST NewSave (the goods as JSON, goods_id 0 for new ones): stores
 * them; a picture with gimage_id 0 must have been uploaded under its file_type name.</li>
 * </ul>
 * A user's Bearer token; 401 without one.
 */
public final class GoodsApi {

	private static final String IMAGE_URL = "http://imgcdn.mall.example/upload/";
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

	private GoodsApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Goods/GetShares", req -> list(req, g -> cstate(g) == 2 || cstate(g) == 3));
		routes.get("/api/Goods/GetStores", req -> list(req, g -> cstate(g) == 1));
		routes.get("/api/Goods/GetOffs", req -> list(req, g -> cstate(g) == 4));
		routes.get("/api/Goods/GetAffiliates", req -> list(req, g -> Store.same(g.get("store_area"), 1)));
		routes.get("/api/Goods/ReservedList", req -> list(req, g -> Boolean.TRUE.equals(g.get("is_reserved"))));
		routes.post("/api/Goods/UpdateCstate", GoodsApi::updateCstate);
		routes.post("/api/Goods/Delete", GoodsApi::delete);
		routes.get("/api/Goods/GetEntity", GoodsApi::getEntity);
		routes.get("/api/Goods/GetAttr", GoodsApi::getAttr);
		routes.post("/api/Goods/VerifyGoods", GoodsApi::verifyGoods);
		routes.post("/api/Goods/PostFile", GoodsApi::postFile);
		routes.post("/api/Goods/NewSave", GoodsApi::newSave);
	}

	static Reply list(Req req, Predicate<Map<String, Object>> kind) {
		if (req.user() == null) {
			return Reply.unauthorized();
		}
		String userId = req.param("user_id");
		int cateId = req.intParam("cate_id", 0);
		String storeArea = req.param("store_area");
		String keyword = req.param("goods_name", "");
		List<Map<String, Object>> goods = Store.filter("Goods", g -> kind.test(g)
				&& (userId == null || Store.same(g.get("user_id"), userId))
				&& (cateId == 0 || Store.same(g.get("cate_id"), cateId) || Store.same(g.get("pcate_id"), cateId))
				&& (storeArea == null || Store.same(g.get("store_area"), storeArea))
				&& (keyword.isEmpty() || contains(g, "goods_name", keyword) || contains(g, "barcode", keyword)
						|| contains(g, "goods_sn", keyword)));
		goods.sort(Comparator.comparingDouble((Map<String, Object> g) -> Store.number(g.get("goods_id"))).reversed());
		return Reply.json(Store.page(goods, req));
	}

	static Reply updateCstate(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> goods = own(user, req.param("goods_id"));
		if (goods == null) {
			return Reply.resultMessage("Error", "商品不存在或已删除", null);
		}
		if (Boolean.TRUE.equals(goods.get("is_reserved"))) {
			return Reply.resultMessage("Error", "商品处在待定状态下，无法操作", null);
		}
		if (req.intParam("ctype", -1) == 1) {
			if (Store.number(goods.get("store_num")) <= 0) {
				return Reply.resultMessage("Error", "商品库存不足，不能上架", null);
			}
			goods.put("cstate", 2L);
		} else if (req.intParam("ctype", -1) == 0) {
			goods.put("cstate", 1L);
		} else {
			return Reply.resultMessage("Error", "操作类型错误", null);
		}
		return Reply.resultMessage("Success", "操作成功", null);
	}

	static Reply delete(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		Map<String, Object> goods = own(user, req.param("goods_id"));
		if (goods == null || !Store.same(user.get("userId"), req.param("user_id"))) {
			return Reply.resultMessage("Error", "商品不存在或已删除", null);
		}
		if (Boolean.TRUE.equals(goods.get("is_reserved"))) {
			return Reply.resultMessage("Error", "商品处在待定状态下，无法删除", null);
		}
		Store.delete("Goods", "goods_id", goods.get("goods_id"));
		return Reply.resultMessage("Success", "删除成功", null);
	}

	static Reply getEntity(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.find("Goods", "goods_id", req.param("goods_id")));
	}

	static Reply getAttr(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(Store.where("Attrs", "cate_id", req.param("cate_id")));
	}

	static Reply verifyGoods(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String refusal = refusal(user, req);
		if (refusal != null) {
			return Reply.resultMessage("Error", refusal, null);
		}
		return Reply.resultMessage("Success", "验证通过", null);
	}

	static Reply postFile(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		List<String> names = new ArrayList<>();
		Matcher matcher = FILE_NAME.matcher(req.body());
		while (matcher.find()) {
			String name = matcher.group(1);
			Store.delete("Files", "file_name", name);
			Store.add("Files", Store.record("file_name", name, "user_id", user.get("userId"), "url", IMAGE_URL + name));
			names.add(name);
		}
		if (names.isEmpty()) {
			return Reply.resultMessage("Error", "没有上传的图片", null);
		}
		return Reply.resultMessage("Success", "上传成功", names);
	}

	static Reply newSave(Req req) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Reply.unauthorized();
		}
		String refusal = refusal(user, req);
		if (refusal != null) {
			return Reply.resultMessage("Error", refusal, null);
		}
		Map<String, Object> body = Store.GSON.fromJson(req.body(), new TypeToken<Map<String, Object>>() {
		}.getType());
		long goodsId = Store.number(body.get("goods_id")).longValue();
		Map<String, Object> old = goodsId == 0 ? null : own(user, goodsId);
		if (goodsId != 0 && old == null) {
			return Reply.resultMessage("Error", "商品不存在或已删除", null);
		}
		if (old == null) {
			goodsId = Store.nextId("Goods", "goods_id");
		}
		List<Map<String, Object>> images = new ArrayList<>();
		for (Map<String, Object> given : maps(body.get("images"))) {
			Map<String, Object> image = null;
			if (old != null && Store.number(given.get("gimage_id")) != 0) {
				for (Map<String, Object> kept : maps(old.get("images"))) {
					if (Store.same(kept.get("gimage_id"), given.get("gimage_id"))) {
						image = new LinkedHashMap<>(kept);
					}
				}
			} else {
				Map<String, Object> file = Store.find("Files", "file_name", given.get("file_type"));
				if (file != null && Store.same(file.get("user_id"), user.get("userId"))) {
					image = Store.record("gimage_id", nextImageId(images), "goods_id", goodsId, "small_pic", file.get("url"),
							"big_pic", file.get("url"), "original_pic", file.get("url"), "img_name", file.get("file_name"));
				}
			}
			if (image == null) {
				return Reply.resultMessage("Error", "图片未上传：" + given.get("file_type"), null);
			}
			image.put("ctype", given.get("ctype"));
			images.add(image);
		}
		List<Map<String, Object>> attrs = new ArrayList<>();
		for (Map<String, Object> given : maps(body.get("attrs"))) {
			attrs.add(Store.record("attr_id", given.get("attr_id"), "attr_name", given.get("attr_name"),
					"attrval_id", Req.toInt(String.valueOf(given.get("attrval_id")), 0), "input_value", given.get("input_value")));
		}
		Map<String, Object> category = Store.find("Category", "cate_id", body.get("cate_id"));
		Map<String, Object> goods = old != null ? old : Store.add("Goods", Store.record("goods_id", goodsId,
				"user_id", user.get("userId"), "goods_sn", String.format("SP%06d", goodsId), "is_reserved", false,
				"store_area", 0L, "store_id", 0L, "show_spec", ""));
		for (String field : new String[] {"goods_name", "intro", "barcode", "cprice", "store_num", "unit", "weight",
				"cstate", "cate_id"}) {
			goods.put(field, body.get(field));
		}
		goods.put("saleprice", body.get("cprice"));
		goods.put("cate_name", category.get("cate_name"));
		goods.put("pcate_id", category.get("parent_id"));
		if (body.containsKey("store_area")) {
			goods.put("store_area", body.get("store_area"));
			goods.put("store_id", body.getOrDefault("store_id", 0L));
			goods.put("StorePlace", body.get("store_place"));
		}
		goods.put("images", images);
		goods.put("img_default", images.isEmpty() ? "" : images.get(0).get("small_pic"));
		goods.put("attrs", attrs);
		return Reply.resultMessage("Success", "保存成功", null);
	}

	/** Why the goods in the request can't be saved, or null when they can. */
	private static String refusal(Map<String, Object> user, Req req) {
		if (Store.find("Category", "cate_id", req.param("cate_id")) == null || req.intParam("cate_id", 0) == 0) {
			return "请选择商品分类";
		}
		String barcode = req.param("barcode", "");
		String goodsId = req.param("goods_id", "0");
		if (!barcode.isEmpty() && !Store.filter("Goods", g -> Store.same(g.get("user_id"), user.get("userId"))
				&& barcode.equals(g.get("barcode")) && !Store.same(g.get("goods_id"), goodsId)).isEmpty()) {
			return "该条形码已存在";
		}
		return null;
	}

	/** The seller's goods with that id, or null. */
	private static Map<String, Object> own(Map<String, Object> user, Object goodsId) {
		Map<String, Object> goods = Store.find("Goods", "goods_id", goodsId);
		return goods != null && Store.same(goods.get("user_id"), user.get("userId")) ? goods : null;
	}

	private static long nextImageId(List<Map<String, Object>> adding) {
		long max = 0;
		List<Map<String, Object>> all = new ArrayList<>(adding);
		for (Map<String, Object> goods : Store.table("Goods")) {
			all.addAll(maps(goods.get("images")));
		}
		for (Map<String, Object> image : all) {
			max = Math.max(max, Store.number(image.get("gimage_id")).longValue());
		}
		return max + 1;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object list) {
		return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<>();
	}

	private static double cstate(Map<String, Object> goods) {
		Double cstate = Store.number(goods.get("cstate"));
		return cstate == null ? -1 : cstate;
	}

	private static boolean contains(Map<String, Object> goods, String field, String keyword) {
		Object value = goods.get(field);
		return value != null && String.valueOf(value).contains(keyword);
	}
}
