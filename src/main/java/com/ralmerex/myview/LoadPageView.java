package com.ralmerex.myview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ThreadPoolManager;

/**
 * A page that shows a loading view, runs its loader off the main thread, then shows the success,
 * empty or error view by the state the loader returns.
 */
public abstract class LoadPageView extends FrameLayout {

	public enum LoadState {
		LOADING, SUCCESS, EMPTY, ERROR
	}

	private View loadingView;
	private View errorView;
	private View emptyView;
	private View successView;
	private final int emptyLayout;
	private LoadState state = LoadState.LOADING;
	private boolean loading;

	public LoadPageView(Context context, int loadingLayout, int errorLayout, int emptyLayout) {
		super(context);
		this.emptyLayout = emptyLayout;
		loadingView = AppUtils.inflateLayout(loadingLayout);
		errorView = AppUtils.inflateLayout(errorLayout);
		addView(loadingView);
		addView(errorView);
		showPage();
	}

	/**
	 * Runs the loader in the background and shows the page its result names. A load already
	 * running is not started twice.
	 */
	public void reload() {
		if (loading) {
			return;
		}
		loading = true;
		state = LoadState.LOADING;
		showPage();
		ThreadPoolManager.getDefaultPool().execute(new Runnable() {
			@Override
			public void run() {
				final LoadState result = createLoader();
				AppUtils.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						state = result == null ? LoadState.ERROR : result;
						showPage();
					}
				});
			}
		});
	}

	private void showPage() {
		if (state == LoadState.EMPTY && emptyView == null) {
			emptyView = createEmptyView();
			addView(emptyView);
		}
		if (state == LoadState.SUCCESS && successView == null) {
			successView = createSuccessView();
			addView(successView);
		}
		loadingView.setVisibility(state == LoadState.LOADING ? View.VISIBLE : View.GONE);
		errorView.setVisibility(state == LoadState.ERROR ? View.VISIBLE : View.GONE);
		if (emptyView != null) {
			emptyView.setVisibility(state == LoadState.EMPTY ? View.VISIBLE : View.GONE);
		}
		if (successView != null) {
			successView.setVisibility(state == LoadState.SUCCESS ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Runs off the main thread and tells which page to show.
	 */
	protected abstract LoadState createLoader();

	protected abstract View createSuccessView();

	public View createEmptyView() {
		return AppUtils.inflateLayout(emptyLayout);
	}
}
