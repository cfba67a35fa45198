/*
 * Builds the account settings screen: it shows or hides rows and toggles by login state and stored
 * session flags, opens the matching screen when a row is tapped, and posts toggle changes to the
 * server. updateVisibility reads UserSession and sets the views. It runs when the view is built,
 * when the "czy.ACTION_SET" broadcast arrives, and after logout gets a new token. The isSetBtn
 * flag lets the toggles be set from the session without sending a request. Login-gated rows first
 * open LoginActivity with a request code, and onActivityResult uses that code to open the screen
 * the user asked for. Logout clears the session, then requestToken fetches a client-credentials
 * token.
 */
package com.ralmerex.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.udesk.UdeskSDKManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.BankSelectActivity;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.AboutActivity;
import com.ralmerex.set.AddressAdminActivity;
import com.ralmerex.set.CartActivity;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.IncodeSetActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.set.ModifypwdActivity;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.set.PriceSetActivity;
import com.ralmerex.set.SalesmanAdminActivity;
import com.ralmerex.set.SubscribesActivity;
import com.ralmerex.set.UserInfoActivity;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LoadPageFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

public class SetFragment extends LoadPageFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rootView;
    private ToggleButton fandianToggle;
    private ToggleButton priceToggle;
    private ImageView logoView;
    private TextView accountView, userNameView;
    private RelativeLayout personLayout, userInfoLayout, salesmanLayout, addressLayout, subscribeLayout, priceSetLayout,
            inviteLayout, cartLayout, collectionLayout, modifyPwdLayout, paymentPwdLayout, distroLayout, incodeLayout,
            kfSetLayout;
    private RelativeLayout showPriceLayout, showFandianLayout, bankLayout, aboutLayout;
    private Button exitButton;
    private ToggleButton kfToggle;
    private MusUsersEntity userEntity;

    /**
     * 为 true 时不响应开关变化
     */
    private boolean isSetBtn = true;

    /**
     * Listens for "czy.ACTION_SET" so other screens can make this one read the session again. It
     * is registered in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver setReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_SET")) {
                updateVisibility();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered through getActivity(), so this needs the fragment to be
        // attached to its activity already.
        registerReceiver();
        showLoading();
    }

    /**
     * Finds every row and toggle, hooks them to this fragment's click and checked-change handlers,
     * and applies the session state before returning the view.
     */
    @Override
    public View createSuccessView() {
        rootView = AppUtils.inflateLayout(R.layout.fragment_main_set);
        logoView = (ImageView) rootView.findViewById(R.id.ivLogo);
        userNameView = (TextView) rootView.findViewById(R.id.tvUserName);
        accountView = (TextView) rootView.findViewById(R.id.tvAccount);
        kfSetLayout = (RelativeLayout) rootView.findViewById(R.id.rlKfSet);
        personLayout = (RelativeLayout) rootView.findViewById(R.id.rlPerson);
        personLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rlUserInfo);
        userInfoLayout.setOnClickListener(this);
        salesmanLayout = (RelativeLayout) rootView.findViewById(R.id.rlSalesmanAdmin);
        salesmanLayout.setOnClickListener(this);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.rlAddressAdmin);
        addressLayout.setOnClickListener(this);
        subscribeLayout = (RelativeLayout) rootView.findViewById(R.id.rlSubscribe);
        subscribeLayout.setOnClickListener(this);
        priceSetLayout = (RelativeLayout) rootView.findViewById(R.id.rlJjsz);
        priceSetLayout.setOnClickListener(this);
        inviteLayout = (RelativeLayout) rootView.findViewById(R.id.rlYqmgl);
        inviteLayout.setOnClickListener(this);
        cartLayout = (RelativeLayout) rootView.findViewById(R.id.rlCart);
        cartLayout.setOnClickListener(this);
        collectionLayout = (RelativeLayout) rootView.findViewById(R.id.rlScj);
        collectionLayout.setOnClickListener(this);
        modifyPwdLayout = (RelativeLayout) rootView.findViewById(R.id.rlModifypwd);
        modifyPwdLayout.setOnClickListener(this);
        distroLayout = (RelativeLayout) rootView.findViewById(R.id.rlDistro);
        distroLayout.setOnClickListener(this);
        incodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlIncode);
        incodeLayout.setOnClickListener(this);
        exitButton = (Button) rootView.findViewById(R.id.btnExit);
        exitButton.setOnClickListener(this);
        paymentPwdLayout = (RelativeLayout) rootView.findViewById(R.id.rlPaymentpwd);
        paymentPwdLayout.setOnClickListener(this);
        bankLayout = (RelativeLayout) rootView.findViewById(R.id.rlBank);
        bankLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rlAbout);
        aboutLayout.setOnClickListener(this);
        kfSetLayout = (RelativeLayout) rootView.findViewById(R.id.rlKfSet);
        // The kf, price and fandian toggles share one onCheckedChanged handler, which tells them
        // apart by comparing the button against these fields.
        kfToggle = (ToggleButton) rootView.findViewById(R.id.kfTBtn);
        kfToggle.setOnCheckedChangeListener(this);

        showPriceLayout = (RelativeLayout) rootView.findViewById(R.id.rlShowPrice);
        priceToggle = (ToggleButton) rootView.findViewById(R.id.mToggleButton);
        priceToggle.setOnCheckedChangeListener(this);

        showFandianLayout = (RelativeLayout) rootView.findViewById(R.id.rlShowFandian);
        fandianToggle = (ToggleButton) rootView.findViewById(R.id.fanTbtn);
        fandianToggle.setOnCheckedChangeListener(this);

        // On API 19 (KitKat) and below, all three toggles get one shared LayoutParams: wrap
        // content with a 420-pixel left margin. This replaces the layout params they had from XML.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(420, 0, 0, 0);
            priceToggle.setLayoutParams(p);
            fandianToggle.setLayoutParams(p);
            kfToggle.setLayoutParams(p);
        }
        // Runs last because updateVisibility uses the exit button, the layouts and all three
        // toggles, so every field must be assigned first.
        updateVisibility();
        return rootView;
    }

    /**
     * 根据登录状态更新可见性
     */
    private void updateVisibility() {
        // An empty login user means logged out. In that case the exit button, price, fandian, kf
        // and invite-code rows are all hidden.
        if (TextUtils.isEmpty(UserSession.getLoginUser())) {
            exitButton.setVisibility(View.GONE);
            showPriceLayout.setVisibility(View.GONE);
            showFandianLayout.setVisibility(View.GONE);
            kfSetLayout.setVisibility(View.GONE);
            incodeLayout.setVisibility(View.GONE);
            // Setting the flag back to true means toggle changes are ignored while logged out. It
            // also means the next logged-in pass can set the toggles without firing server
            // updates.
            isSetBtn = true;
        } else {
            // The invite-code row shows only when the session value is the exact string "0". Any
            // other value, or a missing one, hides it.
            if ("0".equals(UserSession.getString("is_inviteCode"))) {
                incodeLayout.setVisibility(View.VISIBLE);
            } else {
                incodeLayout.setVisibility(View.GONE);
            }
            exitButton.setVisibility(View.VISIBLE);
            showPriceLayout.setVisibility(View.VISIBLE);
            showFandianLayout.setVisibility(View.VISIBLE);

            AppUtils.logDebug("isVisiblePrice>>>" + UserSession.getInt("isVisiblePrice", 0));

            // Only a stored 1 checks the price toggle. Any other value, including the default 0,
            // leaves it unchecked. For example, isVisiblePrice=1 gives a checked toggle, and
            // isVisiblePrice=2 gives an unchecked one.
            if (UserSession.getInt("isVisiblePrice", 0) == 1) {
                priceToggle.setChecked(true);
            } else {
                priceToggle.setChecked(false);
            }

            if (UserSession.getInt("isShowflprice", 0) == 1) {
                fandianToggle.setChecked(true);
            } else {
                fandianToggle.setChecked(false);
            }

            // This overrides the VISIBLE set a few lines above. The fandian row stays visible only
            // when isShowflpriceControll is 1.
            if (UserSession.getInt("isShowflpriceControll", 0) == 1) {
                showFandianLayout.setVisibility(View.VISIBLE);
            } else {
                showFandianLayout.setVisibility(View.GONE);
            }

            // The kf row appears only when clayer is the string "1".
            String clayer = UserSession.getString("clayer");
            if ("1".equals(clayer)) {
                kfSetLayout.setVisibility(View.VISIBLE);
            } else {
                kfSetLayout.setVisibility(View.GONE);
            }

            // allow_kfdistro is stored as the text "true" or "false" by updateKfDistro. Here only
            // the exact text "true" checks the toggle.
            if ("true".equals(UserSession.getString("allow_kfdistro"))) {
                kfToggle.setChecked(true);
            } else {
                kfToggle.setChecked(false);
            }

            // This is cleared only after all toggles have been set from the session. From here on,
            // user changes reach onCheckedChanged and send requests.
            isSetBtn = false;
        }
    }

    @Override
    public LoadPageView.LoadState createLoader() {
        // Always reports SUCCESS. No load is done before createSuccessView.
        return LoadPageView.LoadState.SUCCESS;

    }


    @Override
    public void onClick(View v) {
        // Every row, including About and the exit button, is blocked while offline. Only a toast
        // is shown.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // Rows are matched by view id. Ids with no case do nothing.
        switch (v.getId()) {
            case R.id.rlPerson:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.rlSubscribe:
                startActivity(new Intent(getActivity(), SubscribesActivity.class));
                break;
            case R.id.rlUserInfo:
                // Login-gated rows open LoginActivity with their own request code.
                // onActivityResult then opens the target screen. For example, tapping the bank row
                // while logged out sends requestCode4, and a result of 1 opens BankSelectActivity
                // with flag "set".
                if (TextUtils.isEmpty(UserSession.getLoginUser())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCode1);
                } else {
                    startActivity(new Intent(context, UserInfoActivity.class));
                }
                break;
            case R.id.rlYqmgl:
                startActivity(new Intent(getActivity(), InviteCodeAdminActivity.class));
                break;
            case R.id.rlScj:
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            case R.id.rlCart:
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
            case R.id.rlJjsz:
                startActivity(new Intent(getActivity(), PriceSetActivity.class));
                break;
            case R.id.rlSalesmanAdmin:
                startActivity(new Intent(getActivity(), SalesmanAdminActivity.class));
                break;
            case R.id.rlModifypwd:
                if (TextUtils.isEmpty(UserSession.getLoginUser())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCode2);
                } else {
                    startActivity(new Intent(context, ModifypwdActivity.class));
                }
                break;
            case R.id.rlPaymentpwd:
                if (TextUtils.isEmpty(UserSession.getLoginUser())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCode3);
                } else {
                    startActivity(new Intent(context, PaymentPwdActivity.class));
                }
                break;
            case R.id.rlAddressAdmin:
                if (TextUtils.isEmpty(UserSession.getLoginUser())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCode5);
                } else {
                    startActivity(new Intent(context, AddressAdminActivity.class));
                }
                break;
            case R.id.rlBank:
                if (TextUtils.isEmpty(UserSession.getLoginUser())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCode4);
                } else {
                    startActivity(new Intent(context, BankSelectActivity.class).putExtra("flag", "set"));
                }
                break;
            case R.id.rlDistro:
                startActivity(new Intent(getActivity(), DistrosActivity.class));
                break;
            case R.id.rlIncode:
                startActivity(new Intent(context, IncodeSetActivity.class));
                break;
            case R.id.rlAbout:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.btnExit:
                // Logout happens only after the user confirms in the dialog. Cancelling leaves the
                // session as it was.
                new ConfirmDialog(context).builder().setMessage("确定要注销登录？").setPositiveText("退出").setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CookieSyncManager is created before its getInstance is used to sync.
                        // This drops all web cookies held for WebViews.
                        CookieSyncManager.createInstance(AppUtils.getContext());
                        CookieManager.getInstance().removeAllCookie();
                        CookieSyncManager.getInstance().sync();

                        UdeskSDKManager.getInstance().disConnectXmpp();
                        // The user name is read before clear() wipes the session, and written back
                        // afterwards. That keeps it for the next login, along with guide=1.
                        String userNameTemp = UserSession.getString("userName");
                        UserSession.clear();
                        UserSession.putInt("guide", 1);

                        UserSession.putString("userName", userNameTemp);
                        AppUtils.toast("已退出登录");

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        // After the session is cleared, a fresh token is fetched with client
                        // credentials. The rest of the logout flow continues in requestToken.
                        SetFragment.this.requestToken();
                    }
                }).show();
                break;
        }
    }

    /**
     * 以客户端凭证重新获取 token
     */
    private void requestToken() {
        // Posts the client_credentials grant as form parameters. On success it stores the new
        // tokens, refreshes this screen, broadcasts to other screens and opens LoginActivity.
        // Every failure path opens WelcomeActivity and closes all activities.
        LoadingDialog.show(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        AppUtils.logDebug(">>>成功....");
                        // A response that does not parse gives null. That is treated like a failed
                        // token request.
                        LoginInfo loginInfo = ResponseParser.fromJson(response, LoginInfo.class);
                        if (loginInfo == null) {
                            startActivity(new Intent(context, WelcomeActivity.class));
                            AppManager.getInstance().finishAll();
                            return;
                        }
                        // getSuccess() is compared as the string "true", not as a boolean.
                        if ("true".equals(loginInfo.getSuccess())) {
                            UserSession.putInt("isNew", 1);
                            UserSession.setAccessToken(loginInfo.getAccess_token());
                            UserSession.setRefreshToken(loginInfo.getRefresh_token());
                            // The session was cleared during logout, so this call takes the
                            // logged-out branch. It hides the account rows and sets isSetBtn back
                            // to true.
                            updateVisibility();
                            context.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
                            context.sendBroadcast(new Intent("czy.ACTION_HOME"));
                            context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));

                            // LoginActivity is opened with startActivity, not
                            // startActivityForResult, so onActivityResult is not involved here.
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            if (!TextUtils.isEmpty(loginInfo.getMessage())) {
                                AppUtils.toast(loginInfo.getMessage());
                            }
                            // The server's message is toasted only when it is non-empty. The app
                            // is then reset to the welcome screen whether or not a message was
                            // shown.
                            startActivity(new Intent(context, WelcomeActivity.class));
                            AppManager.getInstance().finishAll();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // The reset to WelcomeActivity happens before any error is checked, so
                        // every error ends on that screen. The checks below only choose what to
                        // toast or log.
                        startActivity(new Intent(context, WelcomeActivity.class));
                        AppManager.getInstance().finishAll();
                        if (error == null) {
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }

                        if (error.networkResponse == null) {
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        if (error.networkResponse.data == null) {
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        // The error body is turned into a String with the platform default
                        // charset. A non-empty body is passed to ResponseParser.handleLoginError,
                        // and an empty one falls through to the generic failure toast.
                        byte[] htmlBodyBytes = error.networkResponse.data;
                        AppUtils.logDebug("strMsg>>>" + error);
                        if (!TextUtils.isEmpty(new String(htmlBodyBytes))) {
                            AppUtils.logDebug("strMsg>>>" + new String(htmlBodyBytes));
                            ResponseParser.handleLoginError(new String(htmlBodyBytes));
                            return;
                        }
                        AppUtils.toastRes(R.string.data_fail);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These three parameters make up the form body of the token POST. No Authorization
                // header is added to this request.
                params.put("grant_type", "client_credentials");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                return params;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(postRequest);
    }

    /**
     * 更新 allow_kfdistro 设置
     */
    private void updateKfDistro(final boolean allow) {
        // Sends the new allow_kfdistro value as a query parameter with the bearer token from the
        // session. The stored value is changed only on a "Success" reply.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // Concatenating the boolean gives "true" or "false" in the URL. For example, turning the
        // toggle on posts allow_kfdistro=true.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Users/UpdateAllowKfdistro?allow_kfdistro=" + allow,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toast("数据异常，设置失败");
                            return;
                        }
                        AppUtils.logDebug("返回结果：" + response);
                        ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                        if (resultMessage == null) {
                            AppUtils.toast("数据异常，设置失败");
                        } else {
                            // The type must be exactly "Success" before the session is updated.
                            // Storing "" + allow writes "true" or "false", the same text
                            // updateVisibility checks. The server's content is toasted either way.
                            if (resultMessage.getType() != null && resultMessage.getType().equals("Success")) {
                                UserSession.putString("allow_kfdistro", "" + allow);
                            }
                            AppUtils.toast("" + resultMessage.getContent());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        AppUtils.toast("数据异常，设置失败");
                        if (error == null)
                            return;
                        if (error.networkResponse == null)
                            return;
                        // A 401 hands off to TokenManager.refreshTokenLogout. Other status codes
                        // get only the generic failure toast shown above.
                        if (error.networkResponse.statusCode == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The header is built each time Volley asks for it, so it uses whatever token the
                // session holds at that moment.
                String authHeader = "Bearer " + UserSession.getToken();
                params.put("Authorization", authHeader);
                return params;
            }

        };
        MyApplication.getAppInstance().addToRequestQueue(postRequest);
    }

    /**
     * //更新是否显示商品价格
     *
     * @param who 1 显示  0 不显示
     */
    private void updatePriceVisible(final int who) {
        // who is sent as isShowprice in the query. On success, isVisiblePrice is stored with the
        // same 1 or 0 that updateVisibility uses to check the price toggle.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // For example, unchecking the price toggle calls this with 0 and posts isShowprice=0.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Users/modifyisshowprice?isShowprice=" + who,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toast("数据异常，设置失败");
                            return;
                        }

                        ResultData resultData = ResponseParser.fromJson(response, ResultData.class);
                        if (resultData == null) {
                            AppUtils.toast("数据异常，设置失败");
                            return;
                        }
                        // Only a successful result broadcasts "czy.ACTION_GOODS_INFO" and updates
                        // the session. The server message is toasted in both cases.
                        if (resultData.isSuccess()) {
                            AppUtils.logDebug("response>>>" + response);
                            context.sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
                            UserSession.putInt("isVisiblePrice", who);
                        }
                        AppUtils.toast(resultData.getMessage());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        AppUtils.toast("数据异常，设置失败");
                        // Without a network response there is no status code to inspect, so only
                        // the generic toast is shown.
                        if (error == null || error.networkResponse == null)
                            return;
                        if (error.networkResponse.statusCode == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String authHeader = "Bearer " + UserSession.getToken();
                params.put("Authorization", authHeader);
                return params;
            }


        };
        MyApplication.getAppInstance().addToRequestQueue(postRequest);
    }

    /**
     * 更新 isShowflprice 设置
     *
     * @param who 1 显示 0 不显示
     */
    private void updateFandianVisible(final int who) {
        // Same flow as updatePriceVisible, but it sends isShowflprice. On success it stores
        // isShowflprice, which drives the fandian toggle in updateVisibility.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // For example, checking the fandian toggle calls this with 1 and posts isShowflprice=1.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Users/modifyisshowflprice?isShowflprice=" + who,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toast("数据异常，设置失败");
                            return;
                        }

                        ResultData resultData = ResponseParser.fromJson(response, ResultData.class);
                        if (resultData == null) {
                            AppUtils.toast("数据异常，设置失败");
                            return;
                        }
                        // The session is updated before the goods-info broadcast goes out. A
                        // failed result leaves the stored value as it was.
                        if (resultData.isSuccess()) {
                            AppUtils.logDebug("response>>>" + response);
                            UserSession.putInt("isShowflprice", who);
                            context.sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
                        }
                        AppUtils.toast(resultData.getMessage());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        AppUtils.toast("数据异常，设置失败");
                        // A missing response is logged without a status. Otherwise the status code
                        // is logged before the 401 check.
                        if (error == null || error.networkResponse == null) {
                            AppUtils.logDebug("response>>>");
                            return;
                        }
                        AppUtils.logDebug("response>>>" + error.networkResponse.statusCode);
                        if (error.networkResponse.statusCode == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String authHeader = "Bearer " + UserSession.getToken();
                params.put("Authorization", authHeader);
                return params;
            }


        };
        MyApplication.getAppInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch matches the toggle by reference and runs only while isSetBtn is false.
        // Changes made by updateVisibility during a logged-out or first pass send nothing. A
        // checked toggle maps to 1 and an unchecked one to 0.
        if (buttonView == priceToggle && !isSetBtn) {
            if (isChecked) {
                updatePriceVisible(1);
            } else {
                updatePriceVisible(0);
            }
        }

        if (buttonView == fandianToggle && !isSetBtn) {
            if (isChecked) {
                updateFandianVisible(1);
            } else {
                updateFandianVisible(0);
            }
        }

        // The kf toggle passes its boolean straight through instead of mapping it to 1 or 0.
        if (buttonView == kfToggle && !isSetBtn) {
            updateKfDistro(isChecked);
        }
    }

    public void registerReceiver() {
        // The filter holds only "czy.ACTION_SET", the same action the receiver checks before it
        // calls updateVisibility.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_SET");
        getActivity().registerReceiver(setReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // setReceiver is set to null after it is unregistered, so a second pass through here skips
        // the unregister.
        if (setReceiver != null) {
            AppUtils.logDebug(">>>广播被取消了");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That case is caught and only printed.
            try {
                getActivity().unregisterReceiver(setReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            setReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 finishes the gated navigation that onClick began. Each request code
        // maps to one screen: 1 opens user info, 2 the password change, 3 the payment password, 4
        // bank selection with flag "set", and 5 address management.
        if (resultCode == 1 && requestCode == requestCode1) {
            startActivity(new Intent(context, UserInfoActivity.class));
        }
        if (resultCode == 1 && requestCode == requestCode2) {
            startActivity(new Intent(context, ModifypwdActivity.class));
        }
        if (resultCode == 1 && requestCode == requestCode3) {
            startActivity(new Intent(context, PaymentPwdActivity.class));
        }
        if (resultCode == 1 && requestCode == requestCode4) {
            startActivity(new Intent(context, BankSelectActivity.class).putExtra("flag", "set"));
        }
        if (resultCode == 1 && requestCode == requestCode5) {
            startActivity(new Intent(context, AddressAdminActivity.class));
        }
    }

    /**
     * Request codes 1 to 5 link each login-gated row in onClick to its branch in onActivityResult.
     * A code must stay the same in both places, or the screen opened after login will be the wrong
     * one.
     */
    private final int requestCode1 = 1;
    private final int requestCode2 = 2;
    private final int requestCode3 = 3;
    private final int requestCode4 = 4;
    private final int requestCode5 = 5;
    private final int requestCode6 = 6;
    private final int requestCode7 = 7;
    private final int requestCode8 = 8;
    private final int requestCode9 = 9;
    private final int requestCode10 = 10;
    private final int requestCode11 = 11;
    private final int requestCodeDefault = 1;
}
