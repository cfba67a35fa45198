/*
 * Fetches one article, chosen by the article_id intent extra, with a blocking HTTP GET and renders
 * its HTML content both as styled text and in a WebView. createLoader maps the callback's outcome
 * to a LoadState through pageIndex (5 success, 4 empty, anything else error); createSuccessView
 * reads the article the success callback stored, so it relies on createLoader having returned
 * SUCCESS first.
 */
package com.ralmerex.home;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmerex.model.ArticleInfo;
import com.ralmerex.myview.LoadPageView.LoadState;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.example.online.LoadPageFragment;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 类描述：文章详情<br>
 */
public class ArticleInfoFragment extends LoadPageFragment {

	private int articleId;
	private ArticleInfo article;
	private TextView contentText;
	private WebView webView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoading();
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(com.example.online.R.layout.fragment_article_info);
		contentText = (TextView) view.findViewById(com.example.online.R.id.tvContent);
		// Concatenating with an empty string means a null content is shown as the text "null"
		// rather than passed to fromHtml as null.
		contentText.setText(Html.fromHtml("" + article.getContent()));// 解析html

		webView = (WebView) view.findViewById(com.example.online.R.id.webView);
		webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", null);// 解析html
		return view;
	}

	@Override
	protected LoadState createLoader() {
		// 检查网络是否可用
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toast("网络异常，请检查设置");
			return LoadState.ERROR;
		}
		articleId = getActivity().getIntent().getIntExtra("article_id", 0);

		AjaxParams params = new AjaxParams();
		params.put("articleId", "" + articleId);

		AppUtils.logDebug(">>>" + params.toString());
		FinalHttp fHttp = new FinalHttp();
		// getSync runs the request on the calling thread, so the callbacks have set pageIndex by
		// the time the checks below read it.
		fHttp.getSync("http://api.shop.example/api/Article/GetArticleInfo", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(int errorNo, Object strMsg) {
				AppUtils.toast("网络异常，请检查设置");
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				pageIndex = 5;
				if (t != null) {
					AppUtils.logDebug("返回结果：" + t.toString());
					article = ResponseParser.parseArticleInfo(t.toString());
				} else {
					pageIndex = 4;
					AppUtils.toast("数据不存在！");
				}
			}
		});

		// onFailure leaves pageIndex untouched, so a failed request yields ERROR only if pageIndex
		// did not already hold 4 or 5.
		if (pageIndex == 5) {
			return LoadState.SUCCESS;
		} else if (pageIndex == 4) {
			return LoadState.EMPTY;
		} else {
			return LoadState.ERROR;
		}

	}

}
