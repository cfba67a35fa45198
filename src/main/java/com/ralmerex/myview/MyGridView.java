package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView measured at the full height of all its rows, for use inside a ScrollView or popup.
 */
public class MyGridView extends GridView {

	/**
	 * Read by adapters to skip rebinding while the grid scrolls. Laid out at full height, this
	 * grid never scrolls itself, so it stays false unless a host sets it.
	 */
	public boolean scrolling;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
