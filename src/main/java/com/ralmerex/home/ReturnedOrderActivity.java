/*
 * Shows the signed-in user's returned orders as a paged list, fetched with an authorized Volley
 * GET request. Pull-to-refresh, load-more, retry and the order-search broadcast each set the
 * shared fields pageIndex, savedPageIndex and loadMode, then call loadReturnedOrders. Its response
 * handler reads loadMode to decide which progress indicator to close and whether the parsed page
 * replaces the list or is appended to it. Tapping a row opens the order details, and adapter
 * callbacks open the acceptance and return screens for one order.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.SimpleOrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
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
 * 退款记录
 */
public class ReturnedOrderActivity extends BaseActivity2 implements SimpleOrderListAdapter.OrderActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{

    private SimpleOrderListAdapter adapter;
    private List<OrderListModel> orders;
    /**
     * pageIndex is the 1-based page sent to the server. Before each request savedPageIndex keeps
     * the previous value, which is restored on a failure or an empty load-more so the next attempt
     * asks for the same page. Example: showing page 2, load-more sets savedPageIndex=2 and
     * pageIndex=3; if page 3 comes back empty, pageIndex returns to 2.
     */
    private int pageIndex = 1;//当前页数
    private int savedPageIndex = 1;
    private int pageSize = 15;//每页条数
    /**
     * Only refreshMode and loadMoreMode get special handling in the response. Any other value,
     * such as the default 0 before the first load or the 0 set by reloadOrders, is handled as a
     * full page load that switches to the success or error page.
     */
    private int loadMode;
    private final int refreshMode = -1;//下拉刷新模式
    private final int loadMoreMode= -2;//加载更多模式
    private final int resetMode= -3;//重载页面

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private int orderId;
    private int itemId;

    /**
     * Reloads the list from page 1 whenever the order-search action is broadcast;
     * SubmitShipmentActivity sends that action after a shipment succeeds. It is registered in
     * initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver  searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("czy.ACTION_ORDER_SEARCH")){

                reloadOrders();
            }
        }
    };

    /**
     * Wires the widgets of the success layout. It is called from createSuccessView, so
     * refreshLayout, listView and adapter stay null until the base class has built that view.
     */
    @Override
    protected void handleClick(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullableListView) view.findViewById(R.id.content_view);
        adapter = new SimpleOrderListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The tapped position is used directly as an index into orders, the same list last handed to
     * the adapter. Its order and item ids are passed to OrderInfoActivity.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(ReturnedOrderActivity.this, OrderInfoActivity.class);
            intent.putExtra("order_id",orders.get(position).getOrder_id());
            intent.putExtra("item_id",orders.get(position).getItem_id());
            startActivity(intent);
        }
    };

    /**
     * Requests page pageIndex with pageSize rows for the current user. Callers must set pageIndex,
     * savedPageIndex and loadMode before calling, because both callbacks act on those values.
     */
    private void loadReturnedOrders(){

        String url = "http://api.store.example/api/NOrders/GetReturnedPage" + "?user_id=" + UserSession.getUserId() + "&page_index=" + pageIndex + "&page_size=" + pageSize;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {

                // First closes whichever indicator the trigger opened, before the body is checked,
                // so an empty body still stops the spinner.
                if(loadMode==refreshMode){
                    // 0: 刷新成功
                    refreshLayout.refreshFinish(0);
                }else if(loadMode==loadMoreMode){
                    listView.finishLoading();
                }else
                    showSuccessPage();

                if(!TextUtils.isEmpty(json)){

                    AppUtils.logDebug(">>>" + json);
                    // Load-more appends to the existing list. An empty or unparsable page means
                    // the end was reached, so further loading is switched off and the page number
                    // is rolled back.
                    if(loadMode == loadMoreMode){
                        List<OrderListModel> paginator = ResponseParser.parseOrderLists(json);
                        if(paginator== null || paginator.size() == 0){
                            listView.setHasMoreData(false);
                            pageIndex = savedPageIndex;
                            AppUtils.toast("已经加载完全部订单");
                        }else{//不为空

                            orders.addAll(paginator);
                            // A full page means more rows may follow. With pageSize 15, a page of
                            // 15 keeps load-more on, while a page of 9 ends it and shows the
                            // all-loaded toast.
                            if(paginator.size()>=pageSize){
                                listView.setHasMoreData(true);
                            }else{
                                listView.setHasMoreData(false);
                                AppUtils.toast("已经加载完全部订单");
                            }
                            adapter.setOrders(orders);
                        }
                    }else{

                        // Refresh, retry and reload replace the whole list with the parsed page,
                        // which may be null or empty. The adapter is given that same list in both
                        // cases.
                        orders = ResponseParser.parseOrderLists(json);
                        if(orders==null || orders.size()==0){
                            // With no rows the list is hidden and the success page stays shown, so
                            // the user sees a toast instead of the error page.
                            refreshLayout.setVisibility(View.GONE);
                            AppUtils.toast("没有找到符合条件的订单");
                            showSuccessPage();
                        }else{

                            refreshLayout.setVisibility(View.VISIBLE);
                            if(orders.size()>=pageSize){
                                listView.setHasMoreData(true);

                            }else{
                                listView.setHasMoreData(false);
                            }
                            AppUtils.logDebug("返回："+orders.size());

                        }
                        adapter.setOrders(orders);

                    }

                }
                else{
                    // A non-2xx response goes to the error listener, so this branch covers only a
                    // successful response with an empty body.
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Rolling back the page makes a failed load-more or refresh retry the page that
                // was requested before it.
                pageIndex = savedPageIndex;
                if(loadMode==refreshMode){
                    // 1: 刷新失败
                    refreshLayout.refreshFinish(1);
                }else if(loadMode == loadMoreMode){
                    listView.finishLoading();
                }else
                    showErrorPage();

                // A 401 status hands the session to TokenManager. Any other status, or an error
                // with no network response such as a timeout, only shows the generic failure
                // toast.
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
            // Volley calls getHeaders when the request is performed, so the bearer token is read
            // from UserSession at that time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+UserSession.getToken());
                return headers;
            }
        };
        // The app-wide queue runs the request, and Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        // Registering here pairs with the unregister in onDestroy.
        registerSearchReceiver();

        titleView.setText("退款订单");


    }

    @Override
    protected View createSuccessView() {

        View view = AppUtils.inflateLayout(R.layout.aty_order_search);
        handleClick(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView)view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return view;
    }

    /**
     * Shows the empty page while loading. Since loadMode starts at 0, the first load takes the
     * full-load path and ends on the success or error page.
     */
    @Override
    protected void onRetry() {
        showEmptyPage();
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        loadReturnedOrders();
    }

    /**
     * 订单搜索注册广播
     */
    public void registerSearchReceiver(){
        IntentFilter filter = new IntentFilter();
//追加action
        filter.addAction("czy.ACTION_ORDER_SEARCH");

        registerReceiver(searchReceiver, filter);
    }

    @Override
    public void onDestroy() {

        // The catch covers a receiver that was never registered. Setting the field to null makes a
        // second onDestroy skip the unregister.
        if(searchReceiver!=null){
            try {
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            searchReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Clears the current rows in place, restarts at page 1 and sets loadMode to 0, so the response
     * replaces the list and switches to the success page.
     */
    public void reloadOrders() {
        showEmptyPage();
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        if (orders != null) {
            orders.clear();
        }
        savedPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = 0;

        loadReturnedOrders();
    }

    /**
     * Copies the order and item ids into fields before starting ApplycheckedEditActivity with
     * them.
     */
    @Override
    public void onCheckGoods(OrderListModel order) {
//申请验收点击事件
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        orderId = order.getOrder_id();
        itemId = order.getItem_id();

        Intent intent = new Intent(ReturnedOrderActivity.this,ApplycheckedEditActivity.class);
        intent.putExtra("order_id",orderId);
        intent.putExtra("item_id",itemId);
        startActivity(intent);
    }

    @Override
    public void onConfirm(OrderListModel order) {

    }

    /**
     * Without network the footer is finished at once; otherwise the next page is requested and the
     * current page is kept for a rollback.
     */
    @Override
    public void onLoadMore(PullableListView pullableListView) {
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }

        savedPageIndex = pageIndex;
        pageIndex++;
        loadMode = loadMoreMode;

        loadReturnedOrders();
    }

    /**
     * Refresh always restarts at page 1, keeping the old page so a failed refresh restores it.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // 千万别忘了告诉控件刷新完毕了哦！
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        savedPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;

        loadReturnedOrders();

    }

    @Override
    public void onCustService(OrderListModel order) {

    }
//申请退款重发货
    @Override
    public void onReturn(OrderListModel order) {
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // The return screen is keyed by the order's return_id rather than its order or item id.
        Intent intent = new Intent(ReturnedOrderActivity.this,RerunGoodsActivity.class);
        intent.putExtra("return_id",order.getReturn_id());
        startActivity(intent);

    }

    @Override
    public void onCompleteRepair(OrderListModel order) {

    }
}
