/*
 * Binds coupons for an order into rows that show the price, the name, the spend rule and the date
 * range, plus a mark whose selected state follows the coupon's isSelect flag. The selection itself
 * lives in the CouponModel objects, so the caller changes it there and redraws the list.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;

import java.util.List;

/**
 * The coupons usable for an order, each with its mark showing whether it is selected.
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<CouponModel> coupons;

	public CouponAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CouponModel> coupons) {
		// The list is only stored; the caller must call notifyDataSetChanged afterwards.
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		// With no data set the count is 0, so getItem and getView are not reached.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_select, null);
			holder = new ViewHolder();
			holder.priceView = (TextView) convertView.findViewById(R.id.tvCouponPrice);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvCouponName);
			holder.ruleView = (TextView) convertView.findViewById(R.id.tvCouponRule);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvCouponDate);
			holder.selectView = (ImageView) convertView.findViewById(R.id.ivCouponSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponModel coupon = coupons.get(position);
		holder.priceView.setText("￥" + AppUtils.formatPrice(coupon.getPrice()));
		holder.nameView.setText(coupon.getCouponName());
		holder.ruleView.setText(coupon.getFullAmountDesc());
		// The date range is joined with " - ", unlike the coupon centre rows, which use " 至 ".
		holder.dateView.setText(coupon.getStartDate() + " - " + coupon.getEndDate());
		// The selected state is set on every bind, so a recycled row never keeps the mark of an
		// earlier coupon.
		holder.selectView.setSelected(coupon.isSelect());
		return convertView;
	}

	class ViewHolder {
		TextView priceView, nameView, ruleView, dateView;
		ImageView selectView;
	}
}
