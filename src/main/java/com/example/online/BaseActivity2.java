package com.example.online;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;

/**
 * Base of the screens that load their page themselves. onRetry() runs at the start and when the
 * error page is tapped; the subclass then picks the page: the content (hideLoadPage,
 * showSuccessPage, dismissLoading), the empty view (showEmptyPage) or the error
 * view (showErrorPage). layoutMode tells which is shown: 3 error, 4 empty, 5 content.
 */
public abstract class BaseActivity2 extends Activity {

	protected Context context;
	protected int layoutMode;

	protected View rootLayout;
	protected TextView titleView;
	protected ImageButton backButton;
	protected Button saveButton;
	protected Button addButton;
	protected Button searchButton;
	protected EditText searchEdit;
	protected Button shopButton;
	protected Button rightButton;

	private FrameLayout pageLayout;
	private View loadingView;
	private View errorView;
	private View emptyView;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.base_activity2);
		rootLayout = findViewById(R.id.rootLayout);
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		saveButton = (Button) findViewById(R.id.btnSave);
		addButton = (Button) findViewById(R.id.ibAdd);
		searchButton = (Button) findViewById(R.id.btnSearch);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		shopButton = (Button) findViewById(R.id.ibShop);
		rightButton = (Button) findViewById(R.id.btnRight);
		pageLayout = (FrameLayout) findViewById(R.id.flPage);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		loadingView = addPage(AppUtils.inflateLayout(R.layout.loadpage_loading));
		errorView = addPage(AppUtils.inflateLayout(R.layout.loadpage_error));
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
		showPage(loadingView);
		onRetry();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private View addPage(View page) {
		pageLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	private void showPage(View page) {
		for (int i = 0; i < pageLayout.getChildCount(); i++) {
			View child = pageLayout.getChildAt(i);
			child.setVisibility(child == page ? View.VISIBLE : View.GONE);
		}
	}

	private void showContent() {
		if (contentView == null) {
			contentView = addPage(createSuccessView());
		}
		layoutMode = 5;
		showPage(contentView);
	}

	protected void hideLoadPage() {
		showContent();
	}

	protected void showSuccessPage() {
		showContent();
	}

	protected void dismissLoading() {
		showContent();
	}

	protected void showEmptyPage() {
		if (emptyView == null) {
			emptyView = addPage(createEmptyView());
		}
		layoutMode = 4;
		showPage(emptyView);
	}

	protected void showErrorPage() {
		layoutMode = 3;
		showPage(errorView);
	}

	protected abstract void initViews();

	/**
	 * The content view, built the first time the content is shown.
	 */
	protected abstract View createSuccessView();

	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	protected void handleClick(View view) {
	}

	/**
	 * Loads the page; runs at the start and when the error page is tapped.
	 */
	protected abstract void onRetry();
}
