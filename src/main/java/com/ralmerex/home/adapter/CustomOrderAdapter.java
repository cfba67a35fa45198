/*
 * Lists custom orders, showing each one's customize id and order id. Taps on a row's view and
 * cancel buttons go to OnCustomClickListener. The click handlers are attached once, when a row is
 * created; each bind only updates the tags and texts.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Custom;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * Rows of the custom orders, each with "view order" and "cancel". The context that creates it
 * must implement OnCustomClickListener.
 */
public class CustomOrderAdapter extends BaseAdapter {

	private List<Custom> customs;

	private OnCustomClickListener listener;

	public CustomOrderAdapter(Context context) {
		// Cast without a check. A context that does not implement OnCustomClickListener throws
		// ClassCastException here.
		this.listener = (OnCustomClickListener) context;
	}

	public void setData(List<Custom> customs) {
		this.customs = customs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customs == null ? 0 : customs.size();
	}

	@Override
	public Object getItem(int position) {
		return customs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		Custom custom = customs.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = AppUtils.inflateLayout(R.layout.custom_order_item);
			holder.customizeId = (TextView) view.findViewById(R.id.tvCustomizeId);
			holder.orderId = (TextView) view.findViewById(R.id.tvOrderId);
			holder.view = (TextView) view.findViewById(R.id.tvView);
			holder.cancel = (TextView) view.findViewById(R.id.tvCancel);
			// The buttons read the custom order from their tag, so a recycled row reports the one
			// it shows.
			holder.view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCustomClick((Custom) v.getTag());
				}
			});
			holder.cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancelClick((Custom) v.getTag());
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// The tags are set on every bind, including the first, and the handlers attached at
		// creation read the order from them.
		holder.view.setTag(custom);
		holder.cancel.setTag(custom);
		// The labels put 定制编号 (custom number) and 订单ID (order id) in front of the values.
		holder.customizeId.setText("定制编号：" + custom.getCustomize_id());
		holder.orderId.setText("订单ID：" + custom.getOrder_id());
		return view;
	}

	class ViewHolder {
		TextView customizeId;
		TextView orderId;
		TextView view;
		TextView cancel;
	}

	public interface OnCustomClickListener {
		void onCustomClick(Custom custom);

		void onCancelClick(Custom custom);
	}
}
