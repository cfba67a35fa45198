/*
 * Shows a staff form whose name, mobile and department feed one POST that either adds a member
 * under the signed-in user or edits an existing member by id. The form shows at once because
 * createLoader reports success, and handleClick reads the launching intent to fill the fields in
 * edit mode. The department field is shared state: extras set it, a department extra replaces it,
 * and onNewIntent replaces it again when the picker returns. After a successful save the staff
 * list is started and this screen finishes.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.model.Department;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.DepartmentsActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 员工设置: add a staff member or edit one. A "flag" extra of -1 means editing the member whose
 * user_id, realname, mobile, dept_id and dept_name come as extras. The department is picked in
 * DepartmentsActivity (started with a String "flag"), which hands it back as the Serializable
 * "department" extra; the manifest's singleTask brings it back to this instance in onNewIntent.
 */
public class EmployeeEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput, mobileInput;
    private TextView departmentView;
    /**
     * This value is compared with the "flag" extra. Any other value, including the default 0 when
     * the extra is missing, means add mode.
     */
    private final int editFlag = -1;
    private int editMode;
    /**
     * This is set only in edit mode and stays 0 when adding.
     */
    private int employeeId;
    /**
     * This stays null until a department comes from the edit extras, a department extra or
     * onNewIntent. Saving is refused while it is null.
     */
    private Department department;

    @Override
    protected void initViews() {
        titleView.setText("员工设置");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_employee_edit);
        // handleClick binds the fields on this view and may fill them, so it has to run before the
        // view is returned.
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        nameInput = (EditText) view.findViewById(R.id.etRealName);
        mobileInput = (EditText) view.findViewById(R.id.etMobile);
        departmentView = (TextView) view.findViewById(R.id.tvDepartment);
        RelativeLayout departmentRow = (RelativeLayout) view.findViewById(R.id.rlDepartment);
        departmentRow.setOnClickListener(this);

        editMode = getIntent().getIntExtra("flag", 0);
        if (editMode == editFlag) {
            employeeId = getIntent().getIntExtra("user_id", 0);
            nameInput.setText(getIntent().getStringExtra("realname"));
            mobileInput.setText(getIntent().getStringExtra("mobile"));
            department = new Department();
            department.setDept_id(getIntent().getIntExtra("dept_id", 0));
            department.setDept_name(getIntent().getStringExtra("dept_name"));
        }
        // A department extra on the launching intent wins over the one built from dept_id and
        // dept_name, in either mode.
        if (getIntent().getSerializableExtra("department") != null) {
            department = (Department) getIntent().getSerializableExtra("department");
        }
        showDepartment();
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        // The form needs no data before it shows.
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The department picked in DepartmentsActivity.
        if (intent.getSerializableExtra("department") != null) {
            department = (Department) intent.getSerializableExtra("department");
            showDepartment();
        }
    }

    private void showDepartment() {
        // departmentView is null until handleClick has run, and in add mode department is null
        // until one is picked, so either case skips the update.
        if (departmentView != null && department != null) {
            departmentView.setText(department.getDept_name());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlDepartment:
                // This uses a plain startActivity and not an activity result; the chosen
                // department comes back through onNewIntent.
                startActivity(new Intent(this, DepartmentsActivity.class).putExtra("flag", "employee"));
                break;
            case R.id.btnSave:
                saveEmployee();
                break;
        }
    }

    private void saveEmployee() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        // The checks run in order (network, name, mobile, department), and the first failure shows
        // a toast and stops, so no request is sent. The text is not trimmed, so a name of only
        // spaces passes.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            AppUtils.toast("员工姓名不能为空");
            return;
        }

        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            AppUtils.toast("手机号码不能为空");
            return;
        }

        if (department == null) {
            AppUtils.toast("请选择所属部门");
            return;
        }

        // Edit sends employeeId and add sends the signed-in userId instead; both then send
        // realname, mobile and deptId.
        AjaxParams params = new AjaxParams();
        String url;
        if (editMode == editFlag) {
            url = "https://api.shop.example/api/CorpEmployee/Edit";
            params.put("employeeId", "" + employeeId);
        } else {
            url = "https://api.shop.example/api/CorpEmployee/Add";
            params.put("userId", UserSession.getUserId());
        }
        params.put("realname", nameInput.getText().toString());
        params.put("mobile", mobileInput.getText().toString());
        params.put("deptId", "" + department.getDept_id());

        // The token is passed to FinalHttp's post along with the form params, and the loading
        // dialog covers the time from onStart until a callback dismisses it.
        new FinalHttp().post(url, UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                LoadingDialog.show(EmployeeEditActivity.this);
            }

            @Override
            public void onSuccess(Object o) {
                LoadingDialog.dismiss();
                // A null body leaves message null, which takes the failure branch.
                ResultMessage message = o == null ? null : ResponseParser.fromJson(o, ResultMessage.class);
                if (message != null && "Success".equals(message.getType())) {
                    AppUtils.toast(editMode == editFlag ? "员工已更新" : "已新增该员工");
                    // The staff list (singleTask) comes back to the top and reloads.
                    startActivity(new Intent(EmployeeEditActivity.this, EmployeesAdminActivity.class));
                    finish();
                } else {
                    // The server's content text is shown when it is present; otherwise a generic
                    // failure message is shown.
                    AppUtils.toast(message != null && !TextUtils.isEmpty(message.getContent()) ? message.getContent() : "保存员工失败");
                }
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                LoadingDialog.dismiss();
                // A 401 starts the token refresh or logout, and the network toast then shows for
                // every failure, 401 included.
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network);
            }
        });
    }
}
