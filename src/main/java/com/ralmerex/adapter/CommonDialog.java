/*
 * Backs a popup's list with a String array: setItems swaps the array and redraws, and getView
 * writes items[position] into the row's text view.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;

/**
 * List adapter for a popup's choices: one text row per item.
 */
public class CommonDialog extends BaseAdapter {

	private Context context;
	private String[] items;

	public CommonDialog(Context context) {
		this.context = context;
	}

	public void setItems(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives zero rows, so getView is not called before setItems.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout and only has its text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_common_dialog, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvItem)).setText(items[position]);
		return convertView;
	}
}
