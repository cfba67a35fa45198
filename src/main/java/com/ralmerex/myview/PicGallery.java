package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The picture gallery of the ads and picture viewers. A host may hand it a GestureDetector
 * (double tap to zoom a MyImageView); then an item click waits until a tap is known to be single.
 * While the selected MyImageView is zoomed, a drag pans the picture instead of the gallery.
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;
	private final GestureDetector tapDetector;

	public PicGallery(Context context) {
		this(context, null);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return PicGallery.super.onSingleTapUp(e);
			}
		});
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			detector.onTouchEvent(event);
			tapDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// With a host detector the click comes from tapDetector once the tap is single.
		return detector != null || super.onSingleTapUp(e);
	}

	private MyImageView zoomedView() {
		View view = getSelectedView();
		if (view instanceof MyImageView && ((MyImageView) view).getScale() > ((MyImageView) view).getMiniZoom()) {
			return (MyImageView) view;
		}
		return null;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView view = zoomedView();
		if (view != null) {
			view.postTranslate(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return zoomedView() != null || super.onFling(e1, e2, velocityX, velocityY);
	}
}
