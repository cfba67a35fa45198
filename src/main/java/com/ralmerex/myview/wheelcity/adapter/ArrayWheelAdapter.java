/*
 * Puts one array element on each wheel row: CharSequence elements as they are, anything else
 * through String.valueOf, so a null element reads "null".
 */
package com.ralmerex.myview.wheelcity.adapter;

import android.content.Context;

/**
 * Wheel rows from an array, each shown as its text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}
}
