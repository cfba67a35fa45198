/*
 * Shows goods in grid cells: picture, name, and sale price behind a ￥ sign. A product with an
 * empty img_default gets a placeholder drawable instead of a loaded picture. setData does not
 * refresh, so the caller must call notifyDataSetChanged. A null list shows no cells.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;

import java.util.List;

/**
 * Goods in a grid: picture, name and sale price.
 */
public class GoodsGridAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products;

	public GoodsGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Product> products) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = AppUtils.inflateLayout(context, R.layout.item_goods_grid);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.name = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		// The placeholder is set explicitly, so a recycled cell does not keep the previous
		// product's picture.
		if (!TextUtils.isEmpty(product.getImg_default())) {
			ImageLoader2.loadImage(context, product.getImg_default(), holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		holder.name.setText(product.getGoods_name());
		// AppUtils.formatPrice formats saleprice before the currency sign is put in front.
		holder.price.setText("￥" + AppUtils.formatPrice(product.getSaleprice()));
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name, price;
	}
}
