package com.ralmerex.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Static image loading into an ImageView through Glide (network URL or local file path).
 */
public class ImageLoader2 {

	public static void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}
}
