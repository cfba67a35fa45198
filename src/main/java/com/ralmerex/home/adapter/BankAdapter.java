/*
 * Binds each Bank to a row, shortening the card number to its tail and hiding the default badge
 * unless is_default is 1. Edit taps are forwarded only when the hosting context implements
 * OnBankClickListener; otherwise they do nothing. The list is shown by reference and refreshed
 * only when the caller asks.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Bank;
import com.example.online.R;

import java.util.List;

/**
 * The user's bank cards: bank name, the last four digits, a default mark and an edit button. The
 * edit button goes to the context, which hosts the list and listens (OnBankClickListener).
 */
public class BankAdapter extends BaseAdapter {
	private Context context;
	private List<Bank> banks;
	private OnBankClickListener listener;

	public BankAdapter(Context context) {
		this.context = context;
		// Only a context that implements the interface becomes the listener; otherwise listener
		// stays null.
		if (context instanceof OnBankClickListener) {
			listener = (OnBankClickListener) context;
		}
	}

	/**
	 * Does not call notifyDataSetChanged; the caller refreshes the list.
	 */
	public void setData(List<Bank> banks) {
		this.banks = banks;
	}

	@Override
	public int getCount() {
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_item, null);
			holder = new ViewHolder();
			holder.bankNameText = (TextView) convertView.findViewById(R.id.tvBankName);
			holder.cardnoText = (TextView) convertView.findViewById(R.id.tvBankCardno);
			holder.defaultText = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.editText = (TextView) convertView.findViewById(R.id.tvEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Bank bank = banks.get(position);
		holder.bankNameText.setText(bank.getBank_name());
		// A null card number becomes empty. The substring keeps the last four characters:
		// "1234567890" gives "尾号7890". "12" gives "尾号12", because the start index is clamped to 0.
		String cardno = bank.getBank_cardno() == null ? "" : bank.getBank_cardno();
		holder.cardnoText.setText("尾号" + cardno.substring(Math.max(0, cardno.length() - 4)));
		// Any value other than 1 hides the badge. GONE also frees the badge's space in the row.
		holder.defaultText.setVisibility(bank.getIs_default() == 1 ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, capturing the Bank now shown. A recycled row
		// therefore reports its current card, not the one it first held.
		holder.editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBankSelected(bank);
				}
			}
		});
		return convertView;
	}

	public interface OnBankClickListener {
		void onBankSelected(Bank bank);
	}

	class ViewHolder {
		TextView bankNameText;
		TextView cardnoText;
		TextView defaultText;
		TextView editText;
	}
}
