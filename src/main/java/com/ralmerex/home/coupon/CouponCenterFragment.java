/*
 * Shows one coupon category as a paged, pull-to-refresh list and lets the user claim a coupon from
 * it. onCreate picks the category id from the argument list by the "flag" index, and initViews
 * wires the refresh layout, list and adapter together. loadData, onRefresh and onLoadMore all lead
 * to requestCoupons, which sends an authorised GET. pageIndex, prevPageIndex and loadMode are
 * shared between the trigger and the callback: the trigger sets them before sending, and the
 * callback reads loadMode to replace or append rows and restores pageIndex when a request fails.
 * Tapping claim on a row goes through onReceive to receiveCoupon, a separate authorised POST.
 */
package com.ralmerex.home.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.CouponActions;
import com.ralmerex.model.CouponData;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCenterFragment extends LazyLoadFragment implements CouponActions.OnCouponClickListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * Rows currently shown: replaced by a first page or refresh, appended to by load-more, and
     * handed to the adapter after each change.
     */
    private List<CouponModel> coupons;
    private CouponActions adapter;
    /**
     * 1-based page requested next; pageSize is sent with it and is also the full-page threshold
     * that decides whether more data may exist.
     */
    private int pageIndex = 1;
    private int pageSize = 15;

    /**
     * loadMode holds one of these markers while a pull-to-refresh or load-more is in flight; it
     * starts at 0 for the first lazy load, which neither callback branch matches. prevPageIndex
     * keeps the page number from before the latest trigger so it can be restored.
     */
    private final int refreshMode = -1, loadMoreMode = -2;
    private int loadMode, prevPageIndex = 1;

    /**
     * Category ids of all tabs; this fragment uses only the entry at index flag.
     */
    private List<Integer> cateIds = new ArrayList<Integer>();
    private int cateId, flag;

    // Read in onCreate: LazyLoadFragment loads the shown tab from onCreateView, before onActivityCreated.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // cateId is read once here and used by every coupon request; the arguments must hold a
        // list with an entry at index flag, as newInstance provides.
        Bundle bundle = getArguments();
        if (bundle != null) {
            cateIds = bundle.getIntegerArrayList("content");
            flag = bundle.getInt("flag");
        }

        AppUtils.logDebug("onActivityCreatedflag>>>" + flag);
        cateId = cateIds.get(flag);

    }


    @Override
    protected View createSuccessView() {
        // Content view for LazyLoadFragment; refreshLayout and listView must be bound here before
        // any request callback touches them.
        View view = AppUtils.inflateLayout(R.layout.fragment_coupon_center);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        adapter = new CouponActions(context);
        adapter.setOnCouponClickListener(this);
        listView.setAdapter(adapter);
        // Load-more stays off until a first page shows that a full page came back.
        listView.setHasMoreData(false);
    }

    private void requestCoupons() {
        AppUtils.logDebug("cateId>>>" + cateId);

        // Page, page size and category go in the query string, e.g. pageIndex 2 gives
        // ?pageIndex=2&pageSize=15&cateId= followed by cateId.
        String query = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&cateId=" + cateId;

        StringRequest request = new StringRequest("http://api.shop.example/api/Acoupon/GetCateAcouponList" + query,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The view switches to content first, then the widget that started the
                        // request is settled: refreshFinish(0) for a pull-to-refresh,
                        // finishLoading() for a load-more; the first lazy load has loadMode 0 and
                        // skips both.
                        showContent();
                        if (loadMode != 0) {
                            if (loadMode == refreshMode) {
                                refreshLayout.refreshFinish(0);
                            } else if (loadMode == loadMoreMode) {
                                listView.finishLoading();
                            }
                        }

                        // An empty body stops here after a toast, leaving the list unchanged.
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toast("数据异常");
                            return;
                        }
                        AppUtils.logDebug(">>>" + response);

                        ResultData result = ResponseParser.fromJson(response, ResultData.class);
                        if (result.isSuccess()) {

                            // getData() is written back to JSON with Gson and parsed again as
                            // CouponData, giving the rows as CouponModel objects.
                            String json = new Gson().toJson(result.getData());
                            CouponData data = ResponseParser.fromJson(json, CouponData.class);
                            List<CouponModel> couponList = data.getRows();

                            // Load-more appends; an empty page turns off load-more and restores
                            // pageIndex, e.g. pageIndex 3 advanced to 4 returns to 3, so the next
                            // load-more asks for page 4 again.
                            if (loadMode == loadMoreMode) {
                                if (couponList == null || couponList.size() == 0) {
                                    // 没有更多数据
                                    listView.setHasMoreData(false);
                                    listView.setMore("没有更多了");
                                    pageIndex = prevPageIndex;
                                    AppUtils.toast("没有更多了");
                                } else {
                                    coupons.addAll(couponList);
                                    // A full page (15 rows or more) means another page may exist;
                                    // a short page, e.g. 9 rows, ends paging.
                                    if (couponList.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        AppUtils.toast("已加载完全部");
                                        listView.setHasMoreData(false);
                                        listView.setMore("没有更多了");
                                    }
                                    adapter.setCoupons(coupons);
                                }

                            } else {
                                // First load or refresh replaces the list; a null or empty page
                                // becomes an empty list so later appends and the adapter have a
                                // list, and the empty view is shown.
                                coupons = couponList;
                                if (coupons == null || coupons.size() == 0) {
                                    coupons = new ArrayList<CouponModel>();
                                    listView.setHasMoreData(false);
                                    adapter.setCoupons(coupons);
                                    showEmpty();
                                } else {
                                    if (coupons.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setMore("没有更多了");
                                        listView.setHasMoreData(false);
                                    }
                                    AppUtils.logDebug("返回：" + coupons.size());
                                    adapter.setCoupons(coupons);
                                }
                            }
                        } else {
                            // A result that is not a success shows the server message and the
                            // error view.
                            AppUtils.toast(result.getMessage());
                            showError();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError();
                        // Every request failure restores pageIndex, e.g. a load-more from 2 to 3
                        // that fails goes back to 2, and a failed refresh keeps the old page
                        // number.
                        pageIndex = prevPageIndex;
                        if (loadMode != 0) {
                            if (loadMode == refreshMode) {
                                // refreshFinish gets 1 here, where the response path passes 0.
                                refreshLayout.refreshFinish(1);
                            } else if (loadMode == loadMoreMode) {
                                listView.finishLoading();
                            }
                        }

                        // HTTP 401 goes to TokenManager.refreshTokenLogout; the error dialog is
                        // still shown after it.
                        if (error != null && error.networkResponse != null
                                && error.networkResponse.statusCode == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }

                        // The positive button's listener has an empty body.
                        ConfirmDialog dialog = new ConfirmDialog(
                                context).builder().setMessage("数据异常").setPositiveButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.setLayout();
                        dialog.show();
                    }
                }) {

            // 适用于需要用户登录才能进行访问的接口
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the bearer token is read
                // from UserSession at that moment rather than when the request was built.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    @Override
    protected void loadData() {
        // Shows the loading state, then sends nothing when offline; loadMode is left as is, so on
        // a first load it is 0 and the callbacks only switch views.
        showLoading();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }

        requestCoupons();

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }

        // The current page is saved before resetting to page 1, so the error callback can put it
        // back.
        prevPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;

        requestCoupons();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // 加载操作
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }

        // E.g. pageIndex 1 becomes 2 with prevPageIndex 1; the callback either appends page 2 or,
        // on an empty page or an error, returns to 1.
        prevPageIndex = pageIndex;
        pageIndex++;
        loadMode = loadMoreMode;

        requestCoupons();
    }

    @Override
    public void onDestroy() {
        MyApplication.getAppInstance().cancelDefaultRequests();
        super.onDestroy();
    }

    @Override
    public void onReceive(CouponModel info) {
        // Claim action from an adapter row; only the coupon id is passed on.
        receiveCoupon(info.getCouponId());
    }

    private void receiveCoupon(int couponId) {

        // A modal loading dialog covers the claim and is dismissed in both callbacks.
        LoadingDialog.show(context);
        String query = "?couponId=" + couponId;

        StringRequest request = new StringRequest(Request.Method.POST, "http://api.shop.example/api/Acoupon/ReceiveAcoupon"
                + query, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();

                if (TextUtils.isEmpty(response)) {
                    AppUtils.toastRes(R.string.data_fail);
                    return;
                }
                AppUtils.logDebug(">>>" + response);
                ResultData result = ResponseParser.fromJson(response, ResultData.class);

                AppUtils.logDebug("type>>>" + result.getType());
                // A result of type "Login" opens LoginActivity; the server message is toasted for
                // every non-empty response, including that one.
                if ("Login".equals(result.getType())) {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                AppUtils.toast(result.getMessage());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();

                // A 401 goes to TokenManager.refreshTokenLogout, and the data_fail toast follows
                // in every error case.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {

            // 适用于需要用户登录才能进行访问的接口
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);

    }

    public static CouponCenterFragment newInstance(List<Integer> cateIds, int flag) {
        Bundle bundle = new Bundle();
        // The cast needs cateIds to be an ArrayList at runtime, or it throws ClassCastException;
        // flag is the index of this tab's category in that list.
        bundle.putIntegerArrayList("content", (ArrayList<Integer>) cateIds);
        bundle.putInt("flag", flag);
        CouponCenterFragment fragment = new CouponCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
