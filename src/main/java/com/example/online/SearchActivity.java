/*
 * Search screen that either hands the typed text back to its caller or opens GoodsActivity with a
 * search and the category list. The "flag" extra picks the mode: 1 returns the text as a result;
 * otherwise the keyboard search action opens the list directly, and the search button first runs
 * checkCategoryCache. The cache is kept in UserSession as a month, a minute stamp within the month
 * and an expiry taken from the config service. When it is stale, fetchConfig refreshes the expiry
 * and stamp, then fetchCategories reloads and stores the categories before openGoodsList. Both
 * requests send a bearer token, and a 401 reply calls TokenManager.refreshTokenLogout.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {

    private final int searchType = 1;
    /**
     * 1 means return the text with setResult; any other value opens the goods list.
     */
    private int flag = 0;
    private String strSearch;
    private List<Category> categories;
    /**
     * Expiry parsed from the config reply, in the same minute units as the stamp that
     * checkCategoryCache compares.
     */
    private int cacheExpired;

    @Override
    protected void initViews() {
        flag = getIntent().getIntExtra("flag", 0);
        strSearch = getIntent().getStringExtra("strSearch");

        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard on every editor action, before checking which action it was.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                AppUtils.logDebug(">>>actionId" + actionId);
                // Handles the IME search action or an Enter key event. Other actions return false
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.logDebug(">>>搜索");
                    strSearch = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(strSearch)) {
                        AppUtils.toast("请输入搜索内容");
                        return true;
                    }
                    if (!AppUtils.isNetworkAvailable()) {
                        AppUtils.toastRes(R.string.not_network);
                        return true;
                    }

                    if (flag == 1) {
                        // The result code is flag itself (1), and the text goes back in the
                        // "strSearch" extra.
                        setResult(flag, new Intent().putExtra("strSearch", strSearch));
                        finish();
                    } else {
                        // Unlike the search button, this path opens the list from whatever
                        // categories are stored, without the cache check.
                        openGoodsList();
                    }
                    return true;
                }
                return false;
            }
        });
        if (!TextUtils.isEmpty(strSearch)) {
            // Prefills the passed text and puts the cursor at its end.
            searchEdit.setText(strSearch);
            searchEdit.setSelection(strSearch.length());
        }

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strSearch = searchEdit.getText().toString();
                if (TextUtils.isEmpty(strSearch)) {
                    AppUtils.toast("请输入搜索内容");
                    return;
                }
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.toastRes(R.string.not_network);
                    return;
                }

                if (flag == 1) {
                    setResult(flag, new Intent().putExtra("strSearch", strSearch));
                    finish();
                } else {
                    checkCategoryCache();
                }
            }
        });
    }

    /**
     * 检测是否有缓存数据
     */
    private void checkCategoryCache() {
        Calendar calendar = Calendar.getInstance();
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nowHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // Minutes counted from the start of the month plus one day: day 3 at 14:05 gives
        // 3*1440+14*60+5 = 5165.
        int nowTime = nowDay * 24 * 60 + nowHourOfDay * 60 + nowMinute;
        int month = UserSession.getInt("month", 0);
        int time = UserSession.getInt("currenttime", 0);
        // Stale if the month changed, the clock went back, or more minutes passed than the stored
        // expiry. With stamp 5165 and expiry 120, a now of 5300 gives 135 > 120, so config is
        // fetched. With no stored expiry (0), any later minute counts as stale.
        if (nowMonth != month || nowTime < time || nowTime - time > UserSession.getInt("catecacheexpired", 0)) {
            fetchConfig();
            return;
        }
        // Within the expiry, categories are fetched only if no JSON is stored yet.
        if (TextUtils.isEmpty(UserSession.getString("categories"))) {
            fetchCategories();
        } else {
            openGoodsList();
        }
    }

    private void openGoodsList() {
        String categoriesJson = UserSession.getString("categories");
        // Always re-reads the stored JSON, so after fetchCategories the list passed on is the one
        // just saved.
        categories = ResponseParser.parseCategoryList(categoriesJson);

        AppManager.getInstance().finishAllExcept(GoodsActivity.class);
        Intent it = new Intent(context, GoodsActivity.class);
        // position -1 marks a search; both category ids are 0.
        it.putExtra("position", -1);//-1表示搜索
        it.putExtra("pCateId", 0);
        it.putExtra("cate_id", 0);
        Bundle bundle = new Bundle();
        // The parsed categories go to GoodsActivity as the parcelable "children" list.
        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories);
        it.putExtras(bundle);
        it.putExtra("strSearch", strSearch);
        startActivity(it);
        finish();
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_search);
        handleClick(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        // Reports SUCCESS at once, so the content view from createSuccessView is shown without a
        // loading step.
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    protected void handleClick(View contentView) {

    }


    /**
     * 获取分类缓存的有效期配置
     */
    private void fetchConfig() {
        // This constructor has no method argument, so Volley sends a GET.
        StringRequest request = new StringRequest("http://api.mall.example/api/Generals/GetConfig", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                AppUtils.logDebug("返回结果：" + response);
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toast("数据异常.获取数据失败！");
                    return;
                }

                try {
                    // Expects a JSON array whose first object holds catecacheexpired as an integer
                    // string. Any parse failure is swallowed, leaving the stored expiry and stamp
                    // as they were.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    cacheExpired = Integer.valueOf(jsonObject.getString("catecacheexpired"));
                    UserSession.putInt("catecacheexpired", cacheExpired);
                    Calendar calendar = Calendar.getInstance();
                    int nowMonth = calendar.get(Calendar.MONTH);
                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int nowHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    int nowMinute = calendar.get(Calendar.MINUTE);
                    int nowTime = nowDay * 24 * 60 + nowHourOfDay * 60 + nowMinute;
                    // The month and minute stamp written here are what checkCategoryCache later
                    // compares against.
                    UserSession.putInt("month", nowMonth);
                    UserSession.putInt("currenttime", nowTime);
                } catch (Exception e) {
                }

                // Runs whether or not parsing succeeded, so categories are still reloaded.
                fetchCategories();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.toast("数据异常,获取数据失败！");
                // A failed config request still goes on to load categories. A 401 reply also calls
                // refreshTokenLogout.
                fetchCategories();

                if (error == null || error.networkResponse == null) {
                    return;
                }
                AppUtils.logDebug("code>>>" + error.networkResponse.statusCode);
                if (error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the headers, not when the request object is
                // created.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    private void fetchCategories() {
        StringRequest request = new StringRequest("http://api.mall.example/api/Category/GetList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(">>>成功...." + response);
                if (TextUtils.isEmpty(response)) return;
                categories = ResponseParser.parseCategories(response);
                // A null or empty list stops here, so nothing is cached and the goods list is not
                // opened.
                if (categories == null || categories.size() <= 0) return;
                // Drops the first parsed category before caching, so it is never stored or passed
                // on.
                categories.remove(0);
                Gson gson = new Gson();
                UserSession.putString("categories", gson.toJson(categories));
                AppUtils.logDebug("大漆：" + gson.toJson(categories));
                Calendar calendar = Calendar.getInstance();
                int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                UserSession.putInt("categories_time", nowDay);
                // Opens the list only after the JSON has been saved, because openGoodsList reads
                // from UserSession.
                openGoodsList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped only for a 401 reply, which goes to refreshTokenLogout
                // instead.
                if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 401) {
                    AppUtils.toast("数据异常,获取数据失败！");
                }
                if (error == null || error.networkResponse == null) {
                    return;
                }
                if (error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Same bearer header as fetchConfig, built from the current session token.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

}
