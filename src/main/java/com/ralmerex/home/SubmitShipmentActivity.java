/*
 * Builds and submits the shipping request for one order item, identified by the order and item ids
 * in the launching intent. The address comes from the session's default address, or failing that
 * from the user's address list on the server. It can be replaced by a selection that
 * AddressSelectActivity or AddressEditActivity sends back through onNewIntent. The ship date
 * starts as today and can be changed in a wheel date picker. Save posts everything through
 * FinalHttp, and on success it broadcasts refresh actions for the order lists and finishes.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.AddressSelectActivity;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.AlertDialogBuilder;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.wheelview.DateFormatUtils;
import com.ralmerex.myview.wheelview.DatePickerWheel;
import com.ralmerex.set.AddressEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DisplayUtil;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

//发货提交
public class SubmitShipmentActivity extends BaseActivity2 implements View.OnClickListener{

    private RelativeLayout addressLayout;
    private TextView addAddressText;
    private RelativeLayout timeLayout;
    private TextView shipTimeView;
    /**
     * Set by showAddress; it decides whether tapping the address row opens the address editor,
     * when no address is shown, or the address selector.
     */
    private boolean noAddress;

    private TextView realNameText;
    private TextView mobileText;
    private TextView defaultText;
    private TextView addressText;


    /**
     * Passed as "flag" to both address screens.
     */
    private final int addressRequestFlag = -6;

    private List<Address> addresses;
    private Address selectedAddress;


    /**
     * Read from the launching intent with 0 as the default when missing, and sent unchanged in the
     * shipping request.
     */
    private int orderId;
    private int itemId;

    @Override
    protected void initViews() {

        orderId = getIntent().getIntExtra("order_id", 0);
        itemId = getIntent().getIntExtra("item_id", 0);

        titleView.setText("提交发货");

        // The title-bar save button shares onClick with the rows and reaches submitShipment
        // through the btnSave case.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);


    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_submit_shipment);
        handleClick(view);
        return view;
    }

    /**
     * Looks up the success-layout views and attaches click handling. showAddress writes to these
     * views, so it must run only after this has run.
     */
    @Override
    protected void handleClick(View view) {

        addAddressText = (TextView)view.findViewById(R.id.tvNewAdd);
        realNameText = (TextView)view.findViewById(R.id.tvRealName);
        mobileText = (TextView)view.findViewById(R.id.tvMobile);
        defaultText = (TextView)view.findViewById(R.id.tvDefault);
        addressText = (TextView)view.findViewById(R.id.tvAddress);

        addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
        addressLayout.setOnClickListener(this);
        timeLayout = (RelativeLayout)view.findViewById(R.id.rlTime);
        timeLayout.setOnClickListener(this);
        shipTimeView = (TextView)view.findViewById(R.id.tvTime);
    }


    /**
     * Treats a null address, or one with an empty real name, as no address and shows the add
     * prompt instead. The address line joins province, city, area and street with no separators
     * and skips empty parts. Example: province "A", city "B", empty area, street "12" gives
     * "AB12". Every call also resets the ship time to today, so any date picked earlier is
     * overwritten.
     */
    private void showAddress(){

        if(selectedAddress == null||TextUtils.isEmpty(selectedAddress.getRealname())){
            addAddressText.setVisibility(View.VISIBLE);
            realNameText.setVisibility(View.GONE);
            mobileText.setVisibility(View.GONE);
            defaultText.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
            noAddress = true;

        }else{
            realNameText.setText(selectedAddress.getRealname());
            mobileText.setText(selectedAddress.getMobile());
            // Only an is_default value of exactly 1 shows the default label.
            if (selectedAddress.getIs_default() == 1) {
                defaultText.setVisibility(View.VISIBLE);
            } else {
                defaultText.setVisibility(View.GONE);
            }
            String address = "";
            if (!TextUtils.isEmpty(selectedAddress.getProvince())) {
                address = selectedAddress.getProvince();
            }


            if (!TextUtils.isEmpty(selectedAddress.getCity())) {
                address = address+selectedAddress.getCity();
            }

            if (!TextUtils.isEmpty(selectedAddress.getArea())) {
                address = address+selectedAddress.getArea();
            }

            if (!TextUtils.isEmpty(selectedAddress.getAddr())) {
                address = address+selectedAddress.getAddr();
            }
            addressText.setText(address);
            addAddressText.setVisibility(View.GONE);
            realNameText.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
            noAddress = false;

        }
        //默认时间
        Calendar cal=Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so March 5 is
        // written with month "3" and day "5".
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        shipTimeView.setText(year + "-" + month + "-" + day);

    }

    /**
     * Tries the session's default address first and calls the server only when there is none. The
     * network check comes before showing even the stored address.
     */
    @Override
    protected void onRetry() {

        selectedAddress = UserSession.getDefaultAddress();
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        if(selectedAddress==null){
            loadAddresses();

        }
        else {
            showSuccessPage();
            showAddress();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rlAddress:
                if (noAddress) {

                    Intent intent = new Intent(SubmitShipmentActivity.this, AddressEditActivity.class);
                    intent.putExtra("flag", addressRequestFlag);
                    startActivity(intent);
                }else{

                    startActivity(new Intent(SubmitShipmentActivity.this, AddressSelectActivity.class).putExtra("flag", addressRequestFlag));
                }
                break;
            case R.id.rlTime:
            {
                // The picker starts from the date currently shown when it parses as yyyy-MM-dd;
                // otherwise it starts from today.
                final SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
                View dateAndTime = AppUtils.inflateLayout(R.layout.timepicker);
                final DisplayUtil displayUtil = new DisplayUtil(this);
                final DatePickerWheel picker = new DatePickerWheel(dateAndTime);
                picker.screenHeight = displayUtil.getScreenHeight();
                String timeText = shipTimeView.getText().toString();
                Calendar cal=Calendar.getInstance();
                if (DateFormatUtils.isValidDate(timeText,"yyyy-MM-dd")) {
                    try {
                        cal.setTime(sdf.parse(timeText));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                picker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this)
                        .builder().setTitle("选择时间").setView(dateAndTime)
                        .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Saving writes the picker's text straight into the ship-time field, and that text
                // is later sent as ship_time.
                alertDialogBuilder.setPositiveButton("保存", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        shipTimeView.setText(picker.getTime());

                    }
                });
                alertDialogBuilder.show();
            }
                break;
            case R.id.btnSave:
                submitShipment();
                break;
        }
    }

    /**
     * Sends the ids, the shown ship time and the address fields as form parameters. Without an
     * address that has a real name, the user is told to add one and no request is made.
     */
    public void submitShipment(){
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        String url = "http://api.store.example/api/NOrders/ApplyShip"+"?user_id="+UserSession.getUserId();
        AjaxParams params = new AjaxParams();
        params.put("item_id", "" + itemId);
        params.put("order_id", "" + orderId);
        params.put("ship_time", "" + shipTimeView.getText().toString());



        if(selectedAddress!=null&&!TextUtils.isEmpty(selectedAddress.getRealname())){

            params.put("ship_name", "" + selectedAddress.getRealname());
            // A null province, city or area counts as empty here. Example: city null gives
            // province followed by area.
            String ship_area = (selectedAddress.getProvince() == null ? "" : selectedAddress.getProvince())
                    + (selectedAddress.getCity() == null ? "" : selectedAddress.getCity())
                    + (selectedAddress.getArea() == null ? "" : selectedAddress.getArea());
            params.put("ship_area", ship_area);
            params.put("ship_addr", "" + selectedAddress.getAddr());
            params.put("ship_zip", "" + selectedAddress.getZip());
            params.put("ship_mobile", "" + selectedAddress.getMobile());
        }else{

            AppUtils.toast("请先添加收货地址");
            return;
        }

        AppUtils.logDebug(">>>"+params.getParamString());
        FinalHttp fh = new FinalHttp();
        fh.post(url, UserSession.getToken(), params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                AppUtils.logDebug(">>>开始");
                LoadingDialog.show(SubmitShipmentActivity.this);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Object strMsg) {

                LoadingDialog.dismiss();
                AppUtils.logDebug("返回code：" + statusCode);

                // A 401 starts the token refresh or logout and still shows the network toast.
                if(statusCode==401){
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network);
            }


            @Override
            public void onSuccess(Object result) {
                LoadingDialog.dismiss();

                if(result != null){

                    AppUtils.logDebug("返回结果："+result.toString());
                    // An unparsable result shows the network toast. Otherwise the server's content
                    // is shown whatever the type, and only the type "Success" sends broadcasts and
                    // closes the screen.
                    ResultMessage ret = ResponseParser.fromJson(result, ResultMessage.class);
                    if (ret == null) {
                        AppUtils.toastRes(R.string.abnormal_network);
                        super.onSuccess(result);
                        return;
                    }
                    AppUtils.toast(ret.getContent());

                    if("Success".equals(ret.getType())){

                        // The three broadcasts tell the order lists to refresh.
                        // ReturnedOrderActivity listens for the order-search action and reloads
                        // from page 1.
                        Intent intent_wait_send = new Intent("czy.ACTION_DELIVER_WAIT");
                        sendBroadcast(intent_wait_send);
                        Intent intent_all = new Intent("czy.ACTION_ORDER_ALL");
                        sendBroadcast(intent_all);

                        Intent intent_refresh = new Intent("czy.ACTION_ORDER_SEARCH");
                        sendBroadcast(intent_refresh);

                        finish();

                    }

                }
                else{
                    AppUtils.toastRes(R.string.abnormal_network);
                }
                super.onSuccess(result);
            }
        });
    }

    /**
     * Loads the user's address list and picks the first entry marked default, falling back to the
     * first entry. An empty or unparsable list leaves selectedAddress null, so showAddress shows
     * the add prompt.
     */
    private void loadAddresses(){

        String url = "http://api.store.example/api/UsersAddr/GetList"+"?user_id="+UserSession.getUserId();
        StringRequest orderRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {

                // Switching to the success page comes before any showAddress call, since
                // showAddress writes to views from the success layout.
                showSuccessPage();

                // An empty body replaces the success page just shown with the error page.
                if(TextUtils.isEmpty(json)){
                    showErrorPage();
                    AppUtils.toastRes(R.string.data_fail);
                    return;
                }

                addresses = ResponseParser.parseAddresses(json);

                if(addresses!= null && addresses.size()!=0){
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getIs_default() == 1) {
                            selectedAddress = addresses.get(i);
                            break;
                        }
                    }

                    // onRetry calls this only when selectedAddress is null, so this fallback runs
                    // whenever no entry is marked default. Example: three addresses with none
                    // default selects the first.
                    if (selectedAddress == null) {
                        selectedAddress = addresses.get(0);
                    }

                    AppUtils.logDebug("返回："+addresses.size());

                }
                showAddress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                showErrorPage();
                if(volleyError != null && volleyError.networkResponse != null){
                    if(volleyError.networkResponse.statusCode == 401){
                        TokenManager.refreshTokenLogout(context);
                    }else{
                        AppUtils.toastRes(R.string.data_fail);
                    }
                }else{
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer "+UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(orderRequest);

    }
    /**
     * The address screens return here with an "address" parcelable. A non-null address is saved to
     * the session and shown, which also resets the ship time to today.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        selectedAddress = bundle.getParcelable("address");
        if (selectedAddress !=null) {
            UserSession.saveAddress(selectedAddress);
            showAddress();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected View createEmptyView() {

        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }
}
