/*
 * Binds bargain goods into list rows showing name, end time, original and floor price, and a cover
 * image. setGoods swaps the list and notifies the view. getView reuses the holder cached on a
 * recycled row's tag and rewrites the name, end time, prices and image on each bind, so those
 * fields carry nothing over from the previous item. Prices go through AppUtils.formatPrice behind
 * a yuan sign. Images load through ImageLoader2, with a local fallback drawable when the URL is
 * empty.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Goods;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.example.online.R;

import java.util.List;

public class BargainAdapter extends BaseAdapter {

	private Context context;
	private List<Goods> goods;

	public BargainAdapter(Context context) {
		this.context = context;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BargainHolder holder;
		// The item is fetched before any inflation. getItem would fail on a null list, but
		// getCount reports zero then, so the list asks for no rows.
		Goods item = (Goods) getItem(position);
		if (convertView == null) {
			holder = new BargainHolder();
			convertView = AppUtils.inflateLayout(R.layout.item_bargain);
			holder.pic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.name = (TextView) convertView.findViewById(R.id.tvGoodsName);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.tvOldSalePrice);
			holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.endTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			holder.qkjLabel = (TextView) convertView.findViewById(R.id.tvQkj);
			convertView.setTag(holder);
		} else {
			holder = (BargainHolder) convertView.getTag();
		}
		// A null or empty name falls back to a fixed label, so the row never shows a blank or the
		// text "null".
		if (!TextUtils.isEmpty(item.getGoodsName())) {
			holder.name.setText("" + item.getGoodsName());
		} else {
			holder.name.setText("商品名称");
		}
		// When the end-time description is empty, the text is cleared, so a recycled row never
		// keeps the previous end time.
		if (!TextUtils.isEmpty(item.getEndTimeDesc())) {
			holder.endTime.setText("结束时间：" + item.getEndTimeDesc());
		} else {
			holder.endTime.setText("");
		}
		// The original sale price and the floor price are both formatted the same way and prefixed
		// with a yuan sign.
		holder.oldPrice.setText("￥" + AppUtils.formatPrice(item.getOldSalePrice()));
		holder.price.setText("￥" + AppUtils.formatPrice(item.getFloorPrice()));
		// Without an image URL the row gets the local fallback icon. This also replaces any
		// picture left over from a recycled row.
		if (!TextUtils.isEmpty(item.getImgDefault())) {
			ImageLoader2
					.loadImage(context, item.getImgDefault(), holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.icon_tpjzsb_s);
		}
		return convertView;
	}

	class BargainHolder {
		ImageView pic;
		TextView name;
		TextView oldPrice;
		TextView price;
		TextView endTime;
		TextView qkjLabel;
	}

}
