package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture view of PicGallery that zooms: the picture is fitted into the view (scale 1, the
 * minimum) and can be zoomed up to getMaxZoom() around the centre and panned while zoomed.
 */
public class MyImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	/** Fits the picture into the view. */
	private Matrix baseMatrix = new Matrix();
	/** The zoom and pan on top of baseMatrix. */
	private Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitImage();
		}
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Also runs from the super constructor, before the matrices exist.
		if (baseMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float width = drawable.getIntrinsicWidth();
		float height = drawable.getIntrinsicHeight();
		float scale = Math.min(getWidth() / width, getHeight() / height);
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		suppMatrix.reset();
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** The zoom on top of the fitted picture: 1 when not zoomed. */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/** Zooms to scale around the centre of the view. */
	public void zoomTo(float scale) {
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
		keepInView();
	}

	/** Pans the zoomed picture by dx, dy, no further than its edges. */
	public void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		keepInView();
	}

	/** A picture smaller than the view is centred; a larger one leaves no gap at its edges. */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			getDisplayMatrix().mapRect(rect);
			suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getDisplayMatrix());
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
