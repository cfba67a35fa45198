/*
 * Form that either creates a department or edits an existing one, chosen by an int "flag" extra:
 * -1 means edit and brings a serialized Department to fill the fields. createLoader reports
 * SUCCESS at once, so the form is built through createSuccessView with no prior fetch. Save checks
 * the network and both fields, then posts either separate form fields (add) or one JSON string
 * (edit) with the user's token. On a "Success" reply the screen starts DepartmentsActivity and
 * finishes itself.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ralmerex.model.Department;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门设置
 */
public class DepartmentEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput, descInput;
    /**
     * The value DepartmentsActivity.onEdit puts in the "flag" extra. Any other value, including
     * the default 0 when the extra is missing, means add.
     */
    private final int editFlag = -1;
    private int editMode;
    /**
     * Starts as an empty Department and is replaced by the intent's one in edit mode;
     * editDepartment reads its id.
     */
    private Department department = new Department();

    @Override
    protected void initViews() {
        titleView.setText("\u90e8\u95e8\u8bbe\u7f6e");
        // The title bar's Save button goes through onClick.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_department_edit);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        nameInput = (EditText) view.findViewById(R.id.etDeparmentName);
        descInput = (EditText) view.findViewById(R.id.etDeparmentDesc);
        // Read here because handleClick runs from createSuccessView, before any Save click can
        // reach onClick.
        editMode = getIntent().getIntExtra("flag", 0);
        // In edit mode the name is always copied into the form, while the description is copied
        // only when it is not empty.
        if (editMode == editFlag) {
            department = (Department) getIntent().getSerializableExtra("department");
            nameInput.setText(department.getDept_name());
            if (!TextUtils.isEmpty(department.getDept_desc())) {
                descInput.setText(department.getDept_desc());
            }
        }
    }

    /**
     * No data is needed before the form shows, so the load page goes straight to the success view.
     */
    @Override
    protected LoadPageView.LoadState createLoader() {
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    public void onClick(View view) {
        // Only btnSave is handled, and the mode fixed in handleClick picks add or edit.
        switch (view.getId()) {
            case R.id.btnSave:
                if (editMode == editFlag) {
                    editDepartment();
                } else {
                    addDepartment();
                }
                break;
        }
    }

    /**
     * 加载部门信息
     */
    private void loadDepartment(int departmentId) {

        // Queries one department by DeptId with getSync and the token. On success the body is only
        // logged. A 401 starts TokenManager's refresh-logout, and the network toast still follows
        // because there is no return.
        final net.afinal.http.AjaxParams params = new net.afinal.http.AjaxParams();
        params.put("DeptId", departmentId + "");
        FinalHttp http = new FinalHttp();
        http.getSync("https://api.shop.example/api/CorpDepartment/GetEntity", UserSession.getToken(), params, new net.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                AppUtils.logDebug(">>>\u5f00\u59cb");
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {

                if (o != null) {
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + o.toString());
                }

                super.onSuccess(o);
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

    /**
     * 新增部门
     */
    public void addDepartment() {

        // Checks run in order (network, then name, then description); the first one that fails
        // shows a toast and nothing is sent.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            AppUtils.toast("\u90e8\u95e8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (TextUtils.isEmpty(descInput.getText().toString())) {
            AppUtils.toast("\u90e8\u95e8\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // A new department is posted as separate form fields: parentId "0", an empty cpath, the
        // current user as both userId and creatorId, DateUtils.getCurrentTime() as createTime, and
        // isDelete "0".
        net.afinal.http.AjaxParams params = new net.afinal.http.AjaxParams();
        params.put("userId", UserSession.getUserId());
        params.put("deptName", nameInput.getText().toString());
        params.put("deptDesc", descInput.getText().toString());
        params.put("parentId", "0");
        params.put("cpath", "");
        params.put("creatorId", UserSession.getUserId());
        params.put("createTime", DateUtils.getCurrentTime());
        params.put("isDelete", "0");

        Log.e("dept", ">>>" + params.getParamString());

        FinalHttp http = new FinalHttp();
        http.post("https://api.shop.example/api/CorpDepartment/Add", UserSession.getToken(), params, new net.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                AppUtils.logDebug(">>>\u5f00\u59cb");
                super.onStart();
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {

                AppUtils.logDebug("\u8fd4\u56decode\uff1a" + errorNo);

                // A 401 starts TokenManager's refresh-logout, and the network toast is still shown
                // afterwards.
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }

                AppUtils.toastRes(R.string.abnormal_network);
            }

            @Override
            public void onSuccess(Object o) {
                // 5 is the value DepartmentsActivity.createLoader maps to SUCCESS.
                layoutMode = 5;

                // layoutMode is set before the body is checked, so it is 5 even when the add is
                // rejected or the body is null.
                if (o != null) {
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + o.toString());
                    // Only a ResultMessage whose type equals "Success" counts as added; any other
                    // type shows the failure toast and keeps the form open.
                    ResultMessage message = ResponseParser.fromJson(o, ResultMessage.class);
                    if ("Success".equals(message.getType())) {
                        AppUtils.toast("\u5df2\u65b0\u589e\u8be5\u90e8\u95e8");

                        // A new DepartmentsActivity intent is started before this form finishes.
                        // If it reaches an existing instance, that instance's onNewIntent
                        // refetches the list.
                        Intent intent = new Intent(DepartmentEditActivity.this, DepartmentsActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        AppUtils.toast("\u65b0\u589e\u90e8\u95e8\u5931\u8d25");
                    }
                } else {
                    AppUtils.toastRes(R.string.abnormal_network);
                }

                super.onSuccess(o);
            }
        });
    }

    /**
     * 编辑部门
     */
    public void editDepartment() {

        // Same checks, in the same order, as addDepartment.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            AppUtils.toast("\u90e8\u95e8\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (TextUtils.isEmpty(descInput.getText().toString())) {
            AppUtils.toast("\u90e8\u95e8\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // The edit sends a single form field, Json, holding the id, new name, new description and
        // a new createTime. The catch only prints the trace, so any fields added before a failure
        // are still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("deptId", department.getDept_id());
            object.put("deptName", nameInput.getText().toString());
            object.put("deptDesc", descInput.getText().toString());
            object.put("createTime", DateUtils.getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net.afinal.http.AjaxParams params = new net.afinal.http.AjaxParams();

        params.put("Json", object.toString());

        Log.e("dept", ">>>" + params.toString());

        FinalHttp http = new FinalHttp();
        http.post("https://api.shop.example/api/CorpDepartment/Edit", UserSession.getToken(), params, new net.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                AppUtils.logDebug(">>>\u5f00\u59cb");
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {

                // A null body gets no user feedback here, while addDepartment shows the network
                // toast in that case.
                if (o != null) {
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + o.toString());
                    ResultMessage message = ResponseParser.fromJson(o, ResultMessage.class);
                    if ("Success".equals(message.getType())) {
                        AppUtils.toast("\u90e8\u95e8\u5df2\u66f4\u65b0");

                        Intent intent = new Intent(DepartmentEditActivity.this, DepartmentsActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        AppUtils.toast("\u90e8\u95e8\u4fee\u6539\u5931\u8d25");
                    }

                }

                super.onSuccess(o);
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                AppUtils.logDebug("\u8fd4\u56decode\uff1a" + errorNo);

                // A 401 starts TokenManager's refresh-logout, and the network toast still follows.
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }

                AppUtils.toastRes(R.string.abnormal_network);
            }
        });
    }

    @Override
    protected View createEmptyView() {
        // A plain empty layout with no custom text.
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }
}
