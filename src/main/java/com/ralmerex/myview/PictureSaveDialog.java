/*
 * Offers a single save item in a cancellable action sheet; choosing it has Glide load picUrl as a
 * Bitmap and hands the decoded bitmap to QrCodeGenerator.saveImage, or shows a toast when loading
 * fails.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralmerex.util.QrCodeGenerator;

/**
 * Sheet offering to save a picture (URL or local path) to the phone's pictures.
 */
public class PictureSaveDialog {

	public static void show(final Context context, final String picUrl) {
		// Tapping outside or pressing back cancels the sheet without saving.
		new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("保存图片", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								save(context, picUrl);
							}
						}).show();
	}

	private static void save(final Context context, String picUrl) {
		// Glide.with(context) ties the load to that context's lifecycle; the result arrives
		// through one of the two callbacks below.
		Glide.with(context).load(picUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				new QrCodeGenerator().saveImage(context, resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				Toast.makeText(context, "图片加载失败，无法保存！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
