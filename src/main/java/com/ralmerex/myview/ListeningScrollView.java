/*
 * Forwards the vertical offset of each scroll change to one optional listener, after the
 * ScrollView itself has handled it; setScrollYViewListener replaces or, with null, clears that
 * listener.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener.
 */
public class ListeningScrollView extends ScrollView {

	private ScrollYViewListener scrollYViewListener;

	public ListeningScrollView(Context context) {
		super(context);
	}

	public ListeningScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ScrollYViewListener {
		void onScrollY(int y);
	}

	public void setScrollYViewListener(ScrollYViewListener listener) {
		scrollYViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollYViewListener != null) {
			// t is the new top offset in pixels; horizontal offsets are not passed on.
			scrollYViewListener.onScrollY(t);
		}
	}
}
