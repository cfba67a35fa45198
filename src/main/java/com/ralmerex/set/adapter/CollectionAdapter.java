/*
 * Lists saved collection entries with a picture, goods name, product code and a delete button. The
 * constructor casts the hosting Context to OnCollectionDeleteListener. The delete button carries
 * the bound Collection as its tag, so the single handler set up at inflation reports whichever
 * entry the recycled row currently shows. Images load through Glide when a URL is present and fall
 * back to a bundled drawable otherwise.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmerex.model.Collection;
import com.example.online.R;

import java.util.List;

public class CollectionAdapter extends BaseAdapter{
	private List<Collection> collections;
	private Context context;
	private OnCollectionDeleteListener listener;
	
	public CollectionAdapter(Context context) {
		super();
		this.context = context;
		// The hosting context must implement the listener
		listener = (OnCollectionDeleteListener) context;
	}
	
	public void setCollections(List<Collection> collections) {
		this.collections = collections;
		// Unlike the address and department setters, this one refreshes the list at once.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return collections==null?0:collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Collection collection = collections.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_item, null);
			holder = new ViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.goodsNameView = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.productSnView = (TextView) convertView.findViewById(R.id.tvProductSn);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDel);
			// Delete goes straight to the listener with no confirmation step. The entry comes from
			// the button's tag, which is refreshed on every bind.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Collection coll = (Collection) holder.deleteButton.getTag();
					listener.onDelete(coll);
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.deleteButton.setTag(collection);
		
		holder.goodsNameView.setText(collection.getGoods_name());
		// The product code follows a label prefix; a null code appears as the text "null" through
		// string concatenation.
		holder.productSnView.setText("编码："+collection.getProduct_sn());
		// An empty or null URL uses the fallback drawable, which also replaces any picture left
		// from the row's previous item. Glide is given the application context, so the load
		// follows the app's lifetime rather than the Activity's.
		if (!TextUtils.isEmpty(collection.getImg_default())) {
			Glide.with(context.getApplicationContext())
				.load(collection.getImg_default())
				.into(holder.picView);
		}else {
			holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView picView;
		TextView goodsNameView,productSnView;
		Button deleteButton;
	}
	
	public interface OnCollectionDeleteListener{
		void onDelete(Collection collection);
	}

}
