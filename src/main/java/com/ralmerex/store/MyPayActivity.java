/*
 * Lets the user enter an amount and a note, creates a pay order on the server and hands it to
 * OrderPayActivity. handleClick binds the fields and attaches a watcher that keeps the amount to
 * two decimals. The pay button runs ensureLoadPage, which validates input and POSTs with the
 * values in the query string and a Bearer token header. On success it stores payFlag, starts the
 * pay screen with the order's price and id, and finishes.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class MyPayActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText priceEdit;
    private EditText introEdit;
    private Button payButton;

    @Override
    protected void initViews() {
        titleView.setText("我要付款");
    }

    @Override
    protected View createSuccessView() {
        View loadPage = AppUtils.inflateLayout(R.layout.aty_my_pay);
        handleClick(loadPage);
        return loadPage;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

    @Override
    protected void handleClick(View loadPage) {
        priceEdit = (EditText) loadPage.findViewById(R.id.etPrice);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.logDebug(">>>"+s);
                AppUtils.logDebug(">>>"+start);
                AppUtils.logDebug(">>>"+before);
                AppUtils.logDebug(">>>"+count);

                // An emptied field needs no trimming.
                if (TextUtils.isEmpty(s)) return;

                String val = s.toString();
                // A lone "." becomes "0.". The setText call fires this watcher again with "0.",
                // which then passes unchanged.
                if (val.equals(".")) {
                    val = "0.";
                    priceEdit.setText("0.");
                    priceEdit.setSelection("0.".length());
                }

                // Keep at most two digits after the decimal point
                if (val.contains(".")) {
                    // cur is the index just past two decimals. E.g. "12.345": the dot is at 2, so
                    // cur is 5; the length 6 exceeds it, and the text is cut to "12.34". setText
                    // re-enters the watcher, which finds nothing more to cut.
                    int last = val.indexOf(".");
                    int cur = last + 2 + 1;
                    if (cur < val.length()) {
                        val = val.substring(0, cur);
                        priceEdit.setText(val);
                        priceEdit.setSelection(val.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        introEdit = (EditText) loadPage.findViewById(R.id.etIntro);
        payButton = (Button) loadPage.findViewById(R.id.btnPay);
        payButton.setOnClickListener(this);
    }

    /**
     * There is no data to fetch, so a retry only hides the load page.
     */
    @Override
    protected void onRetry() {
        hideLoadPage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPay) {
            ensureLoadPage();
        }
    }

    private void ensureLoadPage(){
        // Checks run in order: network, empty amount, then an amount that is not positive.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            AppUtils.toast("付款金额不能为空");
            return;
        }

        // E.g. "0." parses to 0.0 and is rejected here.
        if (Double.parseDouble(priceEdit.getText().toString()) <= 0d) {
            AppUtils.toast("请输入正确的付款金额");
            return;
        }

        LoadingDialog.show(context);
        // Money is sent exactly as typed. Intro is URI-encoded so spaces or '&' in the note cannot
        // break the query string.
        String urlParam="?UserId="+UserSession.getUserId()
                +"&Money="+priceEdit.getText().toString()
                +"&Intro="+Uri.encode(introEdit.getText().toString());

        StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/NOrders/Add"+urlParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both listeners dismiss the dialog shown before sending.
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toast("数据异常");
                    return;
                }
                AppUtils.logDebug("返回结果：" + response);

                final ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
                // Only the exact type string "Success" counts as success; any other type shows the
                // returned content.
                if (result.getType().equals("Success")) {
                    Intent intent = new Intent(MyPayActivity.this, OrderPayActivity.class);
                    // payFlag is written to the session before the pay screen starts. This form
                    // finishes, so going back does not return to it.
                    UserSession.putString("payFlag", "mypay");

                    // result.getData() is parsed as an Order, whose amount and id become the
                    // intent extras.
                    Order order = ResponseParser.fromJson(result.getData(), Order.class);
                    intent.putExtra("price", order.getOrder_amount());
                    intent.putExtra("order_id", order.getOrder_id());
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.toast(result.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    } else {
                        AppUtils.toast("数据异常");
                    }
                } else {
                    AppUtils.toast("数据异常");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String token="Bearer "+UserSession.getToken();
                params.put("Authorization", token);
                return params;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }
}
