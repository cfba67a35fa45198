/*
 * Shows a menu of four rows, each opening its own screen: promotion, staff, report and income
 * statement. initData binds the rows after the base activity has set the layout. The click
 * listeners are attached only in onInitFinished, so the rows are not clickable before that runs.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 我的团队, the shop tab's promotion entry for a team member: the promotion and staff menus and
 * the shop's figures.
 */
public class MyTeamActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout promotionRow;
    private RelativeLayout employeesRow;
    private RelativeLayout reportRow;
    private RelativeLayout incomeRow;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_my_team);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的团队");

        promotionRow = (RelativeLayout) findViewById(R.id.rlMyPromotion);
        employeesRow = (RelativeLayout) findViewById(R.id.rlMyEmployees);
        reportRow = (RelativeLayout) findViewById(R.id.rlReport);
        incomeRow = (RelativeLayout) findViewById(R.id.rlIncomeStatement);
    }

    @Override
    protected void onInitFinished() {
        promotionRow.setOnClickListener(this);
        employeesRow.setOnClickListener(this);
        reportRow.setOnClickListener(this);
        incomeRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is handled by view id, and any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.rlMyPromotion:
                startActivity(new Intent(context, MyPromotionActivity.class));
                break;
            case R.id.rlMyEmployees:
                startActivity(new Intent(context, MyEmployeesActivity.class));
                break;
            case R.id.rlReport:
                startActivity(new Intent(context, ReportActivity.class));
                break;
            case R.id.rlIncomeStatement:
                startActivity(new Intent(context, IncomeStatementActivity.class));
                break;
        }
    }
}
