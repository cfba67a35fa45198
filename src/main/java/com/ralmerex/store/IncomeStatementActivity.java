/*
 * Shows a sales and settlement report for the logged-in user. createSuccessView inflates the
 * report page, and handleClick binds seven text views on it. onRetry checks the network and calls
 * loadIncomeReport, which sends an authorised request. A successful body is parsed into statement,
 * and ensureLoadPage writes its figures into the views. An HTTP 401 hands off to
 * TokenManager.refreshTokenLogout; other failures show a toast and the error page.
 */
package com.ralmerex.store;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.IncomeStatement;
import com.ralmerex.model.ResultData;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class IncomeStatementActivity extends BaseActivity2 {

    /**
     * Set only from a successful response. ensureLoadPage reads it, so it must be non-null before
     * that call.
     */
    private IncomeStatement statement;

    private TextView cMonthMoneyView;
    private TextView lMonthMoneyView;
    private TextView cMonthSettlementView;
    private TextView lMonthSettlementView;
    private TextView cDayMoneyView;
    private TextView yDayMoneyView;
    private TextView tMoneyView;

    @Override
    protected void initViews() {
        titleView.setText("业绩报表");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createSuccessView() {
        View loadPage = AppUtils.inflateLayout(R.layout.aty_income_statement);
        handleClick(loadPage);
        return loadPage;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

    /**
     * Only binds the text views. It runs from createSuccessView before the page is returned, so
     * the views exist before any response arrives.
     */
    @Override
    protected void handleClick(View loadPage) {
        cMonthMoneyView = (TextView) loadPage.findViewById(R.id.tvCmMoney);
        lMonthMoneyView = (TextView) loadPage.findViewById(R.id.tvLmMoney);
        cMonthSettlementView = (TextView) loadPage.findViewById(R.id.tvCmSettlement);
        lMonthSettlementView = (TextView) loadPage.findViewById(R.id.tvLmSettlement);
        cDayMoneyView = (TextView) loadPage.findViewById(R.id.tvCdMoney);
        yDayMoneyView = (TextView) loadPage.findViewById(R.id.tvYdMoney);
        tMoneyView = (TextView) loadPage.findViewById(R.id.tvTMoney);
    }

    @Override
    protected void onRetry() {
        // Switches to the empty page while loading. It turns into the error page at once when
        // there is no network.
        showEmptyPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }

        loadIncomeReport();
    }

    private void ensureLoadPage(){

        Typeface typeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        // The four monthly figures go through formatInteger in bold sans-serif. The three day and
        // total amounts below use formatPrice with a currency suffix and keep the default
        // typeface.
        cMonthMoneyView.setText(""+ AppUtils.formatInteger(statement.getcMonthMoney()));
        cMonthMoneyView.setTypeface(typeFace);
        lMonthMoneyView.setText(""+ AppUtils.formatInteger(statement.getlMonthMoney()));
        lMonthMoneyView.setTypeface(typeFace);
        cMonthSettlementView.setText(""+ AppUtils.formatInteger(statement.getcMonthSettlement()));
        cMonthSettlementView.setTypeface(typeFace);
        lMonthSettlementView.setText(""+ AppUtils.formatInteger(statement.getlMonthSettlement()));
        lMonthSettlementView.setTypeface(typeFace);
        cDayMoneyView.setText(AppUtils.formatPrice(statement.getcDayMoney())+"元");
        yDayMoneyView.setText(AppUtils.formatPrice(statement.getyDayMoney())+"元");
        tMoneyView.setText(AppUtils.formatPrice(statement.gettMoney())+"元");
    }

    private void loadIncomeReport() {
        // With no method argument, Volley's StringRequest sends a GET.
        StringRequest request = new StringRequest("http://api.mall.example/api/NOrders/incomereport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The load page is hidden before the body is checked, so each branch below decides
                // what stays on screen.
                hideLoadPage();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toast("数据异常");
                    showErrorPage();
                    return;
                }

                AppUtils.logDebug(">>>"+response);
                final ResultData result = ResponseParser.fromJson(response, ResultData.class);

                if(result.isSuccess()){
                    AppUtils.logDebug("response>>>" + response);
                    Gson gson = new Gson();
                    // Round-trips result.getData() through Gson to JSON text so ResponseParser can
                    // map it onto IncomeStatement.
                    statement = ResponseParser.fromJson(gson.toJson(result.getData()), IncomeStatement.class);
                    if (statement != null) {
                        ensureLoadPage();
                    } else {
                        AppUtils.toastRes(R.string.data_fail);
                        finish();
                    }
                }else{
                    // On a non-success result only the server's message is shown; the views keep
                    // their earlier text.
                    AppUtils.toast(result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.toastRes(R.string.data_fail);
                finish();
                showErrorPage();
                // A 401 status hands off to the token refresh and logout path. Any other status,
                // or an error with no network response, shows a generic toast.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if(volleyError.networkResponse.statusCode==401){
                        TokenManager.refreshTokenLogout(context);
                    }else{
                        AppUtils.toast("数据异常");
                    }
                } else {
                    AppUtils.toast("数据异常");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the header carries the token
                // stored at that moment.
                Map<String, String> params = new HashMap<String, String>();
                String token="Bearer "+UserSession.getToken();
                params.put("Authorization", token);
                return params;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }
}
