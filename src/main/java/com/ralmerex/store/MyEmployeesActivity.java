/*
 * Menu page whose three rows each start one employee screen when tapped. The commission row is
 * made visible only when the session's lev_id equals levelId. Otherwise it keeps the visibility
 * set in the layout.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class MyEmployeesActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout promotionRow;
    private RelativeLayout memberRow;
    private RelativeLayout commissionRow;

    // Level id whose users may see the commission entry
    private final String levelId = "2187";

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_my_employees);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的员工");

        promotionRow = (RelativeLayout) findViewById(R.id.rlPromotion);
        memberRow = (RelativeLayout) findViewById(R.id.rlMember);
        commissionRow = (RelativeLayout) findViewById(R.id.rlCommission);

        // The constant is the receiver, so a missing lev_id compares false and the row is not
        // shown.
        if (levelId.equals(UserSession.getString("lev_id"))) {
            commissionRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitFinished() {
        promotionRow.setOnClickListener(this);
        memberRow.setOnClickListener(this);
        // The listener is attached even when the row is hidden; a hidden row gets no taps.
        commissionRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlPromotion:
                startActivity(new Intent(context, EmployeeEditActivity.class));
                break;
            case R.id.rlMember:
                startActivity(new Intent(context, EmployeesAdminActivity.class));
                break;
            case R.id.rlCommission:
                startActivity(new Intent(context, EmployeeAchivementActivity.class));
                break;
        }
    }
}
