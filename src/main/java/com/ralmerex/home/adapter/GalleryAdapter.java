/*
 * Feeds a grid with a fixed first cell followed by one thumbnail cell per gallery image, so
 * position p shows the image at index p-1. Selection is kept in two places: the isSelected flag on
 * each CustomGallery, and selectedImages with selectedCount. selectAll and toggleSelection update
 * both. toggleSelection caps selections at maxSelect and reports the count to the
 * OnCountChangeListener, which is the constructor's Context. While the parent MyGridView reports
 * scrolling, getView returns recycled thumbnail cells without rebinding them.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.myview.MyGridView;
import com.example.online.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CustomGallery> images;
	private boolean multiSelectMode;
	private ArrayList<CustomGallery> selectedImages;
	private OnCountChangeListener countListener; 
	/**
	 * Kept equal to selectedImages.size() by selectAll and toggleSelection.
	 */
	private int selectedCount;
	/**
	 * Stays 0 until setMaxSelect is called, and while it is 0 the first attempt to select already
	 * hits the cap.
	 */
	private int maxSelect;
	
    public GalleryAdapter(Context context) {
    	this.images = new ArrayList<CustomGallery>();
    	this.selectedImages = new ArrayList<CustomGallery>();
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Throws ClassCastException here if the context does not implement OnCountChangeListener.
		countListener = (OnCountChangeListener)context;
	}
    
    public interface OnCountChangeListener{  
        void onCountChanged(int count);  
    }
    
    public void setMaxSelect(int max) {
    	maxSelect = max;
    }

	@Override
	public int getCount() {
		// The extra slot is the fixed first cell at position 0.
		return images.size()+1;
	}
	
	@Override
	public Object getItem(int position) {
		return getGalleryItem(position);
	}

	/**
	 * Valid only for positions of 1 or more; position 0 would index -1 and throw.
	 */
	public CustomGallery getGalleryItem(int position) {
		return images.get(position-1);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	public void setMultiSelectMode(boolean multi) {		
		multiSelectMode = multi;
	}
	
	/**
	 * Rebuilds selectedImages from scratch and does not check maxSelect or notify countListener.
	 */
	public void selectAll(boolean isSelected) {
		selectedImages.clear();
		for(int i=0; i<images.size(); i++) {
			images.get(i).setSelected(isSelected);
			if(isSelected)
				selectedImages.add(images.get(i));
		}
		selectedCount = selectedImages.size();
		notifyDataSetChanged();		
	}
	
	/**
	 * Returns true for an empty list, since no image is found unselected.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;		
		for(int i=0; i<images.size(); i++) {
			if(!images.get(i).isSelected()) {
				isAllSelected = false;
				break;
			}
		}		
		return isAllSelected;
	}

	/**
	 * Returns false for an empty list.
	 */
	public boolean hasSelected() {
		boolean isSelected = false;
		for(int i=0;i<images.size();i++){
			if(images.get(i).isSelected()){
				isSelected = true;
				break;
			}				
		}
		return isSelected;
	}

	/**
	 * Returns the live list that toggleSelection and selectAll change, not a copy.
	 */
	public ArrayList<CustomGallery> getSelectedImages() {		
		return selectedImages;
	}
	
	public void setImages(ArrayList<CustomGallery> imgs) {
		try {
			images.clear();
			// If imgs is null, the exception is caught and printed, and the grid is refreshed
			// showing no images.
			images.addAll(imgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * v must be an image row built by getView, since its tag is read as a ViewHolder.
	 * selectedCount and selectedImages change here and in selectAll.
	 */
	public void toggleSelection(View v, int position) {
		if (images.get(position-1).isSelected()) {
			images.get(position-1).setSelected(false);
			selectedCount--;
			selectedImages.remove(images.get(position-1));
		}else {
			// Deselecting is always allowed; for example, with maxSelect 9 and 9 already chosen,
			// tapping an unselected image only shows the toast and returns without calling the
			// listener.
			if(selectedCount==maxSelect) {
				AppUtils.toast("本次你最多只能选择"+maxSelect+"张图片~");
				return;
			}
			images.get(position-1).setSelected(true);
			selectedCount++;
			selectedImages.add(images.get(position-1));
		}
		countListener.onCountChanged(selectedCount);
		
		// Only the tapped cell's mark is updated, instead of redrawing the whole grid.
		ViewHolder holder = (ViewHolder)v.getTag();		
		holder.selectedMark.setSelected(images.get(position-1).isSelected());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position==0) {
			return 0;
		}
		return 1;
	}
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		AppUtils.logDebug("position>>>>"+i);
		int type = getItemViewType(i);
		// While scrolling, a recycled thumbnail cell keeps whatever it last showed until a later
		// bind.
		if(view!=null&&type==1&&parent instanceof MyGridView) {
			if(((MyGridView)parent).scrolling) {
				return view;
			}
		}
		
		ViewHolder holder = null;
		if(view == null) {
			
			// The first cell gets no ViewHolder, so holder stays null for type 0 and is never used
			// for it.
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.ps_img_item, null);
				break;
			case 1:
				view = inflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView)view.findViewById(R.id.imgQueue);
				holder.selectedMark = (ImageView)view.findViewById(R.id.imgQueueMultiSelected);
				view.setTag(holder);
				break;
			}
			
		}else {
			if(type==1) {
				holder = (ViewHolder) view.getTag();
			}
		}
		if(type==1) {
			AppUtils.logDebug(">>>"+images.get(i-1).getPath());
			File file = new File(images.get(i-1).getPath());
			com.bumptech.glide.Glide.with(context).load(file).thumbnail(0.01f).into(holder.thumbnail);
			// The selected mark is refreshed only in multi-select mode.
			if(multiSelectMode) {
				holder.selectedMark.setSelected(images.get(i-1).isSelected());
			}
			if(i==0) {
				holder.thumbnail.setBackgroundResource(R.drawable.ps_img_selector);
				holder.selectedMark.setVisibility(View.GONE);
			}else {
				holder.selectedMark.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}
	
	public class ViewHolder {
		ImageView thumbnail;
		ImageView selectedMark;
	}

	    public void clearImages() {
	      images.clear();
	      notifyDataSetChanged();
	    }
	public void release() {
		
	}
}
