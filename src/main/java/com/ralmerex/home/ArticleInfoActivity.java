/*
 * Shows one article in detail. onRetry checks the network, reads article_id from the Intent and
 * fetches the article with a bearer token; the reply fills the title, the time and a WebView with
 * the article's HTML. handleClick, called from createSuccessView, binds the views and configures
 * the WebView before any content arrives.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.ArticleInfo;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：文章详情
 */
public class ArticleInfoActivity extends BaseActivity2 {

	private TextView titleText;
	private TextView contentText;
	private TextView timeText;
	private WebView webView;
	private int articleId;
	
	private ArticleInfo articleInfo;
	
	@Override
	protected void initViews() {
		titleView.setText("商城公告");
		backButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected View createSuccessView() {
		View loadView = AppUtils.inflateLayout(R.layout.aty_article_info);
		
		handleClick(loadView);
		
		return loadView;
	}
	
	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}
	
	@Override
	protected void handleClick(View loadView) {
		titleText = (TextView) loadView.findViewById(R.id.tvCTitle);
		contentText = (TextView) loadView.findViewById(R.id.tvContent);
		timeText = (TextView) loadView.findViewById(R.id.tvTime);
		
		webView = (WebView) loadView.findViewById(R.id.webView);
		// 使WebView支持HTML5，让网页变得可用
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 设置字体大小250%
		webView.getSettings().setTextZoom(250);
		// 单列显示
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	@Override
	protected void onRetry() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// The id is read only after the network check passes; a missing extra sends articleId=0.
		articleId = getIntent().getIntExtra("article_id", 0);
		String sUrl = "?articleId=" + articleId;
		StringRequest request = new StringRequest("http://api.mall.example/api/Article/GetArticleInfo" + sUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				// The success page is shown first and is then replaced by the error page when the
				// body is empty or cannot be parsed.
				showSuccessPage();
				if (!TextUtils.isEmpty(string)) {
					AppUtils.logDebug(">>>"+string);
					articleInfo = ResponseParser.fromJson(string, ArticleInfo.class);
					if (articleInfo != null) {
						// Each field is set only when non-empty, so an empty title or time leaves
						// whatever the layout shows.
						if (!TextUtils.isEmpty(articleInfo.getCtitle())) {
							titleText.setText(articleInfo.getCtitle());
						}
						if (!TextUtils.isEmpty(articleInfo.getCreate_time())) {
							timeText.setText(articleInfo.getCreate_time());
						}
						if (!TextUtils.isEmpty(articleInfo.getContent())) {
							// The content is an HTML string rendered with no base URL and UTF-8
							// encoding.
							webView.loadDataWithBaseURL(null, articleInfo.getContent(), "text/html", "utf-8", null);
						}
					} else {
						showErrorPage();
					}
				} else {
					showErrorPage();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error page appears whatever the cause; a 401 additionally asks for a token
				// refresh or logout, then the data-failure toast shows, while an error with no
				// HTTP response shows the no-network toast.
				showErrorPage();
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						// 刷新令牌或重新登录
						TokenManager.refreshTokenLogout(context);
					}
					AppUtils.toastRes(R.string.data_fail);
				} else {
					AppUtils.toastRes(R.string.not_network);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The token is read each time the request builds its headers.
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
}
