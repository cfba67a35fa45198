package com.ralmerex.myview.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralmerex.myview.wheelcity.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item in the middle row, its neighbours dimmed above and below, as
 * many rows as the view's height holds (visibleItems rows when the layout leaves the height to
 * the wheel). Dragging moves the current item one row per row height. Each change of the current
 * item, by a drag or by setCurrentItem, is told to the changing listeners; setting an index that
 * is already current, out of range or on a wheel without items changes nothing.
 */
public class WheelAddressView extends LinearLayout {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;

	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	private AbstractWheelAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final int itemHeight;
	private int rowCount = 1;
	private float lastTouchY;
	private float dragDistance;

	public WheelAddressView(Context context) {
		this(context, null);
	}

	public WheelAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		viewAdapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		updateRows();
	}

	public AbstractWheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		updateRows();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int desired = itemHeight * Math.max(visibleItems, 1);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				desired = Math.min(desired, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(desired, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int rows = Math.max(1, h / itemHeight);
		if (rows % 2 == 0) {
			rows--;
		}
		if (rows != rowCount) {
			rowCount = rows;
			post(new Runnable() {
				@Override
				public void run() {
					updateRows();
				}
			});
		}
	}

	/** Lays out the rows around the current item; rows past either end stay blank. */
	private void updateRows() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = rowCount / 2;
		for (int index = currentItem - half; index <= currentItem + half; index++) {
			View row = viewAdapter.getItem(index, null, this);
			if (row == null) {
				row = new View(getContext());
			}
			row.setAlpha(index == currentItem ? 1f : 0.4f);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragDistance = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragDistance += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging down brings the items above into the middle
			while (dragDistance >= itemHeight) {
				dragDistance -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragDistance <= -itemHeight) {
				dragDistance += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			return true;
		default:
			return true;
		}
	}
}
