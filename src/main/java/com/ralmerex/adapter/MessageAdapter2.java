/*
 * Binds MessageEntity entries to the same message_item layout as MessageAdapter, but here the
 * content line is filled, not hidden. setData swaps the list and redraws, and getView sets title,
 * content and create_time on each row.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.MessageEntity;

import java.util.List;

/**
 * Messages to the user: title, content and send time of each.
 */
public class MessageAdapter2 extends BaseAdapter {

	private Context context;
	private List<MessageEntity> messages;

	public MessageAdapter2(Context context) {
		this.context = context;
	}

	public void setData(List<MessageEntity> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads it before setData.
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
		// Views are found once per inflated row and kept in the tag, and recycled rows reuse them.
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
		MessageEntity message = messages.get(position);
		holder.titleText.setText(message.getTitle());
		// Only the text is set; this adapter never hides the content view, so it stays visible as
		// inflated.
		holder.contentText.setText(message.getContent());
		// create_time is shown as it comes, with no formatting.
		holder.timeText.setText(message.getCreate_time());
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView timeText;
	}
}
