/*
 * Feeds a picture viewer one full-size MyImageView per string, each loaded through ImageLoader2.
 * setPictures and setPaths both replace the same array, so URLs and local paths take the same
 * loading path.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ralmerex.myview.MyImageView;
import com.ralmerex.util.ImageLoader2;

/**
 * The pages of a picture viewer (PicGallery): one zoomable MyImageView per picture, a URL
 * (setPictures) or a local path (setPaths).
 */
public class PictureViewAdapter extends BaseAdapter {

	private Context context;
	private String[] pictures;

	public PictureViewAdapter(Context context) {
		this.context = context;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public void setPaths(String[] paths) {
		this.pictures = paths;
	}

	@Override
	public int getCount() {
		return pictures == null ? 0 : pictures.length;
	}

	@Override
	public Object getItem(int position) {
		return pictures[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView;
		if (convertView == null) {
			// New views are built in code with MATCH_PARENT Gallery params so each page fills the
			// viewer.
			imageView = new MyImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (MyImageView) convertView;
		}
		// Loading runs on every bind, including recycled views, so a reused view shows the current
		// position's picture.
		ImageLoader2.loadImage(context, pictures[position], imageView);
		return imageView;
	}
}
