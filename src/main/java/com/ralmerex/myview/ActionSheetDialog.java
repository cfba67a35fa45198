/*
 * builder() must run before any setter or show(), because it inflates the sheet and creates the
 * Dialog that they all use. Items added with addSheetItem are only collected; show() turns them
 * into rows and replaces whatever setContentView put in the sheet. The window is pinned to the
 * bottom-left corner at offset 0,0 and is at least as wide as the screen.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet menu with a "取消" row under it, built in a chain:
 * new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..)...show(). Its content is
 * either the sheet items or a caller's view (setContentView). Tapping an item closes the sheet
 * and reports the item's 1-based position.
 */
public class ActionSheetDialog {

	/** Above this many rows the content scrolls within half the screen height. */
	private static final int MAX_ROWS = 6;

	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private ScrollView contentScroll;
	private LinearLayout contentLayout;
	/**
	 * Null until the first addSheetItem. In that case show() builds no rows and leaves the content
	 * as it is.
	 */
	private List<SheetItem> sheetItems;
	/**
	 * Screen metrics, read once in the constructor. They are used for the full width, the
	 * half-height limit and the dp to pixel conversion.
	 */
	private DisplayMetrics metrics;

	public ActionSheetDialog(Context context) {
		this.context = context;
		this.metrics = context.getResources().getDisplayMetrics();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// The minimum width is the whole screen, so the sheet spans from edge to edge.
		view.setMinimumWidth(metrics.widthPixels);
		titleText = (TextView) view.findViewById(R.id.tvSheetTitle);
		contentScroll = (ScrollView) view.findViewById(R.id.svSheetContent);
		contentLayout = (LinearLayout) view.findViewById(R.id.llSheetContent);
		// The cancel row only closes the sheet and runs no item listener.
		view.findViewById(R.id.tvSheetCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Left and bottom gravity with x and y set to 0 put the window flush in the screen's
		// bottom-left corner.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleText.setText(title);
		// setTitle always makes the title visible; a later setTitleShow(false) can hide it again.
		titleText.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setTitleShow(boolean show) {
		titleText.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Puts the caller's view (a list of itemCount rows) in the sheet instead of sheet items.
	 */
	public ActionSheetDialog setContentView(View view, int itemCount) {
		// This clears earlier content. If sheet items are also added, show() clears this view
		// again and puts the rows in its place.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		// The height is capped only when itemCount is above MAX_ROWS; with 6 or fewer rows the
		// scroll keeps its layout height.
		limitHeight(itemCount);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		if (sheetItems == null) {
			sheetItems = new ArrayList<SheetItem>();
		}
		sheetItems.add(new SheetItem(name, color, listener));
		return this;
	}

	private void limitHeight(int itemCount) {
		// Example: on a 1920 px tall screen, 7 rows give a 960 px scroll. Nothing here resets this
		// height, so a later smaller count keeps the cap.
		if (itemCount > MAX_ROWS) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
			params.height = metrics.heightPixels / 2;
			contentScroll.setLayoutParams(params);
		}
	}

	private void setSheetItems() {
		if (sheetItems == null || sheetItems.size() <= 0) {
			return;
		}
		int size = sheetItems.size();
		contentLayout.removeAllViews();
		limitHeight(size);
		// Each row is 48 dp high; at density 3.0 that is 144 px.
		int rowHeight = (int) (48 * metrics.density);
		// The loop is 1-based so that index is the position reported to the listener: row 1 holds
		// sheetItems.get(0).
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem item = sheetItems.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// Color.parseColor needs a colour string such as the enum's "#333333".
			textView.setTextColor(Color.parseColor(item.color.getName()));
			// Only the last row gets the bottom background; the rows above it use the middle one.
			textView.setBackgroundResource(i == size ? R.drawable.actionsheet_bottom_selector
					: R.drawable.actionsheet_middle_selector);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs, and with a null listener the row
					// only closes it.
					dialog.dismiss();
					if (item.listener != null) {
						item.listener.onClick(index);
					}
				}
			});
			contentLayout.addView(textView);
		}
	}

	public void show() {
		// Rows are rebuilt on each show, so items added between two show() calls appear on the
		// next one.
		setSheetItems();
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * which is the 1-based position of the tapped row.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}

	/**
	 * Each constant carries the colour string that a row's text colour is parsed from.
	 */
	public enum SheetItemColor {
		Black("#333333");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
