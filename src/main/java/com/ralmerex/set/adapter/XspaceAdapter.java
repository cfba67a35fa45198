package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Xspace;
import com.ralmerex.myview.MyGridView;
import com.example.online.R;

import java.util.List;

/**
 * Binds posts that show a mobile number, a vote count, text content and a nested grid of up to
 * four photos. The constructor casts the hosting Context to OnItemSelectedListener. Each bind
 * gives the row's grid a fresh PhotoGalleryAdapter loaded with the post's photo list, or clears
 * the grid when the list is null. The inner grid is disabled, so touches on it do not produce grid
 * item clicks.
 */
public class XspaceAdapter extends BaseAdapter{
	private List<Xspace> xspaces;
	private Context context;
	private OnItemSelectedListener listener;
	
	public XspaceAdapter(Context context) {
		super();
		this.context = context;
		// The hosting context must implement the listener
		listener = (OnItemSelectedListener) context;
	}
	
	public void setXspaces(List<Xspace> xspaces) {
		this.xspaces = xspaces;
		// Replacing the posts refreshes the list immediately.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows no rows.
		return xspaces==null?0:xspaces.size();
	}

	@Override
	public Object getItem(int position) {
		return xspaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Xspace xspace = (Xspace) getItem(position);
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_display_pics, null);
			holder.likeView = (ImageView) convertView.findViewById(R.id.ivDianzan);
			holder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
			holder.voteCountView = (TextView) convertView.findViewById(R.id.tvVoteCount);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			holder.photoGridView = (MyGridView) convertView.findViewById(R.id.myGridView);
			// The nested photo grid does not react to touches
			holder.photoGridView.setClickable(false);
			holder.photoGridView.setPressed(false);
			holder.photoGridView.setEnabled(false);
			holder.photoGridView.setOnItemClickListener(null);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The like icon is tagged with the bound post on each bind, so the tag stays current when
		// the row is recycled.
		holder.likeView.setTag(xspace);
		holder.mobileView.setText(xspace.getMobile());
		// Appending "" turns the vote count into text; for the content, a null value shows as
		// "null".
		holder.voteCountView.setText(xspace.getVoteCount()+"");
		holder.contentView.setText(xspace.getContent()+"");
		
		// A new gallery adapter is created on every bind. With a null photo list the grid's
		// adapter is cleared.
		if (xspace.getModelphotoList()!=null) {
			// The grid is given its adapter before the photos are set, and setPhotos notifies, so
			// the grid draws the new photos rather than an empty state.
			PhotoGalleryAdapter photoAdapter = new PhotoGalleryAdapter(context);
			holder.photoGridView.setAdapter(photoAdapter);
			photoAdapter.setPhotos(xspace.getModelphotoList());
		} else {
			// Clearing the adapter stops a recycled row from showing the photos of the post it
			// held before.
			holder.photoGridView.setAdapter(null);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView mobileView,voteCountView,contentView;
		ImageView likeView;
		MyGridView photoGridView;
	}
	
	/**
	 * Implemented by the hosting Context and intended to receive a Xspace post.
	 */
	public interface OnItemSelectedListener{
		void onItemSelected(Xspace xspace);
	}

}
