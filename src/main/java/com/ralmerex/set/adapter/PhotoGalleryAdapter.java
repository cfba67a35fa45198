/*
 * Supplies up to four photo thumbnails for a grid nested inside each XspaceAdapter row. Setting
 * the list refreshes the grid at once. Each cell loads the photo's photoZoom URL through
 * ImageLoader2.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.model.PhotoXpace;
import com.example.online.R;

import java.util.List;

public class PhotoGalleryAdapter extends BaseAdapter{
	private List<PhotoXpace> photos;
	private Context context;
	
	public PhotoGalleryAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setPhotos(List<PhotoXpace> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (photos==null) {
			return 0;
		}
		// Show at most four photos
		return (photos.size() > 4?4:photos.size());
	}

	@Override
	public Object getItem(int position) {
		// This is called only for positions below getCount, so the four-item cap keeps lookups
		// within the list.
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The same ImageView can be reused for a different photo, so both branches below write to
		// it.
		PhotoXpace photo = (PhotoXpace) getItem(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgQueue);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// With an empty photoZoom nothing is loaded, and the image view is cleared.
		if (!TextUtils.isEmpty(photo.getPhotoZoom())) {
			
			ImageLoader2.loadImage(context, photo.getPhotoZoom(), holder.imageView);
			AppUtils.logDebug(">>>"+photo.getPhotoZoom());
		} else {
			holder.imageView.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
	}

}
