/*
 * Lists departments by name, each with edit and delete buttons. The constructor casts the hosting
 * Context to OnDepartmentActionListener. Both buttons are tagged with the bound Department on
 * every bind, so handlers created once per inflated view act on the row's current department.
 * Deleting asks for confirmation through ConfirmDialog, and only the positive button calls
 * onDelete.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerex.model.Department;
import com.ralmerex.myview.ConfirmDialog;
import com.example.online.R;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter{
	private List<Department> departments;
	private Context context;
	private OnDepartmentActionListener listener;
	
	public DepartmentAdapter(Context context) {
		super();
		this.context = context;
		// The hosting context must implement the listener
		listener = (OnDepartmentActionListener) context;
	}
	
	/**
	 * Replaces the list without notifyDataSetChanged; the caller must refresh the list afterwards.
	 */
	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}
	
	@Override
	public int getCount() {
		// Null counts as an empty list.
		return departments==null?0:departments.size();
	}

	@Override
	public Object getItem(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Department department = departments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.department_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tvDepartmentName);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDel);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			holder.editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The edit handler reads its own button's tag, so it follows whatever
					// department was bound most recently.
					Department department = (Department) holder.editButton.getTag();
					listener.onEdit(department);
				}
			});
			
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The department is captured as final before the dialog opens, so the confirm
					// callback deletes the entry that was tapped even if the row is rebound
					// meanwhile.
					final Department department = (Department) holder.deleteButton.getTag();
					ConfirmDialog dialog = new ConfirmDialog(context);
					// Only the positive button reaches the listener; any other way of closing
					// leaves the department in place.
					dialog.builder().setMessage("确定删除该部门？").setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onDelete(department);
						}
					}).show();
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both tags are reset on each bind, including for reused views, to keep the handlers in
		// step with the displayed row.
		holder.editButton.setTag(department);
		holder.deleteButton.setTag(department);
		
		holder.nameView.setText(department.getDept_name());
		return convertView;
	}
	
	class ViewHolder{
		TextView nameView;
		Button editButton,deleteButton;
	}
	
	/**
	 * Implemented by the hosting Context; it receives the department taken from the tapped row.
	 */
	public interface OnDepartmentActionListener{
		void onEdit(Department department);
		void onDelete(Department department);
	}

}
