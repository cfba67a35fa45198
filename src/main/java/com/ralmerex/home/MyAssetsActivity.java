/*
 * Shows the user's account balance and links to the transaction-detail, withdrawal and coupon
 * screens. requestUserInfo fetches the user record with a bearer token and stores its money value.
 * That value fills the balance text and also decides in onClick whether withdrawal may open.
 * initViews registers a broadcast receiver for the assets action, so each such broadcast
 * re-fetches the balance until onDestroy unregisters it. onRetry checks connectivity before
 * fetching.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.store.CouponActivity;
import com.ralmerex.store.TransactionActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * [我的财务]
 */
public class MyAssetsActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView assetsText;
    private RelativeLayout withdrawalsLayout, couponLayout;
    /**
     * Set only from a parsed user-info response; it stays 0.0 until then, so withdrawal is refused
     * before the first successful load.
     */
    private double money;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btnSave is the header button relabelled as a details link in initViews.
            case R.id.btnSave:
                startActivity(new Intent(this, TransactionActivity.class));
                break;
            case R.id.rlWithdrawals:
                // Only a positive balance opens withdrawal, with the amount passed as the money
                // extra; 0 or a negative value shows a toast instead.
                if (money > 0)
                    startActivity(new Intent(this, WithdrawalsActivity.class).putExtra("money", money));
                else
                    AppUtils.toast("余额不足，无法提现");
                break;
            case R.id.rlCoupon:
                startActivity(new Intent(this, CouponActivity.class));
                break;
        }
    }

    @Override
    protected void initViews() {
        // Despite its name this only registers the assets receiver; it sends no request.
        ensureLoadPage();
        titleView.setText("我的财务");
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("明细");
        saveButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View contentView = AppUtils.inflateLayout(R.layout.aty_my_assets);
        handleClick(contentView);
        return contentView;
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
        // Unlike the message list, this empty view has no tap handler for retrying.
        return emptyView;
    }

    @Override
    protected void handleClick(View contentView) {
        assetsText = (TextView) contentView.findViewById(R.id.tvAssets);
        withdrawalsLayout = (RelativeLayout) contentView.findViewById(R.id.rlWithdrawals);
        withdrawalsLayout.setOnClickListener(this);
        couponLayout = (RelativeLayout) contentView.findViewById(R.id.rlCoupon);
        couponLayout.setOnClickListener(this);
    }

    @Override
    protected void onRetry() {
        hideLoadPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
        } else {
            requestUserInfo();
        }
    }

    private void requestUserInfo() {
        String url = "http://api.shop.example/api/Users/GetUserInfo";
        // The session's user id is the only query parameter.
        url += "?UserId=" + UserSession.getUserId();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The success page is shown before parsing, so an empty body leaves it on screen
                // with the previous values.
                showSuccessPage();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toast("数据异常");
                    return;
                } else {
                    AppUtils.logDebug("返回结果：" + response);
                }

                // The body is parsed directly as the user record; a null result leaves money and
                // the text unchanged.
                MusUsersEntity mUsersEntity = ResponseParser.fromJson(response, MusUsersEntity.class);
                if (mUsersEntity != null) {
                    money = mUsersEntity.getMoney();
                    // Positive balances go through formatPrice, and above 100000, e.g. 150000.5,
                    // the text size is also set to 58. Zero or negative prints the raw double,
                    // e.g. 0.0.
                    if (money > 0) {
                        assetsText.setText("" + AppUtils.formatPrice(money));

                        if (money > 100000) {
                            assetsText.setTextSize(58.0f);
                        }
                    } else {
                        assetsText.setText(money + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure shows the error page and a toast; a 401 status also triggers
                // TokenManager.refreshTokenLogout.
                showErrorPage();
                AppUtils.toastRes(R.string.data_fail);
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley asks for headers, not when the request is built.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }

        };

        MyApplication.getAppInstance().addToRequestQueue(stringRequest);
    }

    public void ensureLoadPage() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_ASSETS");
        // The receiver stays registered for the activity's lifetime and must be balanced by
        // unregisterReceiver in onDestroy.
        registerReceiver(assetsReceiver, intentFilter);
    }

    private BroadcastReceiver assetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only this one.
            if (intent.getAction().equals("czy.ACTION_ASSETS")) {
                requestUserInfo();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The catch covers a receiver that was never registered; nulling the field stops a
        // repeated onDestroy from trying again.
        if (assetsReceiver != null) {
            try {
                unregisterReceiver(assetsReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            assetsReceiver = null;
        }
        super.onDestroy();
    }
}
