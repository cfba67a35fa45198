/*
 * Shows three service rows, each with a badge of unread counts kept in UserSession under kfsqNum,
 * kfshNum and kftsjyNum. initData reads the counts once when the screen opens, and the receiver
 * registered in onInitFinished reads them again on every "czy.ACTION_KEFU" broadcast. Tapping a
 * row hides its badge and opens a chat through AppUtils.notifyChatAndClearCount, using a chat id
 * from UserSession for the first two rows and a fixed id for the third. The receiver writes to the
 * badges found in initData, so it is registered only after those views exist.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 主页-客服中心
 */
public class ServiceCenterActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RelativeLayout kfsqLayout;//客服申请
    private RelativeLayout kfshLayout;//客服售后
    private RelativeLayout kftsjyLayout;//投诉建议
    /**
     * Non-null only after the receiver is registered, so it also serves as the registered flag
     * checked in registerKefuReceiver and onDestroy.
     */
    private IntentFilter kefuFilter;

    private int kfsqCount;
    private int kfshCount;
    private int kftsjyCount;

    private TextView kfsqBadge;
    private TextView kfshBadge;
    private TextView kftsjyBadge;

    /**
     * Reads all three counts again and updates each badge. A positive count is shown as text, for
     * example 3 shows "3", and zero or a negative count hides the badge.
     */
    private BroadcastReceiver kefuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("czy.ACTION_KEFU")){

                kfsqCount = UserSession.getInt("kfsqNum",0);
                kfshCount = UserSession.getInt("kfshNum",0);
                kftsjyCount = UserSession.getInt("kftsjyNum",0);

                if(kfsqCount>0){
                    kfsqBadge.setText(kfsqCount+"");
                    kfsqBadge.setVisibility(View.VISIBLE);
                }else{
                    kfsqBadge.setVisibility(View.GONE);
                }
                if(kfshCount>0){
                    kfshBadge.setText(kfshCount+"");
                    kfshBadge.setVisibility(View.VISIBLE);
                }else{
                    kfshBadge.setVisibility(View.GONE);
                }
                if(kftsjyCount>0){
                    kftsjyBadge.setText(kftsjyCount+"");
                    kftsjyBadge.setVisibility(View.VISIBLE);
                }else{
                    kftsjyBadge.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_service_center);

    }

    @Override
    protected void initData() {
        titleView.setText("客服中心");
        //返回键设为显示
        backButton.setVisibility(View.VISIBLE);

        kfsqLayout = (RelativeLayout)findViewById(R.id.rlKFSQ);
        kfshLayout = (RelativeLayout)findViewById(R.id.rlKFSH);
        kftsjyLayout = (RelativeLayout)findViewById(R.id.rlKFTSJY);

        kfsqBadge = (TextView) findViewById(R.id.tvKFSQ);
        kfshBadge = (TextView) findViewById(R.id.tvKFSH);
        kftsjyBadge = (TextView) findViewById(R.id.tvKFTSJY);

        // Counts default to 0 when not stored. Unlike the receiver, this pass only shows badges
        // and never hides them, so zero counts leave the visibility the layout gives.
        kfsqCount = UserSession.getInt("kfsqNum",0);
        kfshCount = UserSession.getInt("kfshNum",0);
        kftsjyCount = UserSession.getInt("kftsjyNum",0);

        AppUtils.logDebug("prekfId>>>"+UserSession.getString("prekfId"));

        if(kfsqCount>0){
            kfsqBadge.setText(kfsqCount+"");
            kfsqBadge.setVisibility(View.VISIBLE);
        }
        if(kfshCount>0){
            kfshBadge.setText(kfshCount+"");
            kfshBadge.setVisibility(View.VISIBLE);
        }
        if(kftsjyCount>0){
            kftsjyBadge.setText(kftsjyCount+"");
            kftsjyBadge.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onInitFinished() {
        kfsqLayout.setOnClickListener(this);
        kfshLayout.setOnClickListener(this);
        kftsjyLayout.setOnClickListener(this);
        registerKefuReceiver();
    }

    /**
     * With no network no row reacts, and the badges are left as they are.
     */
    @Override
    public void onClick(View v) {

        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        switch (v.getId()){
            case R.id.rlKFSQ:
                // The first two rows need a chat id from the session; when it is empty the user
                // gets a toast and the badge stays visible.
                if(TextUtils.isEmpty(UserSession.getString("prekfId"))){
                    AppUtils.toast("获取客服异常");
                    return;
                }
                // Only the badge view is hidden here; the count fields are left unchanged until
                // the next broadcast or a new initData.
                kfsqBadge.setVisibility(View.GONE);
                AppUtils.notifyChatAndClearCount(UserSession.getString("prekfId"), context);
                break;
            case R.id.rlKFSH:
                if(TextUtils.isEmpty(UserSession.getString("kfId"))){
                    AppUtils.toast("获取客服异常");
                    return;
                }
                kfshBadge.setVisibility(View.GONE);
                AppUtils.notifyChatAndClearCount(UserSession.getString("kfId"), context);
                break;
            case R.id.rlKFTSJY:
                kftsjyBadge.setVisibility(View.GONE);
                AppUtils.notifyChatAndClearCount("53069", context);
                break;
        }
    }
    /**
     * The null check on kefuFilter makes repeat calls a no-op, so the receiver is never registered
     * twice.
     */
    public void registerKefuReceiver(){
        if(kefuFilter ==null){
            kefuFilter = new IntentFilter();
//追加action
            kefuFilter.addAction("czy.ACTION_KEFU");

            registerReceiver(kefuReceiver, kefuFilter);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registration happened, using the same flag as
        // registerKefuReceiver.
        if (kefuFilter != null) {
            unregisterReceiver(kefuReceiver);
        }
        super.onDestroy();
    }
}
