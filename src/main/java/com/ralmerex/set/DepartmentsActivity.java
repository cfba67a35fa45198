/*
 * Lists the current user's departments and lets them be added, edited, deleted or, when the screen
 * is opened with a "flag" string extra, picked for the employee form. createLoader fetches the
 * list through a synchronous call and maps the layoutMode it leaves to the load page state: 5
 * success, 4 empty, anything else error. createSuccessView binds the departments field to the
 * adapter, so it depends on that fetch having filled it. Add and edit open DepartmentEditActivity,
 * which comes back through a new intent, and onNewIntent then reloads either the whole page or
 * only the data.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Department;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.adapter.DepartmentAdapter;
import com.ralmerex.store.EmployeeEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.List;

import net.afinal.FinalHttp;

public class DepartmentsActivity extends BaseActivity implements DepartmentAdapter.OnDepartmentActionListener {

    private ListView listView;
    private List<Department> departments;
    private DepartmentAdapter adapter;
    private final int noneFlag = -1;
    /**
     * Non-null only when the opener put a "flag" string extra. In that case a row tap picks the
     * department for EmployeeEditActivity; otherwise row taps do nothing.
     */
    private String sourceFlag;

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_departments);
        handleClick(view);
        return view;
    }

    @Override
    protected void initViews() {
        titleView.setText("\u6211\u7684\u90e8\u95e8");
        // The add button opens DepartmentEditActivity with no "flag" extra, which that screen
        // treats as add mode.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DepartmentsActivity.this, DepartmentEditActivity.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected LoadPageView.LoadState createLoader() {

        // With no network it reports ERROR without fetching.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }

        // createLoader reads layoutMode right after this returns, so it relies on getSync having
        // run its callbacks by then. onFailure never assigns layoutMode, so a failed fetch leaves
        // whatever value it already held.
        loadDepartments();

        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        } else {
            return LoadPageView.LoadState.ERROR;
        }
    }

    @Override
    protected void handleClick(View view) {
        // Reads the optional picker flag and hands the list fetched by createLoader to the
        // adapter, passing it on even when it is null.
        sourceFlag = getIntent().getStringExtra("flag");
        listView = (ListView) view.findViewById(R.id.lvDepartment);
        adapter = new DepartmentAdapter(this);
        adapter.setDepartments(departments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sets layoutMode to 5 when the body parses to at least one department and to 4 otherwise. For
     * example, a body that parses to 3 departments gives 5, and a null body or one that parses to
     * an empty or null list gives 4.
     */
    private void loadDepartments() {

        net.afinal.http.AjaxParams params = new net.afinal.http.AjaxParams();
        params.put("UserId", "" + UserSession.getUserId());

        AppUtils.logDebug(">>>" + params.toString());

        FinalHttp http = new FinalHttp();
        http.getSync("https://api.shop.example/api/CorpDepartment/GetList", UserSession.getToken(), params, new net.afinal.http.AjaxCallBack<Object>() {

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                AppUtils.logDebug("\u8fd4\u56decode\uff1a" + errorNo);

                if (errorNo == 401) {
                    // On 401 this path calls refreshTokenAsync, not the refresh-logout used by the
                    // other requests, and it shows no toast.
                    TokenManager.refreshTokenAsync(context);
                }
            }

            @Override
            public void onSuccess(Object o) {
                layoutMode = 5;

                if (o == null) {
                    layoutMode = 4;
                }
                if (o != null) {
                    departments = ResponseParser.parseDepartments(o.toString());
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + o.toString());
                    if (departments == null || departments.size() == 0) {
                        layoutMode = 4;
                    } else {
                        AppUtils.logDebug("\u8fd4\u56de\uff1a" + departments.size());
                    }
                } else {
                    layoutMode = 4;
                }

                super.onSuccess(o);
            }
        });
    }

    /**
     * Posts the department id in the query with no form parameters. The loading dialog appears in
     * onStart and is dismissed in both outcomes.
     */
    private void deleteDepartment(final Department department) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        FinalHttp http = new FinalHttp();
        http.post("https://api.shop.example/api/CorpDepartment/Delete?DeptId=" + department.getDept_id(), UserSession.getToken(), null, new net.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                LoadingDialog.show(DepartmentsActivity.this);
                AppUtils.logDebug(">>>\u5f00\u59cb");
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {

                LoadingDialog.dismiss();

                if (o != null) {
                    AppUtils.logDebug(">>>" + o.toString());
                    ResultMessage result = ResponseParser.fromJson(o, ResultMessage.class);
                    if ("Success".equals(result.getType())) {
                        AppUtils.toast("\u5df2\u5220\u9664\u8be5\u90e8\u95e8");
                        // The row is removed from the list the adapter shares, so
                        // notifyDataSetChanged is enough. Deleting the last department keeps the
                        // list view in place rather than switching to the empty page.
                        departments.remove(department);
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.toast("\u5220\u9664\u90e8\u95e8\u5931\u8d25");
                    }
                }

                super.onSuccess(o);
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                LoadingDialog.dismiss();
                AppUtils.logDebug("\u8fd4\u56decode\uff1a" + errorNo);

                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }

                AppUtils.toastRes(R.string.abnormal_network);
            }
        });
    }

    @Override
    public void onDelete(final Department department) {
        deleteDepartment(department);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppUtils.logDebug("onNewIntent>>>");

        // If the list never loaded successfully, the whole load page refreshes through
        // createLoader. Otherwise only the data is refetched into the existing adapter.
        if (layoutMode != 5) {
            loadPage.reload();
        } else {
            reloadDepartments();
        }

        super.onNewIntent(intent);
    }

    /**
     * 重新加载部门
     */
    private void reloadDepartments() {

        // Same query as loadDepartments but through the asynchronous get, since the list is
        // already on screen. The parsed result replaces the adapter's data even when it is null or
        // empty, and layoutMode becomes 5 for any non-null body.
        net.afinal.http.AjaxParams params = new net.afinal.http.AjaxParams();
        params.put("UserId", "" + UserSession.getUserId());

        AppUtils.logDebug(">>>" + params.toString());

        FinalHttp http = new FinalHttp();
        http.get("https://api.shop.example/api/CorpDepartment/GetList", UserSession.getToken(), params, new net.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onFailure(int errorNo, Object strMsg) {

                AppUtils.logDebug("\u8fd4\u56decode\uff1a" + errorNo);

                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }

                AppUtils.toastRes(R.string.abnormal_network);
            }

            @Override
            public void onSuccess(Object o) {
                layoutMode = 5;

                if (o == null) {
                    layoutMode = 4;
                }
                if (o != null) {
                    departments = ResponseParser.parseDepartments(o.toString());
                    adapter.setDepartments(departments);
                    adapter.notifyDataSetChanged();
                    AppUtils.logDebug("\u8fd4\u56de\u7ed3\u679c\uff1a" + o.toString());

                    if (departments != null) {
                        AppUtils.logDebug("\u8fd4\u56de\uff1a" + departments.size());
                    }
                }

                super.onSuccess(o);
            }
        });
    }

    /**
     * Passes flag -1, which DepartmentEditActivity compares with its editFlag, along with the
     * department as a serializable extra.
     */
    @Override
    public void onEdit(Department department) {
        Intent intent = new Intent(this, DepartmentEditActivity.class);
        intent.putExtra("flag", -1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", department);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Active only in picker mode: it starts EmployeeEditActivity with the tapped department and
     * finishes, so going back from the employee form does not return to this list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (sourceFlag == null) {
                return;
            }

            Intent intent = new Intent(DepartmentsActivity.this, EmployeeEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("department", departments.get(position));

            if (departments.get(position) == null) {
                return;
            }

            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected View createEmptyView() {
        // The text shown when createLoader reports EMPTY, that is, when layoutMode is 4.
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("\u60a8\u8fd8\u6ca1\u6709\u6dfb\u52a0\u4efb\u4f55\u90e8\u95e8~");
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to the screen that opened the list (the settings' salesman page, staff
        // management or the staff form's department picker).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // Always returns false, so the key is reported as not handled by this method.
        return false;
    }
}
