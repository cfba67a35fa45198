/*
 * Shows the signed-in user's bank cards, loaded from the server list endpoint into a BankAdapter.
 * A non-empty string "flag" extra switches to management mode, where tapping a card opens
 * BankEditActivity in edit mode. Without that extra, tapping a card hands it to
 * WithdrawalsActivity and closes this list. The add button opens BankEditActivity in add mode.
 * When BankEditActivity finishes, it starts this activity again, and a new intent reloads the
 * list.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.home.adapter.BankAdapter;
import com.ralmerex.model.Bank;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankSelectActivity extends BaseActivity2 implements
        BankAdapter.OnBankClickListener {
    private ListView listView;
    private BankAdapter adapter;

    /**
     * Filled from each list response. Row clicks index into it, so it must match what the adapter
     * shows.
     */
    private List<Bank> bankList;
    private final int FLAG_EDIT = -2;
    private final int FLAG_ADD = -3;
    /**
     * Its presence decides what a row tap does, not its value.
     */
    private String bankFlag;

    @Override
    protected void initViews() {
        titleView.setText("选择银行卡");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BankSelectActivity.this,
                        BankEditActivity.class);
                i.putExtra("flag", FLAG_ADD);
                startActivity(i);
            }
        });

        bankFlag = getIntent().getStringExtra("flag");
        if (!TextUtils.isEmpty(bankFlag)) {//银行卡管理
            titleView.setText("银行卡管理");
        }
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_address_admin);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        listView = (ListView) view.findViewById(R.id.lvAddress);
        adapter = new BankAdapter(this);
        adapter.setData(bankList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onRetry() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        ensureLoadPage();
    }

    private void ensureLoadPage() {
        // A GET with the user id in the query string and the bearer token in the header.
        String params = "?user_id=" + UserSession.getUserId();
        String url = "https://api.shop.example/api/UsersBank/GetList" + params;
        StringRequest req = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Switches to the content page first. The error or empty branch below may
                        // replace it.
                        showSuccessPage();
                        if (TextUtils.isEmpty(response)) {
                            showErrorPage();
                            AppUtils.toastRes(R.string.data_fail);
                        } else {
                            AppUtils.logDebug("返回结果：" + response);
                            // If the list was not replaced, row clicks still index the previous
                            // list.
                            bankList = ResponseParser.parseBanks(response);
                            // A null or empty list takes the showEmptyPage branch and leaves the
                            // adapter unchanged.
                            if (bankList == null || bankList.size() == 0) {
                                showEmptyPage();
                            } else {
                                adapter.setData(bankList);
                                adapter.notifyDataSetChanged();
                                AppUtils.logDebug("返回：" + bankList.size());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorPage();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        // A 401 logs out through TokenManager without a toast. Every other
                        // failure, including one with no network response, shows data_fail.
                        TokenManager.refreshTokenLogout(context);
                    } else {
                        AppUtils.toastRes(R.string.data_fail);
                    }
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization",
                        "Bearer " + UserSession.getToken());
                return params;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(req);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Both branches pass the card as a Parcelable under "bank", the key BankEditActivity
            // reads in edit mode.
            if (!TextUtils.isEmpty(bankFlag)) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.toastRes(R.string.not_network);
                    return;
                }
                Intent i = new Intent(BankSelectActivity.this,
                        BankEditActivity.class);
                i.putExtra("flag", FLAG_EDIT);
                i.putExtra("bank", (Parcelable) bankList.get(position));
                startActivity(i);
            } else {
                Intent i = new Intent(BankSelectActivity.this,
                        WithdrawalsActivity.class);
                i.putExtra("bank", (Parcelable) bankList.get(position));
                startActivity(i);
                // Selection mode closes the list after handing off the card; management mode keeps
                // it open underneath.
                finish();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // The reload only happens when online; otherwise a toast is shown and the method returns.
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        AppUtils.logDebug(">>>>onNewIntent");
        onRetry();
        super.onNewIntent(intent);
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tv = (TextView) view.findViewById(R.id.tvEmpty);
        tv.setText("银行卡未添加~");
        // Tapping the empty message retries the load.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return view;
    }

    @Override
    public void onBankSelected(Bank bank) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(this, BankEditActivity.class);
        intent.putExtra("flag", FLAG_EDIT);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bank", bank);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
