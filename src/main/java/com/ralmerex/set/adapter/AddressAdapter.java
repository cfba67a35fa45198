/*
 * Binds a list of addresses to rows that show the name, the mobile number, a joined address line,
 * a default checkbox, and edit and delete buttons. The constructor casts the hosting Context to
 * OnAddressActionListener, so a host that doesn't implement it fails with a ClassCastException.
 * Each row's widgets are tagged with the Address currently bound to them. Click handlers are wired
 * once per inflated view, and because they read the tag, they act on whatever address a recycled
 * row now shows. Delete goes through a confirmation dialog first; toggling the default box edits
 * the Address in place before the listener hears of it.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralmerex.model.Address;
import com.ralmerex.myview.ConfirmDialog;
import com.example.online.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	private List<Address> addresses;
	private Context context;
	private OnAddressActionListener listener;
	
	public AddressAdapter(Context context) {
		super();
		this.context = context;
		// The hosting context must implement the listener
		listener = (OnAddressActionListener) context;
	}
	
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must trigger a
	 * refresh before the list shows the new data.
	 */
	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setAddresses is ever
		// called.
		return addresses==null?0:addresses.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Address address = addresses.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tvRealName);
			holder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
			holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.defaultBox = (CheckBox) convertView.findViewById(R.id.cbDefault);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDel);
			// The checkbox has already flipped by the time onClick runs, so isChecked is the new
			// choice: checked writes 1, unchecked writes 0. The listener gets the same mutated
			// object that sits in the list.
			holder.defaultBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Address address = (Address) holder.defaultBox.getTag();
					if (holder.defaultBox.isChecked()) {
						address.setIs_default(1);
					}else {
						address.setIs_default(0);
					}
					
					listener.onDefaultChanged(address);
				}
			});
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			holder.editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The address is read from the checkbox tag. All three widgets are tagged with
					// the same object at bind time, so any of them gives the same result.
					Address address = (Address) holder.defaultBox.getTag();
					listener.onEdit(address);
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Address address = (Address) holder.defaultBox.getTag();
					// The listener is reached only through the dialog's positive button; closing
					// the dialog any other way leaves the address untouched.
					ConfirmDialog dialog = new ConfirmDialog(context);
					dialog.builder().setMessage("确定删除该地址？").setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onDelete(address);
						}
					}).show();
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The tags are reset on every bind, including for reused views, which keeps the handlers
		// created at inflation pointing at this row's address.
		holder.editButton.setTag(address);
		holder.deleteButton.setTag(address);
		holder.defaultBox.setTag(address);
		
		// An empty or null name is written as "" explicitly, so a recycled row does not keep the
		// previous address's text.
		if (!TextUtils.isEmpty(address.getRealname())) {
			holder.nameView.setText(address.getRealname());
		}else {
			holder.nameView.setText("");
		}
		
		if (!TextUtils.isEmpty(address.getMobile())) {
			holder.mobileView.setText(address.getMobile());
		}else {
			holder.mobileView.setText("");
		}
		
		// Province, city, area and street are joined with no separator, and empty or null parts
		// are skipped: province "A", empty city, area "B" and addr "C" give "ABC".
		String a = "";
		if (!TextUtils.isEmpty(address.getProvince())) {
			a += address.getProvince();
		}
		
		if (!TextUtils.isEmpty(address.getCity())) {
			a += address.getCity();
		}
		
		if (!TextUtils.isEmpty(address.getArea())) {
			a += address.getArea();
		}
		
		if (!TextUtils.isEmpty(address.getAddr())) {
			a += address.getAddr();
		}
		
		holder.addressView.setText(a);
		
		// Only 0 shows the unchecked "set as default" state; any other value counts as default.
		// Calling setChecked here doesn't run the onClick handler, so binding never reports a
		// change.
		if (address.getIs_default()==0) {
			holder.defaultBox.setChecked(false);
			holder.defaultBox.setText("设为默认");
			holder.defaultBox.setTextColor(0xff666666);
		}else {
			holder.defaultBox.setChecked(true);
			holder.defaultBox.setText("默认地址");
			holder.defaultBox.setTextColor(0xffD43B33);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nameView,mobileView,addressView;
		CheckBox defaultBox;
		Button editButton,deleteButton;
	}
	
	/**
	 * Implemented by the hosting Context; each callback receives the Address taken from the tapped
	 * row's tag.
	 */
	public interface OnAddressActionListener{
		void onEdit(Address address);
		void onDelete(Address address);
		void onDefaultChanged(Address address);
	}

}
