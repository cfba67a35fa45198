/*
 * Shows the web page named by the "urlStr" extra in a WebView and joins it to native features.
 * Navigation stays inside the WebView only while the link keeps the start page's scheme, host and
 * port. tel: links go through a confirmation dialog and the CALL_PHONE permission flow, and other
 * links go to an outside activity. When a same-origin page finishes loading, the stored
 * credentials are passed to its AutoLogin script. Page script calls back through the "myObj"
 * bridge to share, order, open chat or open coupons. A broadcast receiver, registered in initViews
 * and unregistered in onDestroy, reloads the page.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.ShareDialog;
import com.ralmerex.model.Goods;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.store.CouponActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebGoodsActivity extends BaseFragmentActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Starts as the intent extra and is then overwritten with every URL seen in
     * shouldOverrideUrlLoading, so after a tel: link it holds "tel:..." for both dialing paths to
     * parse.
     */
    private String url;

    /**
     * These four fields are filled by goToShare from the page's JSON and read later, when a
     * platform is picked on the share board; they stay null until the page first asks to share.
     */
    private String shareTitle;
    private String shareText;
    private String shareImgUrl;
    private String shareUrl;

    /**
     * Non-null once the receiver has been registered, which keeps repeated registerReloadReceiver
     * calls from registering it twice.
     */
    private IntentFilter receiverFilter;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_store_preview);
        // Registered here so reload broadcasts are handled for the whole life of the activity, up
        // to the unregister in onDestroy.
        registerReloadReceiver();
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.icon_close_2);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("刷新");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        // Together with LOAD_NO_CACHE below, this makes pages load from the network rather than
        // from earlier cached copies.
        webView.clearCache(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        url = getIntent().getStringExtra("urlStr");
        // The bridge is exposed under "myObj" before the first loadUrl so the page's script can
        // call its annotated methods.
        webView.addJavascriptInterface(new JsBridge(), "myObj");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A missing or empty extra shows a failure toast and closes the activity without loading
        // anything.
        if (TextUtils.isEmpty(url)) {
            AppUtils.toastRes(R.string.data_fail);
            finish();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onInitFinished() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                AppUtils.logDebug("url>>>>" + s);
                url = s;
                if (s.startsWith("tel:")) {
                    ConfirmDialog dialog = new ConfirmDialog(context).builder().setTitle("温馨提示").setMessage("是否拨打该联系人电话" + s.replace("tel:", "")).setPositiveText("拨打").setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On API 23 and later without the permission, it asks with request
                            // code 4 and the call is placed in onRequestPermissionsResult; below
                            // 23 the permission was granted at install, so it dials at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                String[] perStr = new String[]{Manifest.permission.CALL_PHONE};
                                requestPermissions(perStr, 4);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                    return true;
                } else if (isStartOrigin(s)) {
                    webView.loadUrl(s);
                } else {
                    try {
                        // If no app handles the URI, startActivity throws, the exception is only
                        // printed, and the tap has no visible effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                String title = webView.getTitle();
                if (title == null)
                    title = "";
                titleView.setText(title);
                // 页面加载完成后自动登录
                if (isStartOrigin(s)) {
                    // Both values go through escapeJs so quotes, backslashes or line breaks in
                    // them cannot end the single-quoted JS string literals early.
                    WebGoodsActivity.this.webView.loadUrl("javascript:AutoLogin('" + escapeJs(UserSession.getString("userName")) + "','" + escapeJs(UserSession.getString("password")) + "')");
                }
                super.onPageFinished(webView, s);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The bar is shown on every progress update and hidden only when progress reaches
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
                AppUtils.logDebug("newProgress>>>" + i);
                if (i == 100)
                    progressBar.setVisibility(View.GONE);

            }
        });

        // 表示按返回键时的操作
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes one step back in page history while there is one; returning false
                // otherwise lets the activity handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

    }

    // 页面与启动时打开的地址同源（协议、主机、端口一致）
    private boolean isStartOrigin(String pageUrl) {
        Uri start = Uri.parse(String.valueOf(getIntent().getStringExtra("urlStr")));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        return start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
                && start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
                && start.getPort() == page.getPort();
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first; doing it later would also double the backslashes just
        // added before quotes. Example: it's becomes it\'s, and a null value becomes the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logDebug(">>>权限回调");
        // Code 4 matches the request made from the tel: dialog; index 0 is CALL_PHONE, the only
        // permission asked for.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] perStr = new String[]{Manifest.permission.CALL_PHONE};
                    requestPermissions(perStr, 4);
                } else {
                    // url still holds the tel: link stored when the dialog was opened, unless
                    // another navigation has replaced it since.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                AppUtils.toastRes(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the share SDK so it receives the results of the share target activities it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, which is why the UI
     * work below is posted with runOnUiThread.
     */
    class JsBridge {
        @JavascriptInterface
        public void goToShare(String str) {
            try {
                AppUtils.logDebug(">>>" + str);
                // getString throws if any of the four keys is missing; the exception is caught and
                // the board is not shown, but fields assigned before the failure keep their new
                // values.
                JSONObject jsonObject = new JSONObject(str.toString());
                shareTitle = jsonObject.getString("title");
                shareText = jsonObject.getString("body");
                shareImgUrl = jsonObject.getString("imgUrl");
                shareUrl = jsonObject.getString("url");
                WebGoodsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareBoard();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void goOrder(final int goodsId) {
            AppUtils.logDebug(">>>" + goodsId);
            WebGoodsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    placeOrder(goodsId);
                }
            });
        }

        @JavascriptInterface
        public void goKefu(String userId) {
            AppUtils.logDebug(">>>" + userId);
            // Called directly on the bridge thread, unlike goToShare and goOrder, which post to
            // the UI thread.
            AppUtils.notifyChatAndClearCount(userId, context);
        }

        @JavascriptInterface
        public void goCoupon() {
            AppUtils.toast("已领取");
            // Opens the coupon screen and finishes this one, so back from the coupon screen does
            // not return to this page.
            startActivity(new Intent(context, CouponActivity.class));
            finish();
        }

    }

    private void showShareBoard() {
        // Config.dialog is a static setting of the share SDK, so this dialog assignment applies to
        // share actions started anywhere after it.
        Config.dialog = ShareDialog.create(WebGoodsActivity.this);
        // Only these four platforms appear on the board; a tap is routed to shareBoardListener,
        // which does the real share.
        SHARE_MEDIA[] display = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        new ShareAction(WebGoodsActivity.this).setDisplayList(display)
                .setShareboardclickCallback(shareBoardListener)
                .open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            AppUtils.toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            AppUtils.toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            AppUtils.toast("分享取消");
        }
    };

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage shareImg = new UMImage(WebGoodsActivity.this, shareImgUrl);
            String title = shareTitle;
            // For WEIXIN_CIRCLE the body is appended to the title, e.g. title "Sale" and body "
            // today" give "Sale today"; other platforms get the title alone.
            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                title += shareText;
            }
            new ShareAction(WebGoodsActivity.this)
                    .setPlatform(share_media)
                    .setCallback(shareListener)
                    .withTitle(title)
                    .withText(shareText)
                    .withTargetUrl(shareUrl)
                    .withMedia(shareImg)
                    .share();
        }
    };

    /**
     * Fetches the goods for the given id, turns it into a one-item product list and opens
     * OrderSubmitActivity; the loading dialog is dismissed in both the success and error
     * listeners.
     */
    private void placeOrder(int goodsId) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        LoadingDialog.show(context);
        // The id goes in as a query parameter, e.g. 12 gives "?goodsId=12".
        String ru = "?goodsId=" + goodsId;
        StringRequest request = new StringRequest("http://api.store.example/api/NGoods/GetBargainBuyGoods" + ru, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(result)) {
                    AppUtils.toastRes(R.string.data_fail);
                } else {
                    AppUtils.logDebug("response>>>>" + result);
                    ResultData resultData = ResponseParser.fromJson(result, ResultData.class);
                    if (resultData.isSuccess()) {
                        // getData is serialized back to JSON with Gson and parsed again so the
                        // untyped data can be read as a Goods object.
                        Goods goods = ResponseParser.fromJson(new Gson().toJson(resultData.getData()), Goods.class);
                        List<ProductModel> products = new ArrayList<ProductModel>();
                        ProductModel productModel = new ProductModel();
                        productModel.setGoods_name(goods.getGoodsName());
                        productModel.setGoods_id(goods.getGoodsId());
                        productModel.setProduct_id(goods.getProductId());
                        productModel.setSaleprice(goods.getSalePrice());
                        productModel.setCost_price(goods.getCostPrice());
                        productModel.setActivityNums(goods.getNums());
                        productModel.setImg_default(goods.getImgDefault());
                        productModel.setSupplier_id(goods.getUserId());
                        productModel.setProduct_sn(goods.getGoodsSn());
                        productModel.setPcate_id(goods.getPcateId());
                        products.add(productModel);

                        Intent intent = new Intent(context, OrderSubmitActivity.class);
                        Bundle bundle = new Bundle();
                        // OrderSubmitActivity reads these extras; source 0 with the activity id
                        // and type mark this order as coming from this page's goods.
                        bundle.putInt("source", 0);
                        bundle.putDouble("amount", goods.getAmount());
                        bundle.putInt("activity_id", goods.getActivityId());
                        bundle.putInt("activity_type", goods.getActivityType());
                        bundle.putParcelableArrayList("products", (ArrayList) products);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        AppUtils.toast(resultData.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // A 401 status hands off to TokenManager for token refresh or logout; every error,
                // 401 or not, also shows a single-button dialog whose button finishes this
                // activity.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(context).builder().setTitle("数据异常").setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                confirmDialog.setSingleButton();
                confirmDialog.show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when the request is sent, so the token current at that
                // moment is used as the Bearer value.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action is registered in receiverFilter, so the check matches every
            // broadcast delivered here.
            if (intent.getAction().equals("czy.ACTION_WEB_RELOAD"))
                webView.reload();
        }
    };

    public void registerReloadReceiver() {
        if (receiverFilter == null) {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("czy.ACTION_WEB_RELOAD");
            this.registerReceiver(reloadReceiver, receiverFilter);
        }
    }

    @Override
    public void onDestroy() {
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        if (webView != null) {
            webView.clearCache(true);
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that is caught, and the field is set to null so the unregister step runs only once.
        if (reloadReceiver != null) {
            AppUtils.logDebug(">>>广播被取消了");
            try {
                unregisterReceiver(reloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            reloadReceiver = null;
        }
        super.onDestroy();
    }
}
