/*
 * Supplies a Gallery with one image per splash ad. Each image fills the cell, is center-cropped
 * and is loaded from the ad's adContent address. setData only stores the list, so the caller must
 * refresh the gallery itself. With no list set, the count is 0.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralmerex.model.Advertisement1;
import com.ralmerex.util.ImageLoader2;

import java.util.List;

/**
 * The splash ads for PicGallery: one full-size image per ad.
 */
public class AdAdapter extends BaseAdapter {

	private Context context;
	private List<Advertisement1> ads;

	public AdAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Advertisement1> ads) {
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return ads == null ? 0 : ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always an ImageView built below, so it is reused as is and only its
		// picture is reloaded.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		ImageLoader2.loadImage(context, ads.get(position).getAdContent(), imageView);
		return imageView;
	}
}
