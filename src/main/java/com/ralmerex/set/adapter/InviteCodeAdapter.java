/*
 * Lists invite codes with their rebate percentage and a copy action. Unlike the sibling adapters,
 * the listener comes from a Fragment, which the constructor casts to OnCopyListener. The copy view
 * is tagged with the bound InviteCode on each bind, so its single click handler reports the code
 * the row currently shows.
 */
package com.ralmerex.set.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.model.InviteCode;
import com.example.online.R;

import java.util.List;

public class InviteCodeAdapter extends BaseAdapter{
	private List<InviteCode> inviteCodes;
	private OnCopyListener listener;
	
	/**
	 * No Context is stored here; rows are inflated through AppUtils.inflateLayout.
	 */
	public InviteCodeAdapter(Fragment context) {
		super();
		// The hosting fragment must implement the listener
		listener = (OnCopyListener) context;
	}
	
	public void setInviteCodes(List<InviteCode> inviteCodes) {
		this.inviteCodes = inviteCodes;
		// Setting the list refreshes the view immediately.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return inviteCodes == null?0:inviteCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InviteCode model = (InviteCode) getItem(position);
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = AppUtils.inflateLayout(R.layout.invite_code_item);
			holder.codeView = (TextView) convertView.findViewById(R.id.tvInvitecode);
			holder.addPriceView = (TextView) convertView.findViewById(R.id.tvAddPrice);
			holder.copyView = (TextView) convertView.findViewById(R.id.tvCopy);
			holder.copyView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InviteCode model = (InviteCode) holder.copyView.getTag();
					// The copy handler passes the InviteCode model to the listener; what is done
					// with it is up to the fragment.
					listener.onCopy(model);
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.copyView.setTag(model);
		holder.codeView.setText(model.getInvite_code());
		// The rebate is shown as a label, then the value, then a percent sign, so an addprice of 5
		// ends in "5%".
		holder.addPriceView.setText("返利"+model.getAddprice()+"%");
		
		return convertView;
	}
	
	class ViewHolder{
		TextView codeView,addPriceView,copyView;
	}
	
	public interface OnCopyListener{
		void onCopy(InviteCode code);
	}

}
