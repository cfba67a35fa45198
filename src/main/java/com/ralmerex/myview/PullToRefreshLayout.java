package com.ralmerex.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * Holds one scrolling child (the content_view of the layouts) under a refresh head. Pulling the
 * child down from its top past the head's height and letting go calls onRefresh; the host ends
 * the refresh with refreshFinish(SUCCEED) or refreshFinish(FAIL). Loading more is the child's job.
 */
public class PullToRefreshLayout extends FrameLayout {

	/** Results of refreshFinish. */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** The head moves by the finger's distance divided by this. */
	private static final float RESISTANCE = 2f;

	private int state = INIT;
	private OnRefreshListener refreshListener;
	private View headView;
	private TextView stateText;
	private View contentView;
	private float pullDownY;
	private float downX, downY, lastY;
	private final int touchSlop;
	private ValueAnimator springAnimator;

	private final Runnable hideHead = new Runnable() {
		@Override
		public void run() {
			springTo(0);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = getChildAt(0);
		headView = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_head, this, false);
		stateText = (TextView) headView.findViewById(R.id.tvPullState);
		addView(headView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int offset = (int) pullDownY;
		headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
		contentView.layout(0, offset, contentView.getMeasuredWidth(), offset + contentView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A downward drag while the child is at its top becomes a pull.
			if (state != DONE && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
					&& !contentView.canScrollVertically(-1)) {
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state == DONE) {
				return true;
			}
			if (springAnimator != null) {
				springAnimator.cancel();
			}
			pullDownY = Math.max(0, pullDownY + (ev.getY() - lastY) / RESISTANCE);
			lastY = ev.getY();
			if (state != REFRESHING) {
				changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				springTo(headView.getMeasuredHeight());
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (state != DONE) {
				springTo(state == REFRESHING ? headView.getMeasuredHeight() : 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Ends a refresh: shows its result (SUCCEED or FAIL) for a second, then hides the head.
	 */
	public void refreshFinish(int refreshResult) {
		if (state != REFRESHING) {
			return;
		}
		changeState(DONE);
		stateText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(hideHead, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			stateText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText("释放立即刷新");
			break;
		case REFRESHING:
			stateText.setText("正在刷新...");
			break;
		}
	}

	private void springTo(final float target) {
		if (springAnimator != null) {
			springAnimator.cancel();
		}
		springAnimator = ValueAnimator.ofFloat(pullDownY, target);
		springAnimator.setDuration(200);
		springAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pullDownY = (Float) animation.getAnimatedValue();
				requestLayout();
				// A finished refresh is over once its head is out of sight.
				if (pullDownY == 0 && state == DONE) {
					changeState(INIT);
				}
			}
		});
		springAnimator.start();
	}
}
