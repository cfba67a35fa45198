/*
 * Shows categories as single-line text rows and marks one of them as selected. setCategories and
 * setSelectedPosition each replace their state and call notifyDataSetChanged, so the list redraws
 * with the new data or highlight.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Category;
import com.example.online.R;

import java.util.List;

public class CategoryAdapter2 extends BaseAdapter {

	private List<Category> categories;
	/**
	 * Starts at 0, so the first row shows as selected until setSelectedPosition is called.
	 */
	private int selectedPosition;
	private Context context;
	public CategoryAdapter2(Context context) {
		this.context = context;
	}
	
	public void setCategories(List<Category> categories) {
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
		View view = null;
		ViewHolder holder = null;
		Category category = (Category) getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = AppUtils.inflateLayout(R.layout.item_cate_name);
			holder.categoryName = (TextView) view.findViewById(R.id.tvCateName);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// The selected flag is set in both branches because a recycled row may still carry the
		// flag from the position it showed before.
		if (selectedPosition == position) {
			holder.categoryName.setSelected(true);
		} else {
			holder.categoryName.setSelected(false);
		}
		// The bound Category is stored as the text view's tag, so code holding that view can get
		// the item back.
		holder.categoryName.setTag(category);
		holder.categoryName.setText(category.getCate_name());
		return view;
	}
	
	class ViewHolder {
		TextView categoryName;
	}
}
