package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A sideways scrolling row of tab titles over a ViewPager. The selected tab is red and underlined
 * and kept in view; tapping a tab turns the pager. A hosting Activity that implements
 * OnTabSelectListener hears of every page the pager turns to.
 */
public class ViewPagerIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = Color.rgb(241, 41, 56);
	private static final int NORMAL_COLOR = Color.rgb(51, 51, 51);

	private final LinearLayout tabsLayout;
	private final Paint linePaint = new Paint();
	private ViewPager viewPager;
	private OnTabSelectListener tabSelectListener;
	private int lineWidth;
	private boolean smoothScroll;
	private int selectedPosition;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsLayout = new LinearLayout(context);
		addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		linePaint.setColor(SELECTED_COLOR);
	}

	public interface OnTabSelectListener {
		void onTabSelected(int position);
	}

	/**
	 * Makes one tab per title over viewPager.
	 *
	 * @param tabPadding   padding left and right of each title, in px
	 * @param lineWidth    width of the line under the selected tab, in px
	 * @param smoothScroll whether a tapped tab turns the pager smoothly
	 */
	public void setup(int tabPadding, int lineWidth, List<String> titles, ViewPager viewPager, boolean smoothScroll) {
		this.lineWidth = lineWidth;
		this.viewPager = viewPager;
		this.smoothScroll = smoothScroll;
		if (getContext() instanceof OnTabSelectListener) {
			tabSelectListener = (OnTabSelectListener) getContext();
		}
		tabsLayout.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabClick(position);
				}
			});
			tabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		viewPager.addOnPageChangeListener(this);
		selectTab(viewPager.getCurrentItem());
	}

	/** Selects the tab at position and turns the pager to its page. */
	public void setTabClick(int position) {
		viewPager.setCurrentItem(position, smoothScroll);
	}

	private void selectTab(int position) {
		selectedPosition = position;
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			((TextView) tabsLayout.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = tabsLayout.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = tabsLayout.getChildAt(selectedPosition);
		if (tab != null) {
			float center = tab.getLeft() + tab.getWidth() / 2f;
			canvas.drawRect(center - lineWidth / 2f, getHeight() - 4, center + lineWidth / 2f, getHeight(), linePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (tabSelectListener != null) {
			tabSelectListener.onTabSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
