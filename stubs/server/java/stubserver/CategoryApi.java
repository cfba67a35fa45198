package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' goods categories, from the flat "Category" records
 * {cate_id, parent_id (0 for a top category), cate_name, cate_desc, cpath, sort_order, is_show,
 * cate_image}, answered as the two-level tree ResponseParser.parseCategories reads: top categories
 * by sort_order, each with its children as an array, or the text "{}" when it has none.
 * <ul>
 * <li>GET /api/Category/GetList[?isShow=1]: the tree led by the "全部" (all) entry that every
 * caller drops; isShow=1 keeps only the shown categories.</li>
 * <li>GET /api/Category/GetACList: the tree of the shown categories, without that entry.</li>
 * </ul>
 * Any known Bearer token (a user's or the client's); 401 without one.
 */
public final class CategoryApi {

	private CategoryApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Category/GetList", CategoryApi::getList);
		routes.get("/api/Category/GetACList", CategoryApi::getACList);
	}

	static Reply getList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		List<Object> list = new ArrayList<>();
		list.add(node(Store.record("cate_id", 0, "parent_id", 0, "cate_name", "全部", "cate_desc", "", "cpath", "",
				"sort_order", 0, "is_show", true), "{}"));
		list.addAll(tree("1".equals(req.param("isShow"))));
		return Reply.json(list);
	}

	static Reply getACList(Req req) {
		if (req.token() == null) {
			return Reply.unauthorized();
		}
		return Reply.json(tree(true));
	}

	private static List<Map<String, Object>> tree(boolean shownOnly) {
		List<Map<String, Object>> tops = new ArrayList<>();
		for (Map<String, Object> top : children(0, shownOnly)) {
			List<Map<String, Object>> children = children(top.get("cate_id"), shownOnly);
			tops.add(node(top, children.isEmpty() ? "{}" : children));
		}
		return tops;
	}

	private static List<Map<String, Object>> children(Object parentId, boolean shownOnly) {
		List<Map<String, Object>> found = Store.filter("Category",
				c -> Store.same(c.get("parent_id"), parentId) && (!shownOnly || Boolean.TRUE.equals(c.get("is_show"))));
		found.sort(Comparator.comparingDouble(c -> Store.number(c.get("sort_order"))));
		return found;
	}

	private static Map<String, Object> node(Map<String, Object> category, Object children) {
		Map<String, Object> node = new LinkedHashMap<>(category);
		node.put("children", children);
		return node;
	}
}
