package com.ralmerex.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.online.MyApplication;

import java.io.IOException;

/**
 * Per-screen image helper: shows images, frees the image memory cache when the screen leaves
 * the foreground, and reads picked or taken photos (path, EXIF rotation).
 */
public class ImageLoader3 {

	public void displayImage(ImageView imageView, String url) {
		ImageLoader2.loadImage(imageView.getContext(), url, imageView);
	}

	/**
	 * Clears Glide's memory cache; images on screen stay. Main thread only.
	 */
	public void release() {
		Glide.get(MyApplication.getInstance()).clearMemory();
	}

	/**
	 * The file path behind a gallery Uri, or null when it has none.
	 */
	public String getPathFromUri(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The rotation in degrees (0, 90, 180, 270) recorded in the photo's EXIF data.
	 */
	public int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by degree; the same bitmap when degree is 0.
	 */
	public Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
