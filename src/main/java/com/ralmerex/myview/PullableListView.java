package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;

/**
 * A ListView that loads more by itself: while the host says there is more data, scrolling to the
 * last row shows the loading footer and calls onLoadMore; the host ends it with finishLoading().
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadListener loadListener;
	private TextView footerText;
	private boolean hasMoreData;
	private boolean loading;
	/** Footer text once there is no more data; null hides the footer. */
	private String moreText;
	private int scrollState = SCROLL_STATE_IDLE;

	public PullableListView(Context context) {
		this(context, null);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View footerView = LayoutInflater.from(context).inflate(R.layout.pull_load_more, this, false);
		footerText = (TextView) footerView.findViewById(R.id.tvLoadMore);
		addFooterView(footerView, null, false);
		updateFooter();
		setOnScrollListener(this);
	}

	public interface OnLoadListener {
		void onLoadMore(PullableListView pullableListView);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/** True shows the footer and lets the end of the list load more; false hides it. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		moreText = null;
		updateFooter();
	}

	/** No more data: the footer shows this text instead, e.g. "没有更多了". */
	public void setMore(String text) {
		hasMoreData = false;
		moreText = text;
		updateFooter();
	}

	public void finishLoading() {
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		String text = loading ? "正在加载..." : hasMoreData ? "上拉加载更多" : moreText;
		footerText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		footerText.setText(text);
	}

	private void loadIfAtEnd() {
		if (hasMoreData && !loading && loadListener != null && getCount() > getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			loading = true;
			updateFooter();
			loadListener.onLoadMore(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		loadIfAtEnd();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads, so a layout pass never starts a load by itself.
		if (scrollState != SCROLL_STATE_IDLE) {
			loadIfAtEnd();
		}
	}
}
