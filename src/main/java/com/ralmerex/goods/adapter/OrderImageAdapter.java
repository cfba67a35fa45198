/*
 * Shows only the cover image of each product in an order. Each row inflates img_order_item once
 * and caches its ImageView in a holder. On every bind it loads the default image through
 * ImageLoader2, or sets the fallback icon when the URL is empty. setProducts replaces the list
 * without notifying the view.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.model.ProductModel;
import com.ralmerex.util.ImageLoader2;
import com.example.online.R;

import java.util.List;

public class OrderImageAdapter extends BaseAdapter {

	private Context context;
	private List<ProductModel> products;

	public OrderImageAdapter(Context context) {
		this.context = context;
	}

	public void setProducts(List<ProductModel> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderImageHolder holder;
		if (convertView == null) {
			holder = new OrderImageHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.img_order_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		} else {
			holder = (OrderImageHolder) convertView.getTag();
		}
		// The fallback icon also overwrites any image a recycled row still holds.
		if (!TextUtils.isEmpty(products.get(position).getImg_default())) {
			ImageLoader2.loadImage(context,
					products.get(position).getImg_default(), holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		return convertView;
	}

	class OrderImageHolder {
		ImageView pic;
	}
}
