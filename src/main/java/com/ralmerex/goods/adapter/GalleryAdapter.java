/*
 * Backs a multi-select picture grid in which each CustomGallery entry shows its image and a
 * selection mark. The mark's selected state mirrors the entry's flag. The host Context must
 * implement GallerySelectListener because the constructor casts it. toggleSelection flips an
 * entry's flag, adjusts the running selectedCount and reports the new count to that listener.
 * getSelectedPaths then gathers the paths of flagged entries in list order.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.ImageLoader2;
import com.example.online.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CustomGallery> galleries;
	private int selectedCount;
	private GallerySelectListener listener;

	/**
	 * The cast throws ClassCastException if the context does not implement GallerySelectListener.
	 * The count starts at the list's size, or stays 0 for a null list.
	 */
	public GalleryAdapter(Context context, ArrayList<CustomGallery> galleries) {
		this.context = context;
		this.galleries = galleries;
		this.listener = (GallerySelectListener) context;
		if (galleries != null) {
			selectedCount = galleries.size();
		}
	}

	public ArrayList<CustomGallery> getGalleries() {
		return galleries;
	}

	/**
	 * Replaces the list without touching selectedCount and without calling notifyDataSetChanged.
	 */
	public void setGalleries(ArrayList<CustomGallery> galleries) {
		this.galleries = galleries;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	public interface GallerySelectListener {
		void onSelectedCountChanged(int selectedCount);
	}

	@Override
	public int getCount() {
		return galleries == null ? 0 : galleries.size();
	}

	@Override
	public Object getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder;
		CustomGallery gallery = (CustomGallery) getItem(position);
		if (convertView == null) {
			holder = new GalleryHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gallery_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);
			// The selection mark is made visible once, at inflation; later binds change only its
			// selected state.
			holder.selectedIcon.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (GalleryHolder) convertView.getTag();
		}
		holder.selectedIcon.setSelected(gallery.isSelected());
		ImageLoader2.loadImage(context, gallery.getPath(), holder.image);
		return convertView;
	}

	/**
	 * The view must be a row built by getView, since its tag is read as a GalleryHolder. The mark
	 * is updated directly on that row instead of through notifyDataSetChanged. Example: with the
	 * count at 2, tapping an unselected entry selects it, the count becomes 3 and the listener
	 * receives 3.
	 */
	public void toggleSelection(View view, int position) {
		if (galleries.get(position).isSelected()) {
			galleries.get(position).setSelected(false);
			selectedCount--;
		} else {
			galleries.get(position).setSelected(true);
			selectedCount++;
		}
		listener.onSelectedCountChanged(selectedCount);
		GalleryHolder holder = (GalleryHolder) view.getTag();
		holder.selectedIcon.setSelected(galleries.get(position).isSelected());
	}

	public class GalleryHolder {
		ImageView image;
		ImageView selectedIcon;
	}

	public String[] getSelectedPaths() {
		ArrayList<CustomGallery> myGalleries = new ArrayList<CustomGallery>();
		if (galleries != null) {
			for (int i = 0; i < galleries.size(); i++) {
				if (galleries.get(i).isSelected()) {
					myGalleries.add(galleries.get(i));
				}
			}
		}
		// Returns null rather than an empty array when nothing is selected or the list is null, so
		// callers must check for null.
		String[] selectedPaths = null;
		if (myGalleries.size() > 0) {
			selectedPaths = new String[myGalleries.size()];
			for (int i = 0; i < myGalleries.size(); i++) {
				selectedPaths[i] = myGalleries.get(i).getPath();
			}
		}
		return selectedPaths;
	}
}
