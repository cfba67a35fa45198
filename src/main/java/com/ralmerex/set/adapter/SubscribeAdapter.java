package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.example.online.R;

import java.util.List;

/**
 * Provides a two-level expandable list of categories in which both groups and children are
 * Subscribe objects that show cate_name. Groups show an arrow whose icon follows the expanded
 * state. Edit icons exist in both row layouts but are hidden when the rows are inflated. Ids are
 * plain positions, and hasStableIds reports false to match. setGroups does not notify, so the
 * caller must refresh after replacing data.
 */
public class SubscribeAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<Subscribe> groups;
	
	public SubscribeAdapter(Context ctx, List<Subscribe> models) {
		context = ctx;
		groups = models;
	}
	
	public void setGroups(List<Subscribe> groups) {
		this.groups = groups;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are read from the group's getChildren list and cast back to Subscribe by
		// getChildView.
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Subscribe subscribe = (Subscribe) getChild(groupPosition, childPosition);
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_children_item, null);
			childViewHolder.cateNameView = (TextView) convertView.findViewById(R.id.tvCateName);
			childViewHolder.editIcon = (ImageView) convertView.findViewById(R.id.ivEdit);
			// The edit icon is hidden once at inflation; nothing in this adapter shows it again,
			// so reused rows stay hidden.
			childViewHolder.editIcon.setVisibility(View.GONE);
			convertView.setTag(childViewHolder);
		}else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		childViewHolder.cateNameView.setText(subscribe.getCate_name());
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with a null child list reports 0 children rather than failing.
		return groups.get(groupPosition).getChildren()==null?0:groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Null groups count as zero, which is why the other group lookups are never reached before
		// data exists.
		return groups==null?0:groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Subscribe subscribe = (Subscribe) getGroup(groupPosition);
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_group_item, null);
			groupViewHolder.upDownIcon = (ImageView) convertView.findViewById(R.id.ivUpDown);
			groupViewHolder.cateNameView = (TextView) convertView.findViewById(R.id.tvCateName);
			groupViewHolder.editIcon = (ImageView) convertView.findViewById(R.id.ivEdit);
			groupViewHolder.editIcon.setVisibility(View.GONE);
			convertView.setTag(groupViewHolder);
		}else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		groupViewHolder.cateNameView.setText(subscribe.getCate_name());
		
		// The arrow is set on every bind from isExpanded, so a recycled group row never shows a
		// stale direction.
		if (isExpanded) {
			groupViewHolder.upDownIcon.setImageResource(R.drawable.icon_up_b);
		}else {
			groupViewHolder.upDownIcon.setImageResource(R.drawable.icon_down_b);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver click callbacks for child rows.
		return true;
	}
	
	private class GroupViewHolder {
		ImageView upDownIcon,editIcon;
		TextView cateNameView;
	}
	
	private class ChildViewHolder {
		ImageView editIcon;
		TextView cateNameView;
	}

}
