/*
 * Lists coupons in the coupon centre, each row showing the price, the spend rule, the name, the
 * date range and a claim button. setCoupons replaces the list and redraws it. A tap on a row's
 * button passes that row's coupon to the registered OnCouponClickListener, and does nothing when
 * no listener is registered.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerex.model.CouponModel;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * The coupons of the coupon centre, each with a button to claim it. A coupon already claimed
 * (receiveState 1) shows a disabled "已领取".
 */
public class CouponActions extends BaseAdapter {
	private Context context;
	private List<CouponModel> coupons;
	/**
	 * The listener is optional; when it is null, button taps are ignored.
	 */
	private OnCouponClickListener listener;

	public CouponActions(Context context) {
		this.context = context;
	}

	public void setOnCouponClickListener(OnCouponClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the coupons and refreshes the list.
	 */
	public void setCoupons(List<CouponModel> coupons) {
		// This adapter redraws itself on new data, so callers need not call notifyDataSetChanged.
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_center_item, null);
			holder = new ViewHolder();
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.fullAmountText = (TextView) convertView.findViewById(R.id.tvFullAmount);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvCouponName);
			holder.dateText = (TextView) convertView.findViewById(R.id.tvDate);
			holder.receiveButton = (Button) convertView.findViewById(R.id.btnReceive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The coupon is declared final so the click listener below can capture this row's coupon.
		final CouponModel coupon = coupons.get(position);
		holder.priceText.setText("￥" + AppUtils.formatPrice(coupon.getPrice()));
		holder.fullAmountText.setText(coupon.getFullAmountDesc());
		holder.nameText.setText(coupon.getCouponName());
		holder.dateText.setText(coupon.getStartDate() + " 至 " + coupon.getEndDate());
		// Both branches set the text and the enabled state, because a recycled row could still
		// hold the previous coupon's state. Only receiveState 1 disables the button.
		if (coupon.getReceiveState() == 1) {
			holder.receiveButton.setText("已领取");
			holder.receiveButton.setEnabled(false);
		} else {
			holder.receiveButton.setText("领取");
			holder.receiveButton.setEnabled(true);
		}
		// A new listener is set on every bind, so a recycled button reports the coupon it now
		// shows.
		holder.receiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReceive(coupon);
				}
			}
		});
		return convertView;
	}

	/**
	 * Called with the coupon whose claim button was tapped; the button is disabled for claimed
	 * coupons, so they never get here by a tap.
	 */
	public interface OnCouponClickListener {
		void onReceive(CouponModel coupon);
	}

	class ViewHolder {
		TextView priceText;
		TextView fullAmountText;
		TextView nameText;
		TextView dateText;
		Button receiveButton;
	}
}
