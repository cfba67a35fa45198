package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that loads more by itself, like PullableListView. A GridView takes no footer view,
 * so the footer text is drawn in a strip of bottom padding under the last row.
 */
public class PullableGridView extends GridView implements AbsListView.OnScrollListener {

	private OnLoadListener loadListener;
	private boolean hasMoreData;
	private boolean loading;
	/** Footer text once there is no more data; null hides the footer. */
	private String moreText;
	private String footerText;
	private int scrollState = SCROLL_STATE_IDLE;
	private final int basePaddingBottom;
	private final int footerHeight;
	private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PullableGridView(Context context) {
		this(context, null);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		basePaddingBottom = getPaddingBottom();
		footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		footerPaint.setColor(Color.parseColor("#999999"));
		footerPaint.setTextAlign(Paint.Align.CENTER);
		footerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		setOnScrollListener(this);
	}

	public interface OnLoadListener {
		void onLoadMore(PullableGridView pullableGridView);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/** True shows the footer and lets the end of the grid load more; false hides it. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		moreText = null;
		updateFooter();
	}

	/** No more data: the footer shows this text instead. */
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
		footerText = loading ? "正在加载..." : hasMoreData ? "上拉加载更多" : moreText;
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				basePaddingBottom + (footerText == null ? 0 : footerHeight));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (footerText != null && getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			int top = getChildAt(getChildCount() - 1).getBottom();
			canvas.drawText(footerText, getWidth() / 2f,
					top + (footerHeight + footerPaint.getTextSize()) / 2, footerPaint);
		}
	}

	private void loadIfAtEnd() {
		if (hasMoreData && !loading && loadListener != null && getCount() > 0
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
