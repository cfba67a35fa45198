/*
 * Shows a paged list of notices for one category, with pull-to-refresh and load-more. requestMode
 * tells the shared response handler which loading indicator to stop and whether the rows replace
 * or extend articleList; pageIndex and lastPageIndex track paging so a failed request can roll
 * back. The first load comes from onRetry with requestMode still at its default 0, which switches
 * between the success and error pages. Tapping a row opens the article detail screen with that
 * row's id.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.AppUtils;
import com.ralmerex.home.adapter.ArticleAdapter;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Articles;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：文章列表
 */
public class ArticleListActivity extends BaseActivity2 implements OnRefreshListener, OnLoadListener {
	
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private ArticleAdapter articleAdapter;
	
	/**
	 * 0 means the first load; refreshFlag and loadMoreFlag are negative so they never clash with
	 * that default.
	 */
	private int requestMode;
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * The page to fall back to when a refresh or load-more fails or returns nothing.
	 */
	private int lastPageIndex = 1;
	private final int refreshFlag = -1;
	private final int loadMoreFlag = -2;
	private final int cateId = 1250;
	
	/**
	 * Shared by the adapter and the click listener; a refresh replaces it and a load-more appends
	 * to it.
	 */
	private List<ArticleInfo> articleList;
	
	@Override
	protected void initViews() {
		titleView.setText("商城公告");
		backButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected View createSuccessView() {
		View loadView = AppUtils.inflateLayout(R.layout.aty_article);
		
		handleClick(loadView);
		
		return loadView;
	}
	
	@Override
	protected void handleClick(View loadView) {
		refreshLayout = (PullToRefreshLayout) loadView
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		
		listView = (PullableListView) loadView.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		
		// A full page suggests more may exist, e.g. 15 rows with pageSize 15 gives true, 9 rows
		// gives false.
		if ((articleList != null) && (articleList.size() >= pageSize)) {
			listView.setHasMoreData(true);
		} else {
			listView.setHasMoreData(false);
		}
		
		articleAdapter = new ArticleAdapter(context);
		articleAdapter.setData(this.articleList);
		listView.setAdapter(articleAdapter);
		listView.setOnItemClickListener(this.itemClickListener);
		
	}
	
	@Override
	protected void onRetry() {
		// The loading page is hidden before the network check, so offline the screen goes straight
		// to the error page.
		hideLoadPage();
		
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		
		ensureLoadPage();
	}
	
	private void ensureLoadPage() {
		// Each caller passes through this check again before the request is built.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		String sUrl = "?cateId=" + cateId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
		StringRequest request = new StringRequest("http://api.mall.example/api/Article/GetList" + sUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				// The indicator matching the current mode is stopped before the body is parsed.
				if (requestMode == refreshFlag) {
					// 0：刷新成功
					refreshLayout.refreshFinish(0);
				} else if (requestMode == loadMoreFlag) {
					listView.finishLoading();
				} else {
					showSuccessPage();
				}
				
				if (!TextUtils.isEmpty(string)) {
					AppUtils.logDebug(">>>"+string);
					if (requestMode == loadMoreFlag) {
						
						Articles articlesPage = ResponseParser.fromJson(string, Articles.class);
						List<ArticleInfo> articleLoadList = articlesPage.getRows();
						// An empty page ends loading and restores the previous index, e.g. asking
						// for page 3 and getting nothing puts pageIndex back to 2.
						if ((articleLoadList == null) || (articleLoadList.size() == 0)) {
							listView.setHasMoreData(false);
							pageIndex = lastPageIndex;
						} else {
							articleList.addAll(articleLoadList);
							// A full page keeps load-more enabled; a short page toasts that
							// everything is loaded and disables it.
							if (articleLoadList.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								AppUtils.toast("已加载完全部信息");
								listView.setHasMoreData(false);
							}
							articleAdapter.setData(articleList);
						}
					} else { //刷新数据
						Articles articlesPage = ResponseParser.fromJson(string, Articles.class);
						// A refresh or first load replaces the whole list, and no rows shows the
						// empty page.
						articleList = articlesPage.getRows();
						if ((articleList == null) || (articleList.size() == 0)) {
							showEmptyPage();
						} else {
							if (articleList.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								listView.setHasMoreData(false);
							}
							
							AppUtils.logDebug("返回："+articleList.size());
							articleAdapter.setData(articleList);
						}
					}
				} else {
					AppUtils.toast("数据异常，获取信息失败！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure rolls the index back, e.g. a refresh from page 3 set pageIndex to
				// 1, and failing restores 3.
				pageIndex = lastPageIndex;
				if (requestMode == refreshFlag) {
					// 1：刷新失败
					refreshLayout.refreshFinish(1);
				} else if (requestMode == loadMoreFlag) {
					listView.finishLoading();
				} else {
					showErrorPage();
				}
				if (error != null && error.networkResponse != null) {
					// A 401 only asks for a token refresh or logout, with no data-failure toast.
					if (error.networkResponse.statusCode == 401) {
						// 刷新令牌或重新登录
						TokenManager.refreshTokenLogout(context);
					} else {
						AppUtils.toastRes(R.string.data_fail);
					}
				} else {
					AppUtils.toastRes(R.string.not_network);
				}
			}
		}
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
	
	@Override
	protected View createEmptyView() {
		View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView textView = (TextView) emptyView.findViewById(R.id.tvEmpty);
		textView.setText("暂无消息~");

		return emptyView;
	}

	@Override
	public void onLoadMore(PullableListView pullableView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			listView.finishLoading();
			return;
		}
		
		// The current page is saved before advancing so the error and empty paths can restore it.
		this.lastPageIndex = this.pageIndex;
		this.pageIndex += 1;
		this.requestMode = loadMoreFlag;
		
		ensureLoadPage();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullLayout.refreshFinish(1);
			return;
		}
		
		// A refresh restarts at page 1 but remembers the old page in case the request fails.
		this.lastPageIndex = this.pageIndex;
		this.pageIndex = 1;
		this.requestMode = refreshFlag;
		
		ensureLoadPage();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context, ArticleInfoActivity.class);
			// The row position indexes articleList directly, so the adapter must show rows in the
			// same order as this list.
			intent.putExtra("article_id", articleList.get(position).getArticle_id());
			startActivity(intent);
		}
	};
}
