/*
 * Lets the user pay for an order, a "my pay" item or a recharge through one of five channels:
 * WeChat, UnionPay, Alipay, offline payment or account balance. The session key payFlag sets the
 * mode. The mode picks the title and hides channels that do not apply, while intent extras supply
 * the order id, price and prepayment figures. Each channel posts orderId and a channel payId to
 * the shop API with a bearer token from UserSession, then either hands a signed payload to the
 * provider SDK or acts on the server's answer. Alipay results come back through payHandler, and
 * UnionPay results through onActivityResult and a follow-up server query. The balance, offline,
 * Alipay and UnionPay-query success paths each route by payFlag to the matching screen, remove
 * payFlag from the session and finish.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MoneyUtils;
import com.ralmerex.util.PayPwdDialog;
import com.ralmerex.util.PayPwdHelper;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.model.ConfigParams;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.pay.alipay.AlipayResult;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so the five channel rows share one onClick that
 * dispatches on the view id.
 */
public class OrderPayActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Message.what value the Alipay worker thread uses to pass its raw result string to
     * payHandler.
     */
    private static final int PAY_CODE_ONE = 0x1;
    private static final int PAY_CODE_TWO = 0x2;
    private RelativeLayout wxPayLayout;//微信支付
    private RelativeLayout unionPayLayout;//银联支付
    private RelativeLayout alipayLayout;//支付宝
    private RelativeLayout offlinePayLayout;//线下支付
    private RelativeLayout balancePayLayout;//余额支付
    /**
     * Read from the order_id extra, defaulting to 0 when absent. It goes into every API query
     * string and into the intent built by the abandon dialog.
     */
    private int orderId;

    /**
     * Assigned when the balance row is tapped and set back to null by the confirm and cancel
     * callbacks in ensureLoadPage, which dismiss it without checking for null.
     */
    private PayPwdDialog payDialog;

    /**
     * Session value choosing the mode: "mypay", "myRecharge", or anything else for an order
     * payment. The handlers call equals on it directly, so the key has to be present in the
     * session before this screen opens.
     */
    private String payFlag;
    /**
     * Completes the abandon prompt "是否放弃" + payLabel; handleClick switches it to 充值 in recharge
     * mode.
     */
    private String payLabel = "付款";

    private String prepayTipText = "由于发货时间超过下单时间9天，因此需先预付订单总金额的30%";
    /**
     * Prefix of the cash-on-delivery notice. The prepayScale percentage and a % sign are appended
     * after it.
     */
    private String prepayHintText = "由于您选择货到付款，因此必须预付订单总金额的 ";
    private double currentPayAmount;//当前支付金额
    private double prepayAmount;//已经支付的金额
    /**
     * prepayState, payType and isPrepay come from intent extras, each defaulting to 0. Together
     * they decide in handleClick whether the prepayment row is shown and how it is labelled.
     */
    private int prepayState;
    private int payType;
    private int isPrepay;
    private ConfigParams configParams;
    private double defaultShippingCost;//基础运费
    /**
     * Fraction taken from the server's prepayscale config value. It stays 0 until loadConfigParams
     * succeeds with a non-empty value.
     */
    private double prepayScale;//预付款比例
    private double codCostScale;//货到付款费率
    private int prepayMinDay;

    private int prepayMaxDay;

    /**
     * Mode string handed unchanged to UPPayAssistEx.startPay as its last argument.
     */
    private final String unionPayMode = "00";
    private int cType;
    /**
     * From the activity_type extra; the value 4 hides the offline payment row.
     */
    private int activityType;
    /**
     * The four *_ID constants are payId values the server receives in the query string to identify
     * the channel. Each request method appends its own constant.
     */
    private final int WX_PAY_ID = 3;//支付ID
    private final int UNION_PAY_ID = 14;//支付ID
    private final int ALIPAY_ID = 2;//支付ID
    private final int BALANCE_PAY_ID = 12;//支付ID
    private TextView priceView;
    private TextView payTypeView;
    private RelativeLayout prepayLayout;//预付款布局
    private TextView currentPayAmountView;
    private TextView prepayAmountView;
    private TextView introView;
    private TextView currentNameView;

    /**
     * A new instance is created on every WeChat tap and kept in this field, so the response
     * callback can register the app and send the PayReq through it.
     */
    private IWXAPI wxApi;

    /**
     * Reads payFlag from the session into the field the rest of the class compares. It also uses
     * payFlag to choose the title: 我要付款, 我要充值, or 订单付款 for any other value.
     */
    @Override
    protected void initViews() {
        payFlag = UserSession.getString("payFlag");
        if (payFlag.equals("mypay")) {
            titleView.setText("我要付款");
        } else if (payFlag.equals("myRecharge")) {
            titleView.setText("我要充值");
        } else {
            titleView.setText("订单付款");
        }
    }

    /**
     * Inflates aty_order_pay and passes it through handleClick, so views, listeners and visibility
     * are set before the view is returned for display.
     */
    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_order_pay);
        handleClick(view);
        return view;
    }

    /**
     * Binds the views and copies the intent extras into fields, then attaches listeners and sets
     * which rows are visible from payType, the prepay flags, payFlag and activityType. The first
     * step resets the session key type to -1.
     */
    @Override
    protected void handleClick(View view) {
        UserSession.putInt("type", -1);
        payTypeView = (TextView) view.findViewById(R.id.tvPayType);
        priceView = (TextView) view.findViewById(R.id.tvPrice);
        // A missing price extra shows as ￥ followed by the formatted 0.
        priceView.setText("￥" + AppUtils.formatPrice(getIntent().getDoubleExtra("price", 0)));

        prepayLayout = (RelativeLayout) view.findViewById(R.id.rlYf);
        currentPayAmountView = (TextView) view.findViewById(R.id.tvCurrentpayamount);
        prepayAmountView = (TextView) view.findViewById(R.id.tvPrepayamount);
        currentNameView= (TextView) view.findViewById(R.id.tvCurrentName);
        introView= (TextView) view.findViewById(R.id.tvIntro);

        activityType = getIntent().getIntExtra("activity_type", 0);
        currentPayAmount = getIntent().getDoubleExtra("currentpayamount", 0);
        prepayAmount = getIntent().getDoubleExtra("prepay_amount", 0);
        prepayState = getIntent().getIntExtra("prepay_state", 0);
        payType = getIntent().getIntExtra("pay_type", 0);
        isPrepay = getIntent().getIntExtra("is_prepay", 0);
        cType = getIntent().getIntExtra("ctype", 0);

        wxPayLayout = (RelativeLayout) view.findViewById(R.id.rlWxPay);
        unionPayLayout = (RelativeLayout) view.findViewById(R.id.rlUPPay);
        alipayLayout = (RelativeLayout) view.findViewById(R.id.rlAlipay);
        offlinePayLayout = (RelativeLayout) view.findViewById(R.id.rlOtherPay);
        balancePayLayout = (RelativeLayout) view.findViewById(R.id.rlYuePay);

        wxPayLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        offlinePayLayout.setOnClickListener(this);
        balancePayLayout.setOnClickListener(this);

        // payType 1 matches the cash-on-delivery hint: the prepay row and the notice are shown and
        // the server config is fetched. The notice first uses prepayScale as it currently stands.
        // The success callback in loadConfigParams writes it again once the server value is
        // parsed.
        if (payType == 1) {
            prepayLayout.setVisibility(View.VISIBLE);
            introView.setVisibility(View.VISIBLE);
            introView.setText(prepayHintText+MoneyUtils.multiply(prepayScale,100)+"%");
            loadConfigParams();
            currentPayAmountView.setText("￥" + AppUtils.formatPrice(currentPayAmount));
        }
        // Order with a prepayment already made: shows the remaining amount with the paid sum in
        // brackets and relabels the row 需付金额. This block needs payType 0, so it never runs
        // together with the payType 1 block above.
        if (payType == 0 && isPrepay == 1 && prepayState == 1) {
            prepayLayout.setVisibility(View.VISIBLE);
            currentPayAmountView.setText("￥" + AppUtils.formatPrice(currentPayAmount));

            prepayAmountView.setText("(已支付￥" + AppUtils.formatPrice(prepayAmount) + ")");
            currentNameView.setText("需付金额");
        }

        orderId = getIntent().getIntExtra("order_id", 0);
        AppUtils.logDebug("orderId>>>>" + orderId);
        // The toolbar back button goes through the same confirmation as the hardware back key in
        // onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbandonDialog();
            }
        });

        // mypay hides offline payment. myRecharge also hides balance payment and switches payLabel
        // to 充值. Order mode keeps all five rows unless the activityType check below hides offline.
        if (payFlag.equals("mypay")) {
            payTypeView.setText("付款金额");
            offlinePayLayout.setVisibility(View.GONE);
        } else if (payFlag.equals("myRecharge")) {
            payTypeView.setText("充值金额");
            balancePayLayout.setVisibility(View.GONE);
            offlinePayLayout.setVisibility(View.GONE);
            payLabel = "充值";
        }
        if (activityType == 4) {
            offlinePayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A retry re-shows the success page without reloading anything, since the page content comes
     * only from intent extras and the session.
     */
    @Override
    protected void onRetry() {
        showSuccessPage();
    }

    /**
     * Posts to GetParams through afinal's FinalHttp, with the session token as the second
     * argument. It fills the prepay and fee fields from the first ConfigParams in the response. A
     * 401 starts an asynchronous token refresh and the request is not repeated here.
     */
    private void loadConfigParams() {
        FinalHttp fh = new FinalHttp();
        String url = "http://api.shop.example/api/Generals/GetParams";
        fh.post(url, UserSession.getToken(), null, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(int errorNo, Object strMsg) {
                if (errorNo == 401) {
                    TokenManager.refreshTokenAsync(OrderPayActivity.this.context);
                }
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    AppUtils.logDebug("返回结果：" + t.toString());
                    // The response string is parsed once for the null check, once for the size
                    // check and once more for the get. A result that parses to null or to an empty
                    // list leaves configParams at its previous value, which is null on the first
                    // load.
                    if (ResponseParser.parseConfigParams(t.toString()) != null
                            && ResponseParser.parseConfigParams(t.toString()).size() > 0) {
                        configParams = ResponseParser.parseConfigParams(t.toString()).get(0);
                    }
                    if (configParams != null) {
                        // Each value is parsed only when its string is non-empty. An empty or
                        // missing string leaves the field at its earlier value, 0 on the first
                        // load.
                        if (!TextUtils.isEmpty(configParams.getDefaultshippingcost())) {
                            defaultShippingCost = Double.parseDouble(configParams.getDefaultshippingcost());
                        }
                        if (!TextUtils.isEmpty(configParams.getPrepayscale())) {
                            prepayScale = Double.parseDouble(configParams.getPrepayscale());
                            // Example: a prepayscale of "0.3" gives prepayScale 0.3, and
                            // MoneyUtils.multiply by 100 gives 30, so the notice ends with that
                            // figure followed by %.
                            if (payType == 1) {
                                introView.setText(prepayHintText+MoneyUtils.multiply(prepayScale,100)+"%");
                            }
                        }
                        if (!TextUtils.isEmpty(configParams.getCodcostscale())) {
                            codCostScale = Double.parseDouble(configParams.getCodcostscale());
                        }
                        if (!TextUtils.isEmpty(configParams.getPrepayminday())) {
                            prepayMinDay = Integer.parseInt(configParams.getPrepayminday());
                        }
                        if (!TextUtils.isEmpty(configParams.getPrepaymaxday())) {
                            prepayMaxDay = Integer.parseInt(configParams.getPrepaymaxday());
                        }
                    } else {
                        AppUtils.logDebug(">>>configParams为空");
                    }
                }
                super.onSuccess(t);
            }
        });
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

    /**
     * Dispatches on the tapped row's id. The offline and balance rows open a dialog first; WeChat,
     * UnionPay and Alipay start their server requests immediately.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlWxPay://微信支付
                payByWechat();
                break;

            case R.id.rlUPPay://银联支付
                payByUnionPay();
                break;

            case R.id.rlAlipay://支付宝支付
                payByAlipay();
                break;

            case R.id.rlOtherPay://线下付款
                // Offline payment starts only from the dialog's positive button.
                new ConfirmDialog(context).builder().setMessage("确定线下支付？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payOffline();
                            }
                        }).show();
                break;
            case R.id.rlYuePay://余额支付
                // The dialog content comes from ensureLoadPage, whose callbacks use payDialog. The
                // field is assigned here, before the user can press anything in the dialog.
                payDialog = new PayPwdDialog(this, ensureLoadPage());
                payDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the password-entry view with PayPwdHelper. Confirm and cancel both dismiss the dialog
     * and clear the field, and confirm then sends the password to payWithBalance. Forget-password
     * opens PaymentPwdActivity and leaves the dialog open.
     */
    protected View ensureLoadPage() {
        return PayPwdHelper.create(this, new PayPwdHelper.PayPwdCallback() {
            @Override
            public void onConfirm(String password) {
                payDialog.dismiss();
                payDialog = null;
                payWithBalance(password);
            }

            @Override
            public void onCancel() {
                payDialog.dismiss();
                payDialog = null;
            }

            @Override
            public void onForgetPwd() {
                startActivity(new Intent(OrderPayActivity.this, PaymentPwdActivity.class));
            }
        }).build();
    }

    /**
     * The back key shows the abandon dialog. The method returns false for every key code and never
     * calls the superclass implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAbandonDialog();
        }
        return false;
    }

    /**
     * On confirm, order mode reopens OrderInfoActivity for the same orderId, while mypay and
     * recharge simply close. In every mode payFlag is removed from the session before finish.
     */
    private void showAbandonDialog() {
        new ConfirmDialog(this).builder().setMessage("是否放弃" + payLabel).setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!payFlag.equals("mypay") && !payFlag.equals("myRecharge")) {
                    startActivity(new Intent(OrderPayActivity.this, OrderInfoActivity.class)
                            .putExtra("order_id", orderId));
                }
                UserSession.remove("payFlag");
                finish();
            }
        }).show();
    }

    /**
     * Registers offline payment for the order through UpdatePayMent. A Success type shows the
     * server content and routes by payFlag. Any other type shows the content and leaves the screen
     * open.
     */
    private void payOffline() {//线下支付
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // orderId is carried in the query string; the POST has no body parameters.
        String url = "http://api.shop.example/api/NOrders/UpdatePayMent" + "?orderId=" + orderId;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                // An empty body counts as failure without any parsing.
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultData = ResponseParser.fromJson(response, ResultMessage.class);
                    // Success is detected by the type string. Putting the literal first means a
                    // null type just fails the test.
                    if ("Success".equals(resultData.getType())) {
                        AppUtils.toast(resultData.getContent() + "");
                        if (payFlag.equals("mypay")) {
                            AppManager.getInstance().goToActivity(MyPayActivity.class);
                        } else if (payFlag.equals("myRecharge")) {
                            AppManager.getInstance().goToActivity(MyRechargeActivity.class);
                        } else {
                            // Same navigation and session keys as onOrderPaySuccess, without its
                            // toast and reload broadcast.
                            Intent intent = new Intent(OrderPayActivity.this, PlateformOrderActivity.class);
                            UserSession.putInt("order_type", 0);
                            UserSession.putInt("type", -1);
                            intent.putExtra("title", "我的订单");
                            startActivity(intent);
                        }
                        UserSession.remove("payFlag");
                        finish();
                    } else {
                        AppUtils.toast(resultData.getContent() + "");
                    }
                } else {
                    AppUtils.toast("支付失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                // A 401 status logs the user out through TokenManager. Every error, 401 or not,
                // also shows the data_fail message.
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        // Queued on the application-wide Volley queue. Volley delivers both listeners on the main
        // thread, so they can touch views and start activities.
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Pays from the account balance with the password entered in the dialog. orderId and
     * BALANCE_PAY_ID go in the query, and the password is sent as the form field cash_pwd.
     */
    private void payWithBalance(final String password) {//余额支付
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String url = "http://api.shop.example/api/NOrders/MoneyPay" + "?orderId=" + orderId + "&payId=" + BALANCE_PAY_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultData = ResponseParser.fromJson(response, ResultMessage.class);
                    // A null parse or empty content is reported as a data failure before the type
                    // is checked, so the content toast below always has text to show.
                    if (resultData == null || TextUtils.isEmpty(resultData.getContent())) {
                        AppUtils.toastRes(R.string.data_fail);
                        return;
                    }
                    // The server content is shown whatever the type turns out to be.
                    AppUtils.toast(resultData.getContent() + "");
                    if ("Success".equals(resultData.getType())) {
                        if (payFlag.equals("mypay")) {
                            AppManager.getInstance().goToActivity(MyPayActivity.class);
                        } else if (payFlag.equals("myRecharge")) {
                            AppManager.getInstance().goToActivity(MyRechargeActivity.class);
                        } else {
                            onOrderPaySuccess();
                        }
                        UserSession.remove("payFlag");
                        finish();
                    } else {
                        AppUtils.toast(resultData.getContent());
                    }
                } else {
                    AppUtils.toast("支付失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cash_pwd", password);
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Asks AlipaySign for a signed order, runs the Alipay SDK on a worker thread, and lets
     * payHandler act on the result.
     */
    private void payByAlipay() {//支付宝支付
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String url = "http://api.shop.example/api/NOrders/AlipaySign" + "?orderId=" + orderId + "&payId=" + ALIPAY_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);

                    try {
                        // A body that is not a JSON object, or one without orderSpec or sign,
                        // throws JSONException and falls through to the ResultData branch below.
                        JSONObject resp = new JSONObject(response);
                        if (resp != null) {
                            // Example: orderSpec a=1 with sign xyz gives
                            // a=1&sign="xyz"&sign_type="RSA".
                            final String orderInfo = resp.getString("orderSpec") + "&sign=\"" + resp.getString("sign") + "\"&sign_type=\"RSA\"";

                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread. The result string goes back through payHandler instead of
                            // touching views from that thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(OrderPayActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(orderInfo, true);

                                    Message msg = new Message();
                                    msg.what = PAY_CODE_ONE;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            // 在子线程中调用支付
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            AppUtils.toast("支付失败！");
                        }

                    } catch (JSONException e) {
                        // A non-JSON body is read as ResultData. A failed result shows its
                        // message, a successful one shows nothing, and an unparsable body shows
                        // 支付失败.
                        ResultData resultData = ResponseParser.fromJson(response, ResultData.class);
                        if (resultData != null) {
                            if (!resultData.isSuccess()) {
                                AppUtils.toast(resultData.getMessage() + "");
                            }
                        } else {
                            AppUtils.toast("支付失败！");
                        }
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.toast("支付失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread. It is therefore bound to the main looper, and the code in handleMessage can show
     * toasts, navigate and finish.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_CODE_ONE: {
                    // AlipayResult parses the raw SDK string and exposes its status code. The
                    // routing below branches only on that code.
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getStatus();

                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Status 9000 routes by payFlag, clears it from the session and finishes.
                        // Status 8000 and any other code only show a toast and keep the screen
                        // open.
                        if (payFlag.equals("mypay")) {
                            AppUtils.toast("付款成功");
                            AppManager.getInstance().goToActivity(MyPayActivity.class);
                        } else if (payFlag.equals("myRecharge")) {
                            AppUtils.toast("充值成功");
                            AppManager.getInstance().goToActivity(MyRechargeActivity.class);
                        } else {
                            onOrderPaySuccess();
                        }
                        UserSession.remove("payFlag");
                        finish();
                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AppUtils.toast("支付结果确认中");

                        } else {
                            // 其他值视为支付失败
                            AppUtils.toast("支付失败");
                        }
                    }
                    break;
                }

                case PAY_CODE_TWO: {
                    Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

    }

    /**
     * Checks WeChat support first. It then asks WeiXinPay for prepay parameters, sending the
     * device IP with orderId and WX_PAY_ID, and launches WeChat with a PayReq built from the
     * reply.
     */
    private void payByWechat() {//微信支付
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // The API object is created with a null app id. registerApp is called later, inside the
        // response callback, just before sendReq.
        wxApi = WXAPIFactory.createWXAPI(getBaseContext(), null);
        // 微信支付所需的最低 SDK 版本
        boolean isPayOk = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isPayOk) {
            AppUtils.toast("该设备不支持微信支付！");
            return;
        }
        LoadingDialog.show(context);
        // The IP from AppUtils.getLocalIp is concatenated into the query string without encoding.
        String ipAddress = AppUtils.getLocalIp();
        String url = "http://api.shop.example/api/NOrders/WeiXinPay" + "?ip=" + ipAddress + "&orderId=" + orderId
                + "&payId=" + WX_PAY_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp != null) {
                            // A missing key throws JSONException and is handled like the Alipay
                            // error branch.
                            String appId = resp.getString("appid");//应用ID
                            String mch_id = resp.getString("partnerid");//商户号
                            String prepayId = resp.getString("prepayid");//预支付交易会话ID
                            String nonceStr = resp.getString("noncestr");//随机字符串
                            String timeStamp = resp.getString("timestamp");//时间戳
                            String packageValue = resp.getString("package");
                            String sign = resp.getString("sign");//签名
                            AppUtils.logDebug(">>>" + appId);
                            AppUtils.logDebug(">>>" + mch_id);
                            AppUtils.logDebug(">>>" + prepayId);
                            AppUtils.logDebug(">>>" + nonceStr);
                            AppUtils.logDebug(">>>" + timeStamp);
                            AppUtils.logDebug(">>>" + packageValue);
                            AppUtils.logDebug(">>>" + sign);

                            // Every PayReq field except appId is copied from the server reply.
                            // appId uses the same constant passed to registerApp, and the appid
                            // value read above is only logged.
                            PayReq request = new PayReq();
                            request.appId = "YOUR_WECHAT_APP_ID";
                            request.partnerId = mch_id;
                            request.prepayId = prepayId;
                            request.nonceStr = nonceStr;
                            request.packageValue = packageValue;
                            request.timeStamp = timeStamp;
                            request.sign = sign;

                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            // sendReq only reports whether the request was handed to WeChat. The
                            // value is logged and this screen stays open.
                            boolean isture = wxApi.sendReq(request);
                            AppUtils.logDebug("isture>>>" + isture);

                        } else {
                            AppUtils.toast("支付失败！");
                        }

                    } catch (JSONException e) {
                        ResultData resultData = ResponseParser.fromJson(response, ResultData.class);
                        if (resultData != null) {
                            if (!resultData.isSuccess()) {
                                AppUtils.toast(resultData.getMessage() + "");
                            }
                        } else {
                            AppUtils.toast("支付失败！");
                        }
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.toast("支付失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Order-mode success step shared by balance payment, Alipay and the UnionPay query. It sets
     * order_type 0 and type -1 in the session, opens PlateformOrderActivity titled 我的订单, and
     * broadcasts a reload action. Callers remove payFlag and finish afterwards.
     */
    private void onOrderPaySuccess() {
        AppUtils.toast("订单付款成功");
        Intent intent = new Intent(OrderPayActivity.this, PlateformOrderActivity.class);
        UserSession.putInt("order_type", 0);
        UserSession.putInt("type", -1);
        intent.putExtra("title", "我的订单");
        startActivity(intent);
        sendBroadcast(new Intent("czy.ACTION_WEB_RELOAD"));
    }

    /**
     * Gets a transaction number from UnionPaySign and starts the UnionPay control. The user's
     * outcome comes back later through onActivityResult.
     */
    private void payByUnionPay() {//银联支付
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String url = "http://api.shop.example/api/NOrders/UnionPaySign" + "?orderId=" + orderId + "&payId=" + UNION_PAY_ID;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                    // On Success, the data field carries the tn passed to startPay. Otherwise the
                    // data field is shown as the error text.
                    if ("Success".equals(resultMessage.getType())) {
                        AppUtils.logDebug(">>>" + resultMessage.getData());
                        String tn = resultMessage.getData();
                        UPPayAssistEx.startPay(OrderPayActivity.this, null, null, tn, unionPayMode);
                    } else {
                        AppUtils.toast(resultMessage.getData() + "");
                    }
                } else {
                    AppUtils.toast("支付失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Asks GetPayResult whether the order is paid, after the UnionPay control reports success,
     * before any success routing happens.
     */
    private void queryPayResult() {//查询付款接口
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String url = "http://api.shop.example/api/NOrders/GetPayResult" + "?orderId=" + orderId;
        // This constructor takes no method argument, so Volley sends a GET.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                    // Success routing matches the Alipay 9000 branch, including the mode-specific
                    // toasts.
                    if ("Success".equals(resultMessage.getType())) {
                        if (payFlag.equals("mypay")) {
                            AppUtils.toast("付款成功");
                            AppManager.getInstance().goToActivity(MyPayActivity.class);
                        } else if (payFlag.equals("myRecharge")) {
                            AppUtils.toast("充值成功");
                            AppManager.getInstance().goToActivity(MyRechargeActivity.class);
                        } else {
                            onOrderPaySuccess();
                        }
                        UserSession.remove("payFlag");
                        finish();
                    } else {
                        // A non-Success reply shows its data field, as payByUnionPay does.
                        AppUtils.toast(resultMessage.getData() + "");
                    }

                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LoadingDialog.dismiss();
                if (arg0 != null && arg0.networkResponse != null && arg0.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Treats every activity result as a UnionPay outcome, because neither requestCode nor
     * resultCode is checked. A null intent is reported as an abnormal payment, with a prompt to
     * check the order status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            AppUtils.toast("支付异常，请重新订单，查看订单状态！");
            return;
        }
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        String str = data.getExtras().getString("pay_result");
        // pay_result is compared ignoring case. success is confirmed with the server through
        // queryPayResult, fail and cancel each show a toast, and any other value does nothing.
        AppUtils.logDebug("str>>>" + str);

        if (str.equalsIgnoreCase("success")) {
            AppUtils.logDebug(">>>success");
            queryPayResult();
        } else if (str.equalsIgnoreCase("fail")) {
            AppUtils.toast("支付失败！");
        } else if (str.equalsIgnoreCase("cancel")) {
            AppUtils.toast("用户取消了支付");
        }
    }
}
