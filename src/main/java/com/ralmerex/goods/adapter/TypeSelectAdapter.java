/*
 * Feeds an action-sheet style list of strings, one TextView per row. Each row's background is
 * chosen by position: the last row gets a bottom-styled selector and the others a middle one.
 * setItems swaps the array without notifying the view.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;

public class TypeSelectAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	
	public TypeSelectAdapter(Context context) {
		this.context = context;
	}

	public void setItems(String[] items) {
		this.items = items;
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
		TypeHolder holder;
		if (convertView == null) {
			holder = new TypeHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_type_item, null);
			holder.typeText = (TextView) convertView.findViewById(R.id.tvModel);
			convertView.setTag(holder);
		} else {
			holder = (TypeHolder) convertView.getTag();
		}
		holder.typeText.setText(items[position]);

		// The background is set on every bind because a recycled row may move between last and
		// middle positions. Example: three items give middle, middle, bottom for positions 0, 1
		// and 2, while a single item gets bottom.
		if (items.length == 1) {
			holder.typeText
					.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
		} else {
			if (position == items.length - 1) {
				holder.typeText
						.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			} else {
				holder.typeText
						.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			}
		}
		return convertView;
	}

	class TypeHolder {
		TextView typeText;
	}
}
