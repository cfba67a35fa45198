package com.ralmerex.myview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmerex.util.AppUtils;

/**
 * The page of a lazily loaded fragment. Its fragments load by themselves and then pick the page:
 * showLoading() shows the loading view while a request runs, showContent() shows the loaded
 * content (built on first use), showEmpty() the empty view and showError() the error view.
 */
public abstract class LazyLoadView extends FrameLayout {

	private View loadingView;
	private View errorView;
	private View emptyView;
	private View successView;
	private final int emptyLayout;

	public LazyLoadView(Context context, int loadingLayout, int errorLayout, int emptyLayout) {
		super(context);
		this.emptyLayout = emptyLayout;
		loadingView = AppUtils.inflateLayout(loadingLayout);
		errorView = AppUtils.inflateLayout(errorLayout);
		addView(loadingView);
		addView(errorView);
		showLoading();
	}

	public void showLoading() {
		showOnly(loadingView);
	}

	public void showContent() {
		if (successView == null) {
			successView = createSuccessView();
			addView(successView);
		}
		showOnly(successView);
	}

	public void showEmpty() {
		if (emptyView == null) {
			emptyView = createEmptyView();
			addView(emptyView);
		}
		showOnly(emptyView);
	}

	public void showError() {
		showOnly(errorView);
	}

	private void showOnly(View shown) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(child == shown ? View.VISIBLE : View.GONE);
		}
	}

	protected abstract View createSuccessView();

	public View createEmptyView() {
		return AppUtils.inflateLayout(emptyLayout);
	}
}
