/*
 * Searches orders by a typed keyword, shows them in a pull-to-refresh list that pages in 15 rows
 * at a time, and handles actions on single orders. A search, a pull-down, a scroll to the end and
 * a reload after an order action all set pageIndex, previousPageIndex and loadMode before calling
 * loadOrders. The Volley callbacks of loadOrders read loadMode to decide which progress indicator
 * to stop and whether to append the page or replace the list. On an error or an empty extra page,
 * pageIndex is rolled back to previousPageIndex. Receipt and delivery confirmations post to the
 * server and, on a Success result, reload from page 1; a broadcast with the search action string
 * does the same while the receiver is registered between initViews and onDestroy.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.RequestParams;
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
 * Serves as the adapter's action callback and as both the refresh and the load-more listener of
 * its list, so all paging state is kept in the fields below and shared by every request.
 */
public class OrderSearchActivity extends BaseActivity2 implements OrderListAdapter.OrderActionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private List<OrderListModel> orders;
    private OrderListAdapter orderAdapter;

    private String lastPageIndex;
    private String pageSize;
    private int orderId;
    private int itemId;
    /**
     * One-based page number sent as page_index; moved before each request and restored from
     * previousPageIndex when that request gives nothing usable.
     */
    private int pageIndex = 1;
    /**
     * Page to fall back to if the pending request fails, saved just before pageIndex is changed.
     */
    private int previousPageIndex;
    /**
     * Holds one of the three mode constants below; the response callbacks read it when the reply
     * arrives, so it must be set before loadOrders is called.
     */
    private int loadMode;

    /**
     * Sent as page_size and also used as the test for further pages: a reply with fewer rows than
     * this means the last page was reached.
     */
    private int pageSizeValue = 15;

    /**
     * Negative values tag the request kind: pull-down refresh, scroll-to-end load, and a blocking
     * reload from page 1.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;
    private final int modeReload = -3;

    /**
     * Captured from the edit box only when a search is submitted, so later refreshes and page
     * loads reuse the last submitted keyword, not whatever is typed now.
     */
    private String searchKeyword;

    @Override
    protected View createEmptyView() {
        return null;
    }

    /**
     * Called from createSuccessView to wire the inflated layout; the list is hidden until a search
     * returns at least one order.
     */
    @Override
    protected void handleClick(View parentView) {

        refreshLayout = (PullToRefreshLayout) parentView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) parentView.findViewById(R.id.content_view);

        refreshLayout.setVisibility(View.GONE);

        orderAdapter = new OrderListAdapter(this);
        listView.setAdapter(orderAdapter);
        orderAdapter.setOrders(orders);

        listView.setOnLoadListener(this);

        // On the first build orders is still null, so load-more stays off until a reply brings a
        // full page.
        if (orders == null || orders.size() < pageSizeValue)
            listView.setHasMoreData(false);
        else
            listView.setHasMoreData(true);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Opens the order detail screen; item_id is added only for user types -4 and -5, and the
     * action extra carries the same string the broadcast receiver listens for.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(OrderSearchActivity.this, OrderInfoActivity.class);
            intent.putExtra("order_id", orders.get(position).getOrder_id());
            if (UserSession.getInt("type", -1) == -4 ||
                    UserSession.getInt("type", -1) == -5) {
                intent.putExtra("item_id", orders.get(position).getItem_id());
            }
            intent.putExtra("action", "czy.ACTION_ORDER_SEARCH");
            startActivity(intent);
        }
    };

    /**
     * Builds the query from the current paging fields and keyword, so callers must set pageIndex,
     * previousPageIndex and loadMode first; the reply is then handled according to loadMode.
     */
    private void loadOrders() {
        RequestParams params = new RequestParams();
        params.put("page_size", "" + pageSizeValue);
        params.put("page_index", "" + pageIndex);
        params.put("user_id", "" + UserSession.getUserId());
        if (!TextUtils.isEmpty(searchKeyword))
            params.put("sn", searchKeyword);

        AppUtils.logDebug(">>>" + params.toString());

        String requestUrl = "";

        //按用户类型选择查询接口
        switch (UserSession.getInt("type", -1)) {
            case -1:
                requestUrl = "https://api.orders.example/api/NOrders/GetMyPage";
                break;
            case -2:
                requestUrl = "https://api.orders.example/api/NOrders/GetShopPage";
                break;
            case -3:
                requestUrl = "https://api.orders.example/api/NOrders/GetDistributorPage";
                break;
            case -4:
                requestUrl = "https://api.orders.example/api/NOrders/GetSalesPage";
                break;
            case -5:
                requestUrl = "https://api.orders.example/api/NOrders/GetStoreInAreaPage";
                break;
            default:
                break;
        }

        // Only a reload shows the blocking dialog; refresh and load-more already show their own
        // header or footer indicator.
        if (loadMode == modeReload) {
            LoadingDialog.show(OrderSearchActivity.this);
        }

        // Uses the constructor without a method, which Volley sends as GET, with every parameter
        // in the query string.
        final StringRequest request = new StringRequest(requestUrl + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the indicator that matches the mode; refreshFinish gets 0 here and 1 in
                // the error path.
                if (loadMode == modeRefresh)
                    refreshLayout.refreshFinish(0);
                else if (loadMode == modeLoadMore)
                    listView.finishLoading();
                else if (loadMode == modeReload)
                    LoadingDialog.dismiss();

                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug(">>>" + response);
                    // Load-more appends to the current list, while refresh and reload replace it.
                    if (loadMode == modeLoadMore) {
                        List<OrderListModel> more = ResponseParser.parseOrderLists(response);
                        // An empty extra page turns paging off and undoes the page step: on page 2
                        // a scroll sets pageIndex to 3, and the empty reply puts it back to 2.
                        if (more == null || more.size() == 0) {
                            listView.setHasMoreData(false);
                            pageIndex = previousPageIndex;
                            AppUtils.toast("已经加载完全部订单");
                        } else {
                            orders.addAll(more);
                            // A full page may be followed by more: 15 rows keeps load-more on, 9
                            // rows turns it off and tells the user all orders are loaded.
                            if (more.size() >= pageSizeValue)
                                listView.setHasMoreData(true);
                            else {
                                listView.setHasMoreData(false);
                                AppUtils.toast("已经加载完全部订单");
                            }
                            orderAdapter.setOrders(orders);
                        }
                    } else {
                        // Replaces the field with the parsed result, which may be null; the check
                        // below then hides the list.
                        orders = ResponseParser.parseOrderLists(response);


                        if (orders == null || orders.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            AppUtils.toast("没有找到符合条件的订单");
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);

                            if (orders.size() >= pageSizeValue) {
                                listView.setHasMoreData(true);
                            } else {
                                listView.setHasMoreData(false);
                            }
                            AppUtils.logDebug("返回：" + orders.size());
                        }
                        // Handed to the adapter even when null or empty so rows from an earlier
                        // search are cleared.
                        orderAdapter.setOrders(orders);

                    }
                } else
                    AppUtils.toastRes(R.string.data_fail);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every error undoes the page move: a refresh from page 3 set pageIndex to 1 and
                // previousPageIndex to 3, so the failure restores 3 and the unchanged list keeps
                // paging from there.
                pageIndex = previousPageIndex;

                if (loadMode == modeReload) {
                    LoadingDialog.dismiss();
                }

                if (loadMode == modeRefresh) {
                    refreshLayout.refreshFinish(1);
                } else if (loadMode == modeLoadMore)
                    listView.finishLoading();

                // A 401 status goes to TokenManager; any other status, or an error without a
                // network response, only shows the generic failure message.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401)//401
                        TokenManager.refreshTokenLogout(context);
                    else
                        AppUtils.toastRes(R.string.data_fail);
                } else
                    AppUtils.toastRes(R.string.data_fail);


            }
        }) {
            // The token is read when Volley asks for headers, so each request carries the session
            // token current at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Posts a receipt for the orderId and itemId that onConfirm stored just before; on a Success
     * result the list is reloaded from page 1.
     */
    private void confirmReceipt() {
        if (!AppUtils.isNetworkAvailable()) {
            // onConfirm already moved pageIndex to 1, so it is restored here as in both callbacks
            // below.
            pageIndex = previousPageIndex;
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);
        params.put("item_id", "" + itemId);
        AppUtils.logDebug(">>>" + params.toString());

        LoadingDialog.show(context);

        // A POST whose parameters travel in the query string, with no request body.
        final StringRequest request = new StringRequest(Request.Method.POST, "https://api.orders.example/api/NOrders/Received" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                pageIndex = previousPageIndex;
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage message = ResponseParser.fromJson(response, ResultMessage.class);
                    // Only the Success type triggers the reload; the server's message text is
                    // shown either way.
                    if (message.getType().equals("Success")) {
                        //刷新界面
                        refreshOrders();
                    }

                    AppUtils.toast(message.getContent());
                } else
                    AppUtils.toast("确认收货失败");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                pageIndex = previousPageIndex;

                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {//401
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.data_fail);
                } else
                    AppUtils.toastRes(R.string.abnormal_network);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * 确认发货
     */
    private void confirmDelivery() {
        // Unlike confirmReceipt it leaves the paging fields alone, because onCustService does not
        // move them; note the parameter keys orderid and itemid lack underscores.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("orderid", "" + orderId);
        params.put("itemid", "" + itemId);
        AppUtils.logDebug(">>>" + params.toString());

        LoadingDialog.show(context);

        final StringRequest request = new StringRequest(Request.Method.POST, "https://api.orders.example/api/NOrders/SuppliesDelivery" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage message = ResponseParser.fromJson(response, ResultMessage.class);
                    if (message.getType().equals("Success")) {
                        //刷新界面
                        refreshOrders();
                    }

                    AppUtils.toast(message.getContent());
                } else
                    AppUtils.toastRes(R.string.data_fail);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {//401
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.data_fail);
                } else
                    AppUtils.toastRes(R.string.abnormal_network);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    /**
     * Registers orderReceiver for the search action; onDestroy undoes this.
     */
    public void ensureLoadPage() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_SEARCH");
        registerReceiver(orderReceiver, filter);
    }

    /**
     * Both the keyboard action and the search button run the same checks and then start a blocking
     * reload from page 1 with the submitted keyword.
     */
    @Override
    protected void initViews() {
        ensureLoadPage();
        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setHint("商品编码/名称/订单编号");

        //搜索框监听回车按键
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                InputMethodManager inputMethodManager = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden on any editor action, before the action type is checked.
                inputMethodManager.hideSoftInputFromWindow(OrderSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                AppUtils.logDebug(">>>actionId" + actionId);
                // Accepts either the IME search action or an Enter key event; returning true
                // consumes it, false lets other editor actions pass on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.logDebug(">>>搜索");
                    searchKeyword = searchEdit.getText().toString();

                    if (TextUtils.isEmpty(searchKeyword)) {
                        AppUtils.toast("请输入搜索内容");
                        return true;
                    }

                    if (!AppUtils.isNetworkAvailable()) {
                        AppUtils.toastRes(R.string.not_network);
                        return true;
                    }

                    // previousPageIndex is also 1, so a failed search leaves pageIndex at 1.
                    loadMode = modeReload;
                    pageIndex = 1;
                    previousPageIndex = 1;
                    loadOrders();
                    return true;
                }
                return false;
            }
        });


        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchKeyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchKeyword)) {
                    AppUtils.toast("请输入搜索内容");
                    return;
                }

                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.toastRes(R.string.not_network);
                    return;
                }

                loadMode = modeReload;
                pageIndex = 1;
                previousPageIndex = 1;
                loadOrders();
            }
        });
    }

    /**
     * Inflates the search layout and wires its list through handleClick before the base class
     * shows it.
     */
    @Override
    protected View createSuccessView() {
        final View parentView = AppUtils.inflateLayout(R.layout.aty_order_search);
        handleClick(parentView);
        return parentView;
    }

    @Override
    protected void onRetry() {
        showSuccessPage();
    }

    /**
     * Any broadcast with the search action reloads the list from page 1.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
                refreshOrders();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Android throws IllegalArgumentException for a receiver that is not registered; the field
        // is cleared afterwards so a repeated call skips the unregister.
        if (orderReceiver != null) {
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Used by the receiver and by both confirmation success paths to show current data from page
     * 1.
     */
    public void refreshOrders() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // orders is still null before the first search, so it is only cleared when present.
        if (orders != null) {
            orders.clear();
        }
        orderAdapter.setOrders(orders);
        // The list is already cleared, so a failed reload rolls back to no loaded page. It then
        // reloads from page 1 behind the blocking dialog.
        previousPageIndex = 0;
        pageIndex = 1;
        loadMode = modeReload;
        loadOrders();
    }

    /**
     * Stores the order's ids in the shared fields and opens the inspection screen with them.
     */
    @Override
    public void onCheckGoods(OrderListModel order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        orderId = order.getOrder_id();
        itemId = order.getItem_id();
        Intent intent = new Intent(this, ApplycheckedEditActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("item_id", itemId);

        startActivity(intent);
    }

    /**
     * The ids and paging fields change only when the positive button is pressed; the saved
     * previousPageIndex is put back by confirmReceipt in every outcome.
     */
    @Override
    public void onConfirm(final OrderListModel order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.builder().setMessage("确定已收货？").setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPageIndex = pageIndex;
                pageIndex = 1;
                loadMode = modeReload;
                orderId = order.getOrder_id();
                itemId = order.getItem_id();
                confirmReceipt();
            }
        }).show();
    }

    @Override
    public void onCustService(final OrderListModel order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        orderId = order.getOrder_id();
        itemId = order.getItem_id();

        // User type -4 gets a delivery confirmation here; every other type opens the after-sales
        // screen with the order's item state.
        if (UserSession.getInt("type", -1) == -4) {
            //显示确认发货
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.builder().setMessage("确认发货？").setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelivery();
                }
            }).show();
        } else {
            Intent intent = new Intent(context, AfterSalesActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("item_id", itemId);
            intent.putExtra("cstate", order.getOitem_state());
            startActivity(intent);
        }
    }

    /**
     * Without a network the footer must still be finished, otherwise it keeps spinning; otherwise
     * it steps the page, for example from 2 to 3, and appends the reply.
     */
    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
        previousPageIndex = pageIndex; //记录之前的页数，以便加载失败返回当前页
        pageIndex += 1;
        loadMode = modeLoadMore;
        loadOrders();
    }

    /**
     * Without a network refreshFinish(1) closes the pulled header; otherwise it reloads page 1 and
     * keeps the old page in previousPageIndex in case of failure.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadOrders();
    }

    /**
     * Opens the repair completion screen for the order's repair id.
     */
    @Override
    public void onCompleteRepair(OrderListModel order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(this, CompleteRepairActivity.class);
        intent.putExtra("repair_id", order.getRepair_id());
        startActivity(intent);
    }

    /**
     * Opens the return goods screen for the order's return id.
     */
    @Override
    public void onReturn(OrderListModel order) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(this, RerunGoodsActivity.class);
        intent.putExtra("return_id", order.getReturn_id());
        startActivity(intent);
    }
}
