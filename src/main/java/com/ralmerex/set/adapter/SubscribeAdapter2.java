/*
 * Shows category groups, each expandable to its child categories. A tap on a child's icon becomes
 * a call on the hosting context, which must implement SubscribeAdapterListener. Groups show an up
 * or down arrow from their expanded state and hide the edit icon. Children show an add icon when
 * subscribe_id is 0 and a delete icon otherwise. Rows are recycled through view holders kept in
 * each row view's tag.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.example.online.R;

import java.util.List;

/**
 * All categories as groups with their child categories. A child with a subscribe_id is subscribed:
 * its icon cancels the subscription; an unsubscribed child's icon asks for a markup to subscribe.
 * Both go to the hosting context through SubscribeAdapterListener.
 */
public class SubscribeAdapter2 extends BaseExpandableListAdapter {
	private Context context;
	private List<Subscribe> groups;
	private SubscribeAdapterListener listener;

	/**
	 * The cast fails with ClassCastException here if the context does not implement the listener.
	 */
	public SubscribeAdapter2(Context ctx, List<Subscribe> models) {
		context = ctx;
		groups = models;
		listener = (SubscribeAdapterListener) ctx;
	}

	/**
	 * Replaces the groups without calling notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void setGroups(List<Subscribe> groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so they shift whenever the groups change; hasStableIds reports false
		// to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Subscribe subscribe = (Subscribe) getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			// The row is inflated without a parent, so the layout params on the XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_children_item, null);
			holder.cateNameView = (TextView) convertView.findViewById(R.id.tvCateName);
			holder.editIcon = (ImageView) convertView.findViewById(R.id.ivEdit);
			// The click listener is attached only once, when the row view is created; recycled
			// rows keep it.
			final ImageView editIcon = holder.editIcon;
			holder.editIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so a recycled row acts on the child it shows now
					Subscribe child = (Subscribe) editIcon.getTag();
					// A subscribe_id of 0 means not subscribed, so the host is asked for a markup
					// for that cate_id. Any other id is handed over for deletion.
					if (child.getSubscribe_id() == 0) {
						listener.onAddPrice(child.getCate_id());
					} else {
						listener.deleteSubscribe(child.getSubscribe_id());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The tag must be set on every bind, new or recycled, because the click listener takes its
		// child from it.
		holder.editIcon.setTag(subscribe);
		holder.cateNameView.setText(subscribe.getCate_name());
		// The icon follows subscribe_id on every bind, so a recycled row never keeps the previous
		// child's icon.
		holder.editIcon.setImageResource(subscribe.getSubscribe_id() == 0 ? R.drawable.icon_subscribe_add
				: R.drawable.icon_subscribe_del);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children.
		return groups.get(groupPosition).getChildren() == null ? 0 : groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null group list gives an empty list.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Subscribe subscribe = (Subscribe) getGroup(groupPosition);
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_group_item, null);
			holder.upDownIcon = (ImageView) convertView.findViewById(R.id.ivUpDown);
			holder.cateNameView = (TextView) convertView.findViewById(R.id.tvCateName);
			// The group layout shares the edit icon with the child layout. It is hidden once at
			// inflation, and recycled group rows keep it hidden.
			convertView.findViewById(R.id.ivEdit).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.cateNameView.setText(subscribe.getCate_name());
		// The arrow is set on every bind from the expanded state, so a recycled group row shows
		// the right direction.
		holder.upDownIcon.setImageResource(isExpanded ? R.drawable.icon_up_b : R.drawable.icon_down_b);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report selectable, which lets the expandable list deliver child clicks.
		return true;
	}

	private class GroupViewHolder {
		ImageView upDownIcon;
		TextView cateNameView;
	}

	private class ChildViewHolder {
		ImageView editIcon;
		TextView cateNameView;
	}

	public interface SubscribeAdapterListener {
		/**
		 * This is called with the subscription's id when a subscribed child's icon is tapped.
		 */
		void deleteSubscribe(int subscribeId);

		/**
		 * This is called with the category id when an unsubscribed child's icon is tapped.
		 */
		void onAddPrice(int cateId);
	}
}
