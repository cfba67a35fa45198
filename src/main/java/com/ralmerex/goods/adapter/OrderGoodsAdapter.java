/*
 * Lists the goods of an order, showing image, name, sale price, quantity and product code per row.
 * Rows inflate order_goods_item once and keep their views in a holder on the tag. Each bind reads
 * the ProductModel at the position again and overwrites the image, name, price, quantity and code,
 * using a fallback drawable when no image URL is given. setProducts keeps the list without
 * notifying, so the caller triggers redraws.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.ProductModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.example.online.R;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<ProductModel> products;

	public OrderGoodsAdapter(Context context) {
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
		OrderGoodsHolder holder;
		if (convertView == null) {
			holder = new OrderGoodsHolder();
			// Inflating with a null parent means the layout parameters of the item's root element
			// are not applied during inflation.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_goods_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.name = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.price = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.number = (TextView) convertView
					.findViewById(R.id.tvNumber);
			holder.productSn = (TextView) convertView.findViewById(R.id.tvProductSn);
			convertView.setTag(holder);
		} else {
			holder = (OrderGoodsHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(products.get(position).getImg_default())) {
			ImageLoader2.loadImage(context,
					products.get(position).getImg_default(), holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		holder.name.setText(products.get(position).getGoods_name());
		// The sale price goes through AppUtils.formatPrice and is prefixed with a yuan sign.
		holder.price.setText("￥"
				+ AppUtils.formatPrice(products.get(position)
						.getSaleprice()));
		// Quantity is shown as "X" plus the activity count; a count of 2 shows "X2".
		holder.number.setText("X" + products.get(position).getActivityNums());
		holder.productSn.setText("编码：" + products.get(position).getProduct_sn());
		return convertView;
	}

	class OrderGoodsHolder {
		ImageView pic;
		TextView name;
		TextView price;
		TextView number;
		TextView productSn;
	}
}
