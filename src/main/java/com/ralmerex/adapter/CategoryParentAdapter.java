/*
 * Shows top-level names. setData swaps the list and the selected cate_id together and redraws, and
 * getView works out each row's two colours from that id, so changing the selection only needs
 * another setData call.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;

import java.util.List;

/**
 * Top-level category names; the row whose cate_id is the selected id is marked (white
 * background, red text) against the grey column.
 */
public class CategoryParentAdapter extends BaseAdapter {

	private Context context;
	private List<Category> categories;
	/**
	 * cate_id of the highlighted parent; a value that matches no row leaves every row grey.
	 */
	private int selectedCateId;

	public CategoryParentAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Category> categories, int selectedCateId) {
		this.categories = categories;
		this.selectedCateId = selectedCateId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not reached before setData.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_text, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.tvCateName);
		Category category = categories.get(position);
		nameText.setText(category.getCate_name());
		// Background and text are set in both branches because convertView may come from a row
		// that was highlighted before.
		boolean selected = category.getCate_id() == selectedCateId;
		nameText.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F2F2F2"));
		nameText.setTextColor(selected ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
		return convertView;
	}
}
