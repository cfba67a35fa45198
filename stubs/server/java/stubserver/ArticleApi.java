package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop servers' articles (the "Article" records: article_id, cate_id, ctitle,
 * intro, content HTML, author, create_time); no token needed:
 * GET /api/Article/GetList?cateId&pageIndex&pageSize — ArticleListActivity — as a bare {rows},
 * newest first;
 * GET /api/Article/GetArticleInfo?articleId — ArticleInfoActivity, ArticleInfoFragment — the bare
 * record, 404 when there is none.
 */
public final class ArticleApi {

	private ArticleApi() {
	}

	static void register(Routes routes) {
		routes.get("/api/Article/GetList", ArticleApi::getList);
		routes.get("/api/Article/GetArticleInfo", ArticleApi::getArticleInfo);
	}

	static Reply getList(Req req) {
		String cateId = req.param("cateId");
		List<Map<String, Object>> articles = new ArrayList<>(Store.filter("Article", article ->
				cateId == null || Store.same(article.get("cate_id"), cateId)));
		articles.sort(Comparator.comparing((Map<String, Object> article) -> String.valueOf(article.get("create_time"))).reversed());
		return Reply.json(Map.of("rows", Store.page(articles, req)));
	}

	static Reply getArticleInfo(Req req) {
		Map<String, Object> article = Store.find("Article", "article_id", req.param("articleId"));
		if (article == null) {
			return Reply.notFound(req.path);
		}
		return Reply.json(article);
	}
}
