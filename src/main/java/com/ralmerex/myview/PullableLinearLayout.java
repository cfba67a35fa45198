package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * A LinearLayout (inside a scroll view) that ends with a load-more footer. The host calls
 * startLoading() when its scroll view reaches the bottom, which shows "正在加载..." and calls
 * onLoad; stopLoading() ends it and setLoadState(STATE_NO_MORE) marks the last page.
 */
public class PullableLinearLayout extends LinearLayout {

	/** Load states of setLoadState. */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;

	private OnLoadListener loadListener;
	private TextView footerText;
	private int loadState = STATE_NORMAL;

	public PullableLinearLayout(Context context) {
		this(context, null);
	}

	public PullableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_load_more, this, false);
		footerText = (TextView) footerView.findViewById(R.id.tvLoadMore);
		footerText.setVisibility(View.GONE);
		addView(footerView);
	}

	/** True shows the footer in its normal state; false hides it. */
	public void setHasMoreData(boolean hasMoreData) {
		footerText.setVisibility(hasMoreData ? View.VISIBLE : View.GONE);
		setLoadState(STATE_NORMAL);
	}

	public void setLoadState(int state) {
		loadState = state;
		footerText.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_NO_MORE ? "没有更多了" : "上拉加载更多");
	}

	public void startLoading() {
		if (loadState != STATE_NORMAL) {
			return;
		}
		setLoadState(STATE_LOADING);
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	public void stopLoading() {
		if (loadState == STATE_LOADING) {
			setLoadState(STATE_NORMAL);
		}
	}
}
