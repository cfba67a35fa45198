/*
 * Binds MessageXt entries to message_item rows. setData swaps the list and redraws, and getView
 * fills the title and date and hides the content line.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.MessageXt;

import java.util.List;

/**
 * System messages: the title and the date of each.
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageXt> messages;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<MessageXt> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows until setData supplies one.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row has its three views found once and kept in the tag; a recycled row takes them
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tvMsgTitle);
			holder.contentText = (TextView) convertView.findViewById(R.id.tvMsgContent);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvMsgTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageXt message = messages.get(position);
		holder.titleText.setText(message.getTitle());
		// The shared message_item layout has a content line, but this list shows none, so it is
		// hidden on every bind, recycled rows included.
		holder.contentText.setVisibility(View.GONE);
		// The date string is shown as it comes, with no formatting.
		holder.timeText.setText(message.getDate());
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView timeText;
	}
}
