/*
 * Menu page with four rows, each starting a promotion screen when tapped. The commission and
 * income rows are shown only when the session's lev_id equals levelId. The member row opens one of
 * two lists depending on the same check, made again at tap time.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class MyPromotionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout promotionRow;
    private RelativeLayout memberRow;
    private RelativeLayout commissionRow;
    private RelativeLayout incomeRow;

    // Level id whose users may see the commission and income entries
    private final String levelId = "2187";

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_my_promotion);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的推广");

        promotionRow = (RelativeLayout) findViewById(R.id.rlPromotion);
        memberRow = (RelativeLayout) findViewById(R.id.rlMember);
        commissionRow = (RelativeLayout) findViewById(R.id.rlCommission);
        incomeRow = (RelativeLayout) findViewById(R.id.rlIncome);

        // The constant is the receiver, so a missing lev_id compares false and both rows stay as
        // the layout sets them.
        if (levelId.equals(UserSession.getString("lev_id"))) {
            commissionRow.setVisibility(View.VISIBLE);
            incomeRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitFinished() {
        promotionRow.setOnClickListener(this);
        memberRow.setOnClickListener(this);
        commissionRow.setOnClickListener(this);
        // Listeners are attached to all four rows; hidden rows get no taps.
        incomeRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rlPromotion:
                startActivity(new Intent(context, GeneralizeActivity.class));
                break;
            case R.id.rlMember:
                // Re-reads lev_id on each tap, so a change in the session since initData picks the
                // matching list.
                if (levelId.equals(UserSession.getString("lev_id"))) {
                    startActivity(new Intent(context, PromotionUserActivity.class));
                }else{
                    startActivity(new Intent(context, PromotionMemberActivity.class));
                }
                break;
            case R.id.rlCommission:
                startActivity(new Intent(context, PromotionComActivity.class));
                break;
            case R.id.rlIncome:
                startActivity(new Intent(context, PromotionReportActivity.class));
                break;
        }
    }
}
