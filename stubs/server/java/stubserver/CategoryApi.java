package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods categories, GET /api/Category/GetList (CategoryFragment,
 * SearchActivity, HomeFragment): the "Category" records (flat, parent_id 0 for a parent) as the
 * two-level tree ResponseParser.parseCategories reads: a bare array of the parents by sort_order,
 * each with "children", the array of its children (with cate_image), or the text "{}" when it has
 * none. Needs a Bearer token (401 without one).
 */
public final class CategoryApi {

	private CategoryApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Category/GetList", CategoryApi::getList);
	}

	static Reply getList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		List<Map<String, Object>> tree = new ArrayList<>();
		for (Map<String, Object> parent : sorted(Store.where("Category", "parent_id", 0))) {
			Map<String, Object> node = new LinkedHashMap<>(parent);
			List<Map<String, Object>> children = sorted(Store.where("Category", "parent_id", parent.get("cate_id")));
			node.put("children", children.isEmpty() ? "{}" : children);
			tree.add(node);
		}
		return Reply.json(tree);
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> categories) {
		categories.sort(Comparator.comparingDouble(category -> {
			Double order = Store.number(category.get("sort_order"));
			return order == null ? 0 : order;
		}));
		return categories;
	}
}
