/*
 * Supplies a list or gallery view with image rows. Each row is inflated once through AppUtils, and
 * its ImageView is cached in a holder on the view's tag. On every bind, Glide loads the item's
 * image into that view. Until setImages is called the adapter reports zero rows.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralmerex.model.AdverImage;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.ArrayList;

public class AdverImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AdverImage> images;

	public AdverImageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference and calls notifyDataSetChanged so the view rebinds
	 * right away.
	 */
	public void setImages(ArrayList<AdverImage> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdverImageHolder holder;
		if (convertView == null) {
			holder = new AdverImageHolder();
			convertView = AppUtils.inflateLayout(R.layout.image_list_item);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		} else {
			holder = (AdverImageHolder) convertView.getTag();
		}
		// When the item carries both a positive width and a positive height, Glide decodes at
		// exactly that size. If either is zero or negative it falls back to 800 by 1000 pixels.
		// Both paths first show a thumbnail at 10% of the full size.
		if (images.get(position).getApp_width() > 0 && images.get(position).getApp_height()>0) {
			Glide.with(context).load(images.get(position).getImg())
			.thumbnail(0.1f).override(images.get(position).getApp_width(), images.get(position).getApp_height()).into(holder.pic);
		} else {
			Glide.with(context).load(images.get(position).getImg()).thumbnail(0.1f).override(800, 1000).into(holder.pic);
		}
		return convertView;
	}

	class AdverImageHolder {
		ImageView pic;
	}
}
