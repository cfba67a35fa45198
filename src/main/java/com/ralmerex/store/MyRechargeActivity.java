/*
 * Turns an entered amount into a recharge order and passes payment on to OrderPayActivity. The
 * form needs no data, so onRetry only hides the load page. recharge checks the amount, then sends
 * a Volley POST with the user id and amount in the query string and the Bearer token in the
 * header. On success it stores payFlag "myRecharge" in UserSession, reads the order from the
 * reply's data, starts the pay screen with the order's amount and id, and finishes.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.model.Order;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要充值: creates a recharge order for an amount, then opens OrderPayActivity for that order
 * with payFlag "myRecharge". The twin of MyPayActivity.
 */
public class MyRechargeActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText priceEdit;
    private Button payButton;

    @Override
    protected void initViews() {
        titleView.setText("我要充值");
    }

    @Override
    protected View createSuccessView() {
        View loadPage = AppUtils.inflateLayout(R.layout.aty_my_recharge);
        handleClick(loadPage);
        return loadPage;
    }

    @Override
    protected void handleClick(View loadPage) {
        priceEdit = (EditText) loadPage.findViewById(R.id.etPrice);
        payButton = (Button) loadPage.findViewById(R.id.btnPay);
        payButton.setOnClickListener(this);
    }

    /**
     * There is nothing to load, so the form is shown at once.
     */
    @Override
    protected void onRetry() {
        hideLoadPage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPay) {
            recharge();
        }
    }

    private void recharge() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        // The checks run in this order: network, then empty text, then the parsed amount.
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            AppUtils.toast("充值金额不能为空");
            return;
        }

        // Text that cannot be parsed becomes 0, so it fails the same check as zero or negative
        // amounts. "abc" and "-5" are both refused, and "12.5" passes.
        double money;
        try {
            money = Double.parseDouble(priceEdit.getText().toString());
        } catch (NumberFormatException e) {
            money = 0d;
        }
        if (money <= 0d) {
            AppUtils.toast("请输入正确的充值金额");
            return;
        }

        // The dialog shows before the request is built and is dismissed in both listeners.
        LoadingDialog.show(context);
        // The raw text is sent, not the parsed double, so "12.50" is sent exactly as typed.
        String urlParam = "?UserId=" + UserSession.getUserId()
                + "&Money=" + priceEdit.getText().toString();

        StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/NOrders/Recharge" + urlParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toast("数据异常");
                    return;
                }
                AppUtils.logDebug("返回结果：" + response);

                ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
                if ("Success".equals(result.getType())) {
                    // The pay flag is stored before the pay screen is started.
                    UserSession.putString("payFlag", "myRecharge");

                    // The order is parsed from the reply's data field, and the pay screen gets the
                    // order's amount, not the text typed here.
                    Order order = ResponseParser.fromJson(result.getData(), Order.class);
                    Intent intent = new Intent(MyRechargeActivity.this, OrderPayActivity.class);
                    intent.putExtra("price", order.getOrder_amount());
                    intent.putExtra("order_id", order.getOrder_id());
                    startActivity(intent);
                    // finish removes this form, so pressing back on the pay screen does not return
                    // to it.
                    finish();
                } else {
                    AppUtils.toast(result.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // A 401 starts the token refresh or logout; any other failure shows the data-error
                // toast.
                if (volleyError != null && volleyError.networkResponse != null
                        && volleyError.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                } else {
                    AppUtils.toast("数据异常");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + UserSession.getToken());
                return params;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }
}
