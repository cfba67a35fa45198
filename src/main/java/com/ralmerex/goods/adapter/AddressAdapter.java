/*
 * Binds a list of addresses into selectable rows that show the name, the mobile number, the joined
 * address and a default marker. The hosting context must implement OnAddressClickListener. Each
 * row's edit view carries its current Address as a tag, so a tap reports the address bound to that
 * row even after the row has been recycled.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Address;

import java.util.List;

/**
 * The addresses to pick from, in list order. A row's "编辑" tells the host which address to edit.
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * Called with the address whose edit view was tapped.
	 */
	public interface OnAddressClickListener {
		void onAddressClick(Address address);
	}

	private Context context;
	private List<Address> addresses;
	private OnAddressClickListener listener;

	/**
	 * The context must implement OnAddressClickListener.
	 */
	public AddressAdapter(Context context) {
		this.context = context;
		// The constructor casts the context at once, so a context that does not implement the
		// interface throws ClassCastException here.
		this.listener = (OnAddressClickListener) context;
	}

	public void setData(List<Address> addresses) {
		// The list is only stored; the caller has to call notifyDataSetChanged for the change to
		// show.
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		// Returns 0 when no data has been set, so an empty adapter never calls getView.
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_select, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tvRealName);
			holder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
			holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.defaultView = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.editView = (TextView) convertView.findViewById(R.id.tvEdit);
			// The click listener is attached once per inflated row and reads the address from the
			// view's tag instead of capturing one address.
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAddressClick((Address) v.getTag());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = addresses.get(position);
		// The tag is set again on every bind, so a recycled row reports the address it now shows.
		holder.editView.setTag(address);
		holder.nameView.setText(address.getRealname());
		holder.mobileView.setText(address.getMobile());
		StringBuilder text = new StringBuilder();
		// The non-empty parts are joined in order with no separator; for example "P", "", "A" and
		// "Road 1" give "PARoad 1".
		for (String part : new String[]{address.getProvince(), address.getCity(), address.getArea(), address.getAddr()}) {
			if (!TextUtils.isEmpty(part)) {
				text.append(part);
			}
		}
		holder.addressView.setText(text.toString());
		// The default marker shows only when is_default is 1.
		holder.defaultView.setVisibility(address.getIs_default() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView nameView, mobileView, addressView, defaultView, editView;
	}
}
