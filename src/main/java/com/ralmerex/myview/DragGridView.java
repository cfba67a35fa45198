package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralmerex.home.adapter.ChoiceImageAdapter;
import com.ralmerex.model.Image;

/**
 * The picture grid of a goods edit: a long press lifts a picture, which then follows the finger;
 * passing over another picture moves it there (ChoiceImageAdapter.moveItem). A picture dropped
 * outside the grid is deleted and reported to the delete listener. Position 0 is the adapter's
 * header cell and is never dragged.
 */
public class DragGridView extends GridView {

	private ChoiceImageAdapter.ImageDeleteListener deleteListener;
	private Bitmap dragBitmap;
	private int dragPosition = INVALID_POSITION;
	/** The last touch point, and where it fell inside the lifted picture. */
	private int touchX, touchY;
	private int offsetX, offsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setDeleteListener(ChoiceImageAdapter.ImageDeleteListener listener) {
		deleteListener = listener;
	}

	private ChoiceImageAdapter imageAdapter() {
		return (ChoiceImageAdapter) getAdapter();
	}

	private void startDrag(View view, int position) {
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		imageAdapter().hideItem(position);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void stopDrag(boolean dropped) {
		ChoiceImageAdapter adapter = imageAdapter();
		if (dropped && (touchX < 0 || touchY < 0 || touchX > getWidth() || touchY > getHeight())) {
			Image image = adapter.getImage(dragPosition);
			if (deleteListener != null) {
				deleteListener.onDelete(image);
			}
			adapter.getImages().remove(image);
		}
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		adapter.showAllItems();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(touchX, touchY);
			if (position > 0 && position != dragPosition) {
				imageAdapter().moveItem(dragPosition, position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
			// The grid's own gesture ends without an item click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
		}
	}
}
