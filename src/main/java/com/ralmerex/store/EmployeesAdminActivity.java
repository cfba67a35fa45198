/*
 * Manages staff and departments on one screen. Staff come from a GET keyed by the signed-in user
 * id and are held in the employees field, which EmployeeAdapter reads directly; a reload replaces
 * the list, and a successful delete removes the entry in place. Departments are handled by a
 * DepartmentListFragment that is added once to its container and reused after the activity is
 * recreated. This activity implements that fragment's row listener: it opens
 * DepartmentEditActivity for edits and hands deletes back to the fragment. Adding or editing staff
 * opens EmployeeEditActivity, and onRestart refreshes both lists when the user comes back.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Department;
import com.ralmerex.model.Employee;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.DepartmentEditActivity;
import com.ralmerex.set.DepartmentListFragment;
import com.ralmerex.set.adapter.DepartmentAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

import java.util.List;

/**
 * 员工管理: the shop's staff with add, edit and delete, and below them the departments
 * (DepartmentListFragment, whose rows report edit and delete here). Both lists load again when
 * the screen comes back from the editors.
 */
public class EmployeesAdminActivity extends BaseFragmentActivity implements DepartmentAdapter.OnDepartmentActionListener {

    private ListView listView;
    private TextView emptyView;
    /**
     * This is null until the first load returns, and it becomes null again when a reply body is
     * null; getCount returns 0 while it is null.
     */
    private List<Employee> employees;
    private EmployeeAdapter adapter;
    private DepartmentListFragment departmentFragment;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_employees_admin);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("员工管理");
        // The editor opens with no flag extra, so it runs in add mode.
        Button addButton = (Button) findViewById(R.id.ibAdd);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmployeesAdminActivity.this, EmployeeEditActivity.class));
            }
        });

        listView = (ListView) findViewById(R.id.lvEmployee);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        adapter = new EmployeeAdapter();
        listView.setAdapter(adapter);

        // The existing fragment is looked up first, so a restored fragment is reused after
        // recreation instead of a second one being added.
        departmentFragment = (DepartmentListFragment) getSupportFragmentManager().findFragmentById(R.id.flDepartment);
        if (departmentFragment == null) {
            departmentFragment = new DepartmentListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.flDepartment, departmentFragment).commit();
        }
    }

    @Override
    protected void onInitFinished() {
        // The first staff load waits for onInitFinished; later loads come from onRestart.
        loadEmployees();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this screen comes back from the staff or department editors, so
        // changes made there show up here.
        loadEmployees();
        // As DepartmentsActivity does: the whole page loads again if the list never showed.
        if (departmentFragment.pageIndex == 5) {
            departmentFragment.reloadDepartments();
        } else {
            departmentFragment.showLoading();
        }
    }

    private void loadEmployees() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        AjaxParams params = new AjaxParams();
        // The user id is sent as a string parameter named UserId.
        params.put("UserId", "" + UserSession.getUserId());
        new FinalHttp().get("https://api.shop.example/api/CorpEmployee/GetList", UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The whole list is replaced and then redrawn. The empty label shows for both a
                // null and an empty list.
                employees = o == null ? null : ResponseParser.parseEmployees(o.toString());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(employees == null || employees.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network);
            }
        });
    }

    private void deleteEmployee(final Employee employee) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // The id goes in the query string and no form params are sent. Employee's user_id is the
        // value sent here, the same value EmployeeEditActivity sends as employeeId.
        new FinalHttp().post("https://api.shop.example/api/CorpEmployee/Delete?EmployeeId=" + employee.getUser_id(), UserSession.getToken(), null, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                LoadingDialog.show(EmployeesAdminActivity.this);
            }

            @Override
            public void onSuccess(Object o) {
                LoadingDialog.dismiss();
                ResultMessage result = o == null ? null : ResponseParser.fromJson(o, ResultMessage.class);
                if (result != null && "Success".equals(result.getType())) {
                    AppUtils.toast("已删除该员工");
                    // Only the local list changes; the staff list is not fetched again after a
                    // delete.
                    employees.remove(employee);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(employees.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    AppUtils.toast("删除员工失败");
                }
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                LoadingDialog.dismiss();
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network);
            }
        });
    }

    private void editEmployee(Employee employee) {
        Intent intent = new Intent(this, EmployeeEditActivity.class);
        // -1 selects EmployeeEditActivity's edit mode.
        intent.putExtra("flag", -1);
        // Each current value travels as its own extra, and EmployeeEditActivity rebuilds a
        // Department from dept_id and dept_name.
        intent.putExtra("user_id", employee.getUser_id());
        intent.putExtra("realname", employee.getRealname());
        intent.putExtra("mobile", employee.getMobile());
        intent.putExtra("dept_id", employee.getDept_id());
        intent.putExtra("dept_name", employee.getDept_name());
        startActivity(intent);
    }

    @Override
    public void onEdit(Department department) {
        Intent intent = new Intent(this, DepartmentEditActivity.class);
        // The same -1 flag as for the staff editor is sent, and the department goes in a Bundle as
        // a Serializable under "department".
        intent.putExtra("flag", -1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", department);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDelete(Department department) {
        // The fragment sends the delete itself and updates its own list.
        departmentFragment.deleteDepartment(department);
    }

    /**
     * Staff rows: name, mobile and department, with edit and delete (confirmed first).
     */
    private class EmployeeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return employees == null ? 0 : employees.size();
        }

        @Override
        public Object getItem(int position) {
            return employees.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so both buttons get new listeners on every call, each bound
            // to this position's employee.
            if (convertView == null) {
                convertView = LayoutInflater.from(EmployeesAdminActivity.this).inflate(R.layout.employee_item, parent, false);
            }
            final Employee employee = employees.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(employee.getRealname());
            ((TextView) convertView.findViewById(R.id.tvInfo)).setText(employee.getMobile() + "  " + employee.getDept_name());
            convertView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editEmployee(employee);
                }
            });
            convertView.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only from the dialog's positive button.
                    new ConfirmDialog(EmployeesAdminActivity.this).builder().setMessage("确定删除该员工？").setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteEmployee(employee);
                        }
                    }).show();
                }
            });
            return convertView;
        }
    }
}
