package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods categories, GET /api/Category/GetList (CouponActivity's
 * tabs, and the category screens): table "Category" {cate_id, parent_id (0: top level), cate_name,
 * cpath, cate_desc, sort_order, is_show, cate_image}, answered as the bare array of top-level
 * categories in sort_order, each with its "children" array, or the text "{}" when it has none.
 */
public final class CategoryApi {

	private CategoryApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Category/GetList", CategoryApi::getList);
	}

	static Reply getList(Req req) {
		List<Map<String, Object>> tree = new ArrayList<>();
		for (Map<String, Object> parent : sorted(0L)) {
			Map<String, Object> node = new LinkedHashMap<>(parent);
			List<Map<String, Object>> children = sorted(parent.get("cate_id"));
			node.put("children", children.isEmpty() ? "{}" : children);
			tree.add(node);
		}
		return Reply.json(tree);
	}

	private static List<Map<String, Object>> sorted(Object parentId) {
		List<Map<String, Object>> found = Store.where("Category", "parent_id", parentId);
		found.sort((a, b) -> Double.compare(Store.number(a.get("sort_order")), Store.number(b.get("sort_order"))));
		return found;
	}
}
