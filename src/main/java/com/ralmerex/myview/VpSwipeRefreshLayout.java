/*
 * Lets a mostly horizontal drag go to the children instead of starting a refresh. ACTION_DOWN
 * stores where the gesture starts. Once a move runs farther sideways than both the touch slop and
 * its vertical distance, horizontalDrag keeps every later move of that gesture un-intercepted
 * until UP or CANCEL clears it.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves a mostly horizontal drag to its children, so a ViewPager
 * inside it can still be swiped.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float startX, startY;
	private boolean horizontalDrag;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is the scaled distance, in pixels, that a touch must move on this device before
		// it counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			horizontalDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (horizontalDrag) {
				return false;
			}
			float dx = Math.abs(ev.getX() - startX);
			// With a slop of 16 px, dx 20 and dy 10 make the gesture horizontal, while dx 20 and
			// dy 30 leave it to the refresh layout.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - startY)) {
				horizontalDrag = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			horizontalDrag = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
