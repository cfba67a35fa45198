/*
 * Feeds a list widget with a header cell at position 0 followed by one cell per chosen image, so
 * adapter position p shows the image at list index p-1. The header shows how many images are
 * chosen against a total. Each image cell shows a thumbnail and a delete button. The button
 * reports its image to the ImageDeleteListener, which is the Context given to the constructor, and
 * then removes the image from the list. hideItem, showAllItems and moveItem share hiddenPosition,
 * so one cell can be hidden while items are reordered by dragging.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Image;
import com.example.online.R;

import java.io.File;
import java.util.List;

public class ChoiceImageAdapter extends BaseAdapter {
	private Context context;
	private List<Image> images;
	/**
	 * Written into the header only when the header view is first inflated, so setTotal must run
	 * before the first getView for the value to appear.
	 */
	private int total;
	private ImageDeleteListener deleteListener;
	/**
	 * Adapter position whose cell is set GONE; -1 means no cell is hidden.
	 */
	private int hiddenPosition;

	public ChoiceImageAdapter(Context context) {
		this.hiddenPosition = -1;
		this.context = context;
		// Throws ClassCastException here if the context does not implement ImageDeleteListener.
		this.deleteListener = (ImageDeleteListener) context;
	}

	public void setImages(List<Image> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Image> getImages() {
		return images;
	}

	public interface ImageDeleteListener {
		void onDelete(Image image);
	}

	@Override
	public int getCount() {
		// One extra slot for the header, which still shows when no list is set; for example, three
		// images give a count of 4.
		return images != null ? (images.size() + 1) : 1;
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	/**
	 * Position 0 is the header and maps to null; any other position p maps to index p-1, so
	 * position 2 returns images.get(1).
	 */
	public Image getImage(int position) {
		if (position == 0)
			return null;
		return images.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		Image image = getImage(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_choice_img, null);
				holder.choiceNumText = (TextView) convertView
						.findViewById(R.id.tvChoiceNum);
				holder.totalText = (TextView) convertView
						.findViewById(R.id.tvTotal);
				holder.totalText.setText("" + total);
				convertView.setTag(holder);
				break;

			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gallery_item, null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imgQueue);
				holder.selectedMark = (ImageView) convertView
						.findViewById(R.id.imgQueueMultiSelected);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.ivDel);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is reset on every bind at the tag step below, so a recycled cell
						// deletes the image it currently shows, not the one it was first built
						// for.
						Image image = (Image) v.getTag();
						// The listener runs before the removal, so the image is still in the list
						// during onDelete.
						deleteListener.onDelete(image);
						images.remove(image);
						notifyDataSetChanged();

					}
				});
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == 1) {
			holder.deleteButton.setTag(image);
			try {
				// A gimage id of 0 means small_pic is read as a local file path; otherwise the
				// string is handed to Glide as it is.
				if (images.get(position - 1).getGimage_id() == 0) {
					File file = new File(images.get(position - 1)
							.getSmall_pic());
					com.bumptech.glide.Glide.with(context).load(file).thumbnail(0.01f).into(holder.thumbnail);
				} else {
					com.bumptech.glide.Glide.with(context).load(images.get(position - 1).getSmall_pic())
							.into(holder.thumbnail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Visibility is set on every bind because views are recycled; without the VISIBLE
			// branch, a reused cell would stay hidden.
			if (position != hiddenPosition){
				convertView.setVisibility(View.VISIBLE);
                
            }else{
            	convertView.setVisibility(View.GONE);
            }
			convertView.setId(position);
		} else {
			AppUtils.logDebug("pp>>" + position);
			// The header count follows the live list size, so it changes after each delete or
			// clearImages.
			if (images == null) {
				holder.choiceNumText.setText("0");
			} else {
				holder.choiceNumText.setText("" + images.size());
			}
		}
		return convertView;
	}

	public class ViewHolder {
		/** 缩略图 */
		ImageView thumbnail;
		/** 已选图片数量 */
		TextView choiceNumText;
		/** 选择总数 */
		TextView totalText;
		ImageView selectedMark;
		/** 删除图片按钮 */
		ImageView deleteButton;
	}

	public void hideItem(int position) {
		this.hiddenPosition = position;
		AppUtils.logDebug("hideView>>>" + hiddenPosition);
		notifyDataSetChanged();
	}

	public void showAllItems() {
		hiddenPosition = -1;
		AppUtils.logDebug("showHideView>>>" + hiddenPosition);
		notifyDataSetChanged();
	}

	public void moveItem(int srcPos,int destPos) {
		AppUtils.logDebug("draggedPos>>>>" + srcPos);
		// Skips moves whose positions lie past the last image cell.
		if (images.size() < srcPos || images.size() < (destPos-1))
			return;
		if (destPos == 0 || srcPos == 0)// 首位不是图片，不参与拖动
			return;
		// Example with [A,B,C]: srcPos 1 and destPos 3 add A at index 3 and remove index 0, giving
		// [B,C,A], so A sits at position 3. srcPos 3 and destPos 1 add C at index 0 and remove
		// index 3, giving [C,A,B].
		if(srcPos<destPos){
			images.add(destPos,getImage(srcPos));
			images.remove(srcPos-1);
		}else if(srcPos>destPos){
			images.add(destPos-1, getImage(srcPos));
			images.remove(srcPos);
		}
		// The moved cell stays hidden at its new position until showAllItems clears
		// hiddenPosition.
		hiddenPosition = destPos;
		notifyDataSetChanged();
	}

	public void clearImages() {
		if (images != null) {
			// Clears the same list object passed to setImages, so the caller's list is emptied
			// too.
			images.clear();
			notifyDataSetChanged();
		}
	}

}
