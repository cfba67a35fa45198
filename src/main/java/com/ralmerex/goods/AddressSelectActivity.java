/*
 * Shows the signed-in user's shipping addresses fetched from the server and lets them pick one to
 * pass on to an order or shipment screen, or open one for editing or add a new one. initViews
 * registers a broadcast receiver and reads the "flag" extra into pickMode. createSuccessView
 * builds the list, and onRetry checks the network before calling loadAddresses. The response
 * listener fills the shared addresses list, which item clicks index into. The receiver reloads the
 * list whenever the address action is broadcast, and onDestroy unregisters it.
 */
package com.ralmerex.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.AddressAdapter;
import com.ralmerex.home.SubmitShipmentActivity;
import com.ralmerex.model.Address;
import com.ralmerex.set.AddressEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址管理
 */
public class AddressSelectActivity extends BaseActivity2 implements AddressAdapter.OnAddressClickListener {
    private ListView listView;
    private AddressAdapter addressAdapter;
    /**
     * Copied from the "flag" extra; only orderSubmitFlag and shipmentFlag pick a target screen
     * when a row is tapped.
     */
    private int pickMode;// 选择
    private final int editAddressFlag = -2;// 修改收货地址
    private final int addAddressFlag = -3;// 添加收货地址
    private final int orderSubmitFlag = -5;// 提交订单页面
    private final int shipmentFlag = -6;// 填写发货单页面
    private List<Address> addresses;

    @Override
    protected void initViews() {
        ensureLoadPage();
        // Defaults to 0 when the caller sends no "flag" extra.
        pickMode = getIntent().getIntExtra("flag", 0);
        titleView.setText("选择收货地址");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressSelectActivity.this, AddressEditActivity.class);
                // The editor gets addAddressFlag with no address parcel, which tells it to create
                // an address rather than edit one.
                intent.putExtra("flag", addAddressFlag);
                startActivity(intent);
            }
        });
    }

    // 初始化页面
    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_address_admin);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        listView = (ListView) view.findViewById(R.id.lvAddress);

        addressAdapter = new AddressAdapter(this);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onRetry() {
        // The network check runs before any request, so an offline retry shows the error page
        // without queuing a Volley call.
        hideLoadPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        loadAddresses();
    }

    private Response.Listener<String> stringListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            showSuccessPage();
            // The success page is shown first so that an empty body or an empty parsed list can
            // replace it with the error or empty page.
            if (TextUtils.isEmpty(response)) {
                showErrorPage();
                AppUtils.toastRes(R.string.data_fail);
                return;
            }
            AppUtils.logDebug("返回结果：" + response);
            addresses = ResponseParser.parseAddresses(response);
            if (addresses == null || addresses.size() == 0) {
                showEmptyPage();
                return;
            }
            // The adapter gets the same list object that item clicks index by position, so row
            // positions and list indexes match.
            addressAdapter.setData(addresses);
            addressAdapter.notifyDataSetChanged();
            AppUtils.logDebug("返回：" + addresses.size());
        }
    };

    private void loadAddresses() {
        String query = "?user_id=" + UserSession.getUserId();
        StringRequest request = new StringRequest("https://api.shop.example/api/UsersAddr/GetList" + query, stringListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorPage();
                // A response with a status code is a server reply: 401 starts the token refresh or
                // logout, and any other code shows a data failure. No response at all, as on
                // timeout or no connection, shows the no-network message.
                if (volleyError != null && volleyError.networkResponse != null) {
                    // 401: token 失效
                    if (volleyError.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    } else {
                        AppUtils.toastRes(R.string.data_fail);
                    }
                } else {
                    AppUtils.toastRes(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token read here is the
                // one current at send time.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = null;
            // With pickMode -5 the order screen gets the flag echoed back; with -6 the shipment
            // screen gets only the address.
            if (pickMode == orderSubmitFlag) {// 提交订单页面
                intent = new Intent(AddressSelectActivity.this, OrderSubmitActivity.class).putExtra("flag", orderSubmitFlag);
            } else if (pickMode == shipmentFlag) {// 填写发货单页面
                intent = new Intent(AddressSelectActivity.this, SubmitShipmentActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("address", addresses.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
            // Closing the selector after starting the target means going back from that screen
            // skips this list.
            finish();
        }
    };

    @Override
    public void onAddressClick(Address address) {
        // Editing is blocked offline because the editor works with the server.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(this, AddressEditActivity.class);
        intent.putExtra("flag", editAddressFlag);
        Bundle bundle = new Bundle();
        bundle.putParcelable("address", address);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

    private BroadcastReceiver addressReceiver;

    public void ensureLoadPage() {
        // 注册广播更新
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_ADDRESS");
        // addressReceiver is already set here, because the instance initializer below runs during
        // construction, before initViews calls this method.
        registerReceiver(addressReceiver, intentFilter);
    }

    {
        // Each broadcast of this action, sent for example after an address is added or edited,
        // reloads the list from the server.
        addressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ((intent.getAction()).equals("czy.ACTION_ADDRESS")) {
                    loadAddresses();
                }
            }
        };
    }

    @Override
    public void onDestroy() {// 广播注销
        AppUtils.logDebug(">>>广播注销l");
        if (addressReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so that case is caught. Setting the field to null afterwards stops a
                // second unregister attempt.
                unregisterReceiver(addressReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            addressReceiver = null;
        }
        super.onDestroy();
    }
}
