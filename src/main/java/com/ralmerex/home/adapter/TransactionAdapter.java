/*
 * Shows one row per transaction with its description, time and a signed amount. setDetails only
 * stores the list and does not refresh the view, so the caller must call notifyDataSetChanged
 * after it.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Collection;
import com.ralmerex.model.TransactionDetail;
import com.example.online.R;

import java.util.List;

/**
 * 交易信息明细
 */
public class TransactionAdapter extends BaseAdapter {
	private Context context;
	private List<TransactionDetail> details;

	public TransactionAdapter (Context context) {
		this.context = context;
	}
	
	public void setDetails(List<TransactionDetail> details) {
		this.details = details;
	}

	
	@Override
	public int getCount() {
		// With no list set, the list is shown empty.
		return details==null?0:details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TransactionDetail detail = details.get(position);
		View v;
		if (convertView == null) {
			holder = new ViewHolder();
			v=LayoutInflater.from(context).inflate(R.layout.transaction_item, null);
			holder.introText = (TextView) v.findViewById(R.id.tvIntro);
			holder.createTimeText = (TextView) v
					.findViewById(R.id.tvCreateTime);
			holder.moneyText = (TextView) v.findViewById(R.id.tvMoney);
			v.setTag(holder);

		} else {
			v=convertView;
			holder = (ViewHolder) v.getTag();
		}

		holder.introText.setText(detail.getIntro());
		holder.createTimeText.setText(detail.getCreate_time());
		// Outgoing money takes precedence: a nonzero explode amount shows with a minus sign even
		// if the import amount is also set. When both are 0 the row shows "+￥0.00".
		if (detail.getExplode_money() != 0) {
			holder.moneyText.setText("-￥" + AppUtils.formatPrice(detail.getExplode_money()));
		}else if(detail.getImport_money() != 0){
			holder.moneyText.setText("+￥" + AppUtils.formatPrice(detail.getImport_money()));
		}else{
			holder.moneyText.setText("+￥0.00");
		}
		
		return v;
	}
	
	/**
	 * Declared here for callers; this adapter does not call it.
	 */
	public interface CollectionListener{
		void onCollected(Collection collection);
	}

	class ViewHolder {
		/** 交易名称 */
		TextView introText;
		/** 交易时间 */
		TextView createTimeText;
		/** 交易金额 */
		TextView moneyText;
	}

}
