/*
 * Holds the children of one parent and a selected cate_id. setData replaces both together and
 * redraws, and getView colours each row by comparing its id with the selected one.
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
 * Second-level category names of one parent; the child whose cate_id is the selected id has red
 * text (0 selects none).
 */
public class CategoryChildAdapter extends BaseAdapter {

	private Context context;
	private List<Category> children;
	/**
	 * If no row has this id, every row stays grey-black.
	 */
	private int selectedCateId;

	public CategoryChildAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Category> children, int selectedCateId) {
		this.children = children;
		this.selectedCateId = selectedCateId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData, or after a null list, the count is 0, so getItem and getView never read
		// a null list.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so text and colour are both set on every bind;
		// otherwise a reused row could keep a stale red.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_text, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.tvCateName);
		Category category = children.get(position);
		nameText.setText(category.getCate_name());
		// If several children share the selected id, all of them turn red.
		boolean selected = category.getCate_id() == selectedCateId;
		nameText.setTextColor(selected ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
		return convertView;
	}
}
