/*
 * Lists category names and marks one through the name view's selected state. selectedPosition
 * starts at 0, so the first category is selected until setSelectedPosition is called. Both setters
 * refresh the list.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;

import java.util.List;

/**
 * Category names in a row, the one at selectedPosition shown as selected.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> categories;
	private int selectedPosition;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ancient_cate_item, parent, false);
		}
		// Looked up on every bind, since no holder is stored. setSelected runs for every row, so a
		// recycled row drops a selection it showed before.
		nameText = (TextView) convertView.findViewById(R.id.tvCateName);
		nameText.setText(categories.get(position).getCate_name());
		nameText.setSelected(selectedPosition == position);
		return convertView;
	}
}
