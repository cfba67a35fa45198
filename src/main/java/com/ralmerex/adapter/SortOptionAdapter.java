/*
 * Shows a String array of sort options. setItems and setSelectedPosition each redraw, and getView
 * marks the row whose position equals selectedPosition through setSelected, leaving its look to
 * the layout's selected state.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.util.AppUtils;

/**
 * The sort options of a sort pop-up; the chosen one is shown selected.
 */
public class SortOptionAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	/**
	 * Starts at 0, so the first option shows as selected until setSelectedPosition is called; a
	 * value outside the array selects none.
	 */
	private int selectedPosition;

	public SortOptionAdapter(Context context) {
		this.context = context;
	}

	public void setItems(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		TextView optionText;
		if (convertView == null) {
			convertView = AppUtils.inflateLayout(context, R.layout.item_sort_option);
		}
		optionText = (TextView) convertView.findViewById(R.id.tvSortOption);
		optionText.setText(items[position]);
		// Set to false on the other rows too, because a recycled row may still carry an earlier
		// selection.
		optionText.setSelected(position == selectedPosition);
		return convertView;
	}
}
