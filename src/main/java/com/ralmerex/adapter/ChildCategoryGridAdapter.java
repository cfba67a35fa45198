/*
 * Binds a list of child categories to grid cells. setData swaps the list and redraws, and getView
 * fills each cell's name and hands cate_image to ImageLoader2 for that cell's image view.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;
import com.ralmerex.util.ImageLoader2;

import java.util.List;

/**
 * Grid of a parent's child categories: each cell shows the child's cate_image over its name.
 */
public class ChildCategoryGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setData; getCount then reports no cells.
	 */
	private List<Category> children;

	public ChildCategoryGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Category> children) {
		this.children = children;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		// A new cell has its views found once and stored in its tag, and recycled cells take them
		// back from the tag instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivCateImage);
			holder.name = (TextView) convertView.findViewById(R.id.tvCateName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = children.get(position);
		holder.name.setText(category.getCate_name());
		// Runs on every bind, recycled cells included, so the image request always follows the row
		// now being shown.
		ImageLoader2.loadImage(context, category.getCate_image(), holder.image);
		return convertView;
	}

	/**
	 * Holds one cell's two views.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
