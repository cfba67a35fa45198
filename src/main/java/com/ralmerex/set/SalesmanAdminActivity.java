/*
 * Salesman settings page with one row that opens DepartmentsActivity. Nothing is fetched, so
 * createLoader always reports SUCCESS and the view from createSuccessView shows at once.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity;
import com.example.online.R;

public class SalesmanAdminActivity extends BaseActivity {

    private RelativeLayout departmentLayout;

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_salesman_admin);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        departmentLayout = (RelativeLayout) view.findViewById(R.id.rlDepartment);
        // The row click is wired when the success view is built, so it works as soon as the page
        // appears.
        departmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SalesmanAdminActivity.this, DepartmentsActivity.class));
            }
        });
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        // No data to load, so the success view is always rendered.
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    protected void initViews() {
        titleView.setText("业务员管理");
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }
}
