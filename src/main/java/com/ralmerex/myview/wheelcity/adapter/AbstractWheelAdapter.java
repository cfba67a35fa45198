package com.ralmerex.myview.wheelcity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a WheelAddressView. Each row is the item layout (or a plain TextView when none is
 * given) whose text view shows getItemText(index).
 */
public abstract class AbstractWheelAdapter {

	/** No item layout: each row is a plain TextView styled by setTextSize and setTextColor. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No text view id: the item layout itself is the TextView. */
	protected static final int NO_RESOURCE = 0;

	private int textColor = 0xFF585858;
	private int textSize = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * The row of the item at index, reusing convertView when given; null past the items.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				convertView = new TextView(context);
			} else {
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView textView = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			textView.setTextColor(textColor);
			textView.setTextSize(textSize);
			textView.setGravity(android.view.Gravity.CENTER);
			textView.setLines(1);
		}
		return convertView;
	}
}
