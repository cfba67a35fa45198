/*
 * Shows a web page in a WebView. initData loads the URL from the "urlStr" extra, or a fixed home
 * page when that extra is missing or empty, and turns on JavaScript, DOM storage and zoom.
 * onInitFinished then adds the clients that keep links inside the view, copy the page title into
 * the title bar and drive the progress bar. It also adds a key listener that sends the back key to
 * the web history. These steps use the webView field, so initData must have run first.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 店铺预览
 */
public class StorePreviewActivity extends BaseFragmentActivity{

	private WebView webView;
	private ProgressBar progressBar;
	private String url;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_store_preview);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.url = getIntent().getStringExtra("urlStr");
		if(TextUtils.isEmpty(url)){
			webView.loadUrl("http://www.shopapp.example/");
		}else{
			webView.loadUrl(url);
		}
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setDownloadListener(new DownloadHandler());
	}
	
	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved here; the URL is handed to whichever app handles ACTION_VIEW
			// for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}


	@Override
	protected void onInitFinished() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// A page without a title gives null, which is shown as an empty title.
				if(title == null){
					title = "";
				}
				titleView.setText(title);
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
				AppUtils.logDebug("newProgress>>>"+newProgress);
				// Every update makes the bar visible again, so it is hidden only once a load
				// reaches 100.
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        //点击回退按钮
		        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
		            // Returning false when no history is left lets the activity handle back and
		            // close.
		            if(webView.canGoBack()){
		            	webView.goBack();
		                return true;
		            }
		        }
		        return false;
			}
		});
	}

}
