/*
 * Shows cart items, each with a select checkbox and a quantity text that opens an edit dialog when
 * tapped. Entered quantities are kept in an IdentityHashMap keyed by the Cart object itself, not
 * by equals. The dialog writes both to that map and to the tapped TextView, and getView reads the
 * map back on each bind, so an entered value survives row recycling. Because the key is the object
 * reference, a list of freshly created Cart instances starts with no entered numbers.
 */
package com.ralmerex.set.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Cart;
import com.example.online.R;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter{
	private List<Cart> carts;
	private Context context;
	private AddressAdapter.OnAddressActionListener addressListener;
	private int selectedPosition;
	/**
	 * Entries are looked up by reference. A cart with no entry yields null, and
	 * TextView.setText(null) shows empty text.
	 */
	private Map<Cart, String> numbers = new IdentityHashMap<Cart, String>();
	
	public CartAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Replaces the list without notifying, so the caller has to refresh the view.
	 */
	public void setCarts(List<Cart> carts) {
		this.carts = carts;
	}
	
	@Override
	public int getCount() {
		return carts == null ? 0 : carts.size();
	}

	@Override
	public Object getItem(int position) {
		return carts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppUtils.logDebug("position>>>"+position);
		Cart cart = carts.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
			holder.numberView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the position captured when this row view was inflated. The cart
					// edited by the dialog comes from the view's tag, not from this position.
					selectedPosition = position;
					showNumberDialog((TextView)v);
				}
			});
			
			// The handler body is empty, so toggling the box changes only the widget and not the
			// cart's isOk value.
			holder.selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both widgets are retagged on each bind, so the dialog opened from a reused row edits the
		// cart now shown.
		holder.selectBox.setTag(cart);
		holder.numberView.setTag(cart);
		holder.numberView.setText(numbers.get(cart));
		// isOk 0 means unchecked; any other value means checked.
		if (cart.getIsOk()==0) {
			holder.selectBox.setChecked(false);
		}else {
			holder.selectBox.setChecked(true);
		}
		
		return convertView;
	}
	
	private void showNumberDialog(TextView textView) {
		LinearLayout editNumberView = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.edit_number_dialog, null);
		EditText etNumber = (EditText) editNumberView.findViewById(R.id.etNumber);
		final TextView tvNumber = textView;
		// The dialog is shown before its window is sized and given content. Its width is the
		// screen width minus 100 pixels, so 1080 becomes 980. The cast to Activity requires the
		// adapter's context to be an Activity.
		final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.show();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() - 100;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(editNumberView);
		editNumberView.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The raw text is stored without checks, so empty input saves "" and
						// non-numeric text is kept as typed. The map is updated as well as the
						// TextView so that a later rebind shows the same value.
						numbers.put((Cart) tvNumber.getTag(), etNumber.getText().toString());
						tvNumber.setText(etNumber.getText().toString());
					}
				});
		editNumberView.findViewById(R.id.btnCanl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel closes the dialog and leaves the map and the text as they were.
						dialog.dismiss();
					}
				});

	}
	
	class ViewHolder{
		TextView titleView,priceView,numberView,unitView,subtotalView;
		CheckBox selectBox;
		Button minusButton,plusButton;
	}

}
