/*
 * Reads the given context's display metrics once at construction and returns the screen width and
 * height in pixels and the density factor.
 */
package com.ralmerex.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the given Activity's display.
 */
public class DisplayUtil {

	private DisplayMetrics metrics;

	public DisplayUtil(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	public float getDensity() {
		return metrics.density;
	}
}
