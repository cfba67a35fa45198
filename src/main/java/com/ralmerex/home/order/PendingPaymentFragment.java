/*
 * Lists the user's orders requested with cstate 0, fifteen per page, in a pull-to-refresh list
 * with load-more, fetched from an endpoint chosen by the stored account type. Pull refresh,
 * load-more and broadcast reload each record the old page in lastPageIndex, set pageIndex and
 * requestMode, and then call requestOrders. The Volley listeners branch on requestMode to stop the
 * right indicator and to replace or extend orders. paymentWaitReceiver triggers a reload on the
 * payment-wait broadcast until onDestroy removes it, and selecting a row starts OrderInfoActivity
 * for that order.
 */
package com.ralmerex.home.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingPaymentFragment extends LazyLoadFragment implements
        OrderListAdapter.OrderActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OrderListAdapter adapter;
    /**
     * Rows bound to the adapter. Non-load-more responses replace them and load-more extends them;
     * the list may be null when nothing has been parsed yet.
     */
    private List<OrderListModel> orders;
    /**
     * pageIndex is 1-based. lastPageIndex holds the value it had before the latest change and is
     * written back on an error or on an empty next page.
     */
    private int pageIndex = 1;
    /**
     * Sent as page_size and compared against each response: 15 or more rows mean another page may
     * exist.
     */
    private int pageSize = 15;
    private int recid;
    private int cstate;

    /**
     * requestMode starts at 0, which is none of these values, so the first loadData takes the same
     * else branches as reloadMode.
     */
    private final int refreshMode = -0x01;
    private final int loadMoreMode = -0x02;
    private final int reloadMode = -0x03;
    private int requestMode;
    private int lastPageIndex;

    public PendingPaymentFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers paymentWaitReceiver after super.onActivityCreated; onDestroy() unregisters it.
        super.onActivityCreated(savedInstanceState);
        loadDataIfVisible();
    }

    @Override
    protected View createSuccessView() {
        rootView = AppUtils.inflateLayout(R.layout.fragment_order_all);
        initViews();
        return rootView;
    }

    private void initViews() {
        // 下拉刷新控件
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        // 订单列表
        listView = (PullableListView) rootView.findViewById(R.id.content_view);
        adapter = new OrderListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        // Load-more is enabled only when a full page is already held, for example after the view
        // is rebuilt with 15 or more rows; null or fewer rows disable it.
        if (orders!=null && orders.size()>=pageSize) {
            listView.setHasMoreData(true);
        }else{
            listView.setHasMoreData(false);
        }
        //设置adapter
        adapter.setOrders(orders);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // Offline, the error view is shown and nothing is requested.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }
        requestOrders();
    }

    private void requestOrders() {
        // Same query as the other order lists except cstate=0; the page values are sent as
        // strings.
        RequestParams params = new RequestParams();
        params.put("page_size", "" + pageSize);
        params.put("page_index", "" + pageIndex);
        params.put("user_id", "" + UserSession.getUserId());
        params.put("cstate", "0");
        AppUtils.logDebug(">>>" + params.toString());
        String url = "";
        // the endpoint depends on the account type
        int type = UserSession.getInt("type", -1);
        // Endpoint by account type, with -1 also the fallback when no type is stored. Case -5
        // falls through to default, which just breaks.
        switch (type) {
            case -4:
                url = "https://api.orders.example/api/NOrders/GetSalesPage";
                break;
            case -3:
                url = "https://api.orders.example/api/NOrders/GetDistributorPage";
                break;
            case -1:
                url = "https://api.orders.example/api/NOrders/GetMyPage";
                break;
            case -2:
                url = "https://api.orders.example/api/NOrders/GetShopPage";
                break;
            case -5:
                url = "https://api.orders.example/api/NOrders/GetStoreInAreaPage";

            default:
                break;
        }

        StringRequest request = new StringRequest(url + "?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the indicator tied to requestMode: refreshFinish(0),
                        // finishLoading, or showContent for the initial load and for reload.
                        if (requestMode == refreshMode) {
                            refreshLayout.refreshFinish(0);
                        } else if (requestMode == loadMoreMode) {
                            listView.finishLoading();
                        } else {
                            showContent();
                        }
                        // An empty body only shows a toast; the list and the page index stay as
                        // they were.
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logDebug(">>>" + response);
                            // Appending example: with 15 rows shown, a reply of 15 gives 30 and
                            // keeps load-more on. A reply of 4 gives 19, disables load-more and
                            // shows the toast that all orders are loaded.
                            if (requestMode == loadMoreMode) {
                                List<OrderListModel> orders2 = ResponseParser
                                        .parseOrderLists(response);
                                if (orders2 != null && orders2.size() != 0) {
                                    orders.addAll(orders2);
                                    if (orders2.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setHasMoreData(false);
                                        AppUtils.toast("已经加载完全部订单");
                                    }
                                    adapter.setOrders(orders);
                                } else {
                                    // If the next page has no rows, load-more is turned off and
                                    // pageIndex rolls back to lastPageIndex, so it names the last
                                    // page that returned data.
                                    listView.setHasMoreData(false);
                                    pageIndex = lastPageIndex;
                                    AppUtils.toast("已经加载完全部订单");
                                }
                            } else {
                                // Every other mode replaces orders. An empty or null parse hides
                                // the list and shows the empty view.
                                orders = ResponseParser.parseOrderLists(response);
                                if (orders != null && orders.size() != 0) {
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    if (orders.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setHasMoreData(false);
                                    }
                                    AppUtils.logDebug("返回："+orders.size());
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                    AppUtils.toast("没有找到符合条件的订单");
                                    showEmpty();
                                }
                                adapter.setOrders(orders);
                            }
                        } else {
                            AppUtils.toastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure restores pageIndex. For example, a refresh that reset 3 to 1 returns
                // it to 3, so the next load-more continues from page 4.
                pageIndex = lastPageIndex;
                // A failure ends the pull with refreshFinish(1) or closes the footer with
                // finishLoading; initial load and reload show the error view.
                if (requestMode == refreshMode) {
                    refreshLayout.refreshFinish(1);

                } else if (requestMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showError();
                }
                // Status 401 goes to TokenManager.refreshTokenLogout instead of a toast; every
                // other error shows data_fail.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",
                        "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }


    /**
     * Created with the fragment so it can be registered in onActivityCreated; onDestroy nulls it
     * after unregistering.
     */
    private BroadcastReceiver paymentWaitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1.
            if (intent.getAction().equals("czy.ACTION_PAYMENT_WAIT")) {
                ensureLoadPageView();
            }
        }
    };

    /**
     * Registers paymentWaitReceiver for the payment-wait action only; onActivityCreated is its
     * caller here.
     */
    public void loadDataIfVisible() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_PAYMENT_WAIT");
        getActivity().registerReceiver(paymentWaitReceiver, filter);

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for an unregistered receiver, so it
        // is caught. The field is then nulled so another onDestroy() skips the unregister.
        if (paymentWaitReceiver!=null) {
            try{
                getActivity().unregisterReceiver(paymentWaitReceiver);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }
            paymentWaitReceiver=null;
        }
        super.onDestroy();
    }


    /**
     * Unlike the refresh and load-more paths, this one has no network check. Offline, the request
     * fails, and the error listener shows the error view and restores pageIndex. Clearing orders
     * in place and using reloadMode makes the reply replace the list.
     */
    public void ensureLoadPageView() {
        if(orders!=null){
            orders.clear();
        }
        lastPageIndex=pageIndex;
        pageIndex=1;
        requestMode = reloadMode;
        requestOrders();
    }

    @Override
    protected View createEmptyView() {
        // Empty-state view with text specific to this list.
        View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty =(TextView)emptyView.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return emptyView;
    }

    /** 订单详情 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position indexes orders directly, so the adapter's rows must follow that list. No
            // network check is made before opening details.
            Intent intent = new Intent(getActivity(),
                    OrderInfoActivity.class);
            intent.putExtra("order_id", orders.get(position)
                    .getOrder_id());
            // The action string matches the one paymentWaitReceiver filters on.
            intent.putExtra("action", "czy.ACTION_PAYMENT_WAIT");
            // item_id is added only for account types -4 and -5.
            if (UserSession.getInt("type", -1) == -4
                    || UserSession.getInt("type", -1) == -5) {
                intent.putExtra("item_id", orders.get(position)
                        .getItem_id());
            }
            startActivity(intent);
        }
    };


    /**
     * The order action callbacks from the adapter are empty here.
     */
    @Override
    public void onCustService(OrderListModel order) {

    }

    @Override
    public void onReturn(OrderListModel order) {

    }

    @Override
    public void onCompleteRepair(OrderListModel order) {

    }

    @Override
    public void onConfirm(OrderListModel order) {

    }

    @Override
    public void onCheckGoods(OrderListModel order) {

    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // Offline, the footer is closed and pageIndex is left untouched.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(com.example.online.R.string.not_network);
            listView.finishLoading();
            return;
        }
        // Moves to the next page while keeping the old one; for example, 2 becomes 3 with
        // lastPageIndex 2.
        lastPageIndex=pageIndex;
        pageIndex++;
        requestMode = loadMoreMode;
        requestOrders();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // An offline pull ends with refreshFinish(1).
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(com.example.online.R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // Restarts at page 1. The reply replaces orders and so discards the pages added by
        // load-more.
        lastPageIndex=pageIndex;
        pageIndex = 1;
        requestMode = refreshMode;
        requestOrders();
    }
}
