/*
 * Shows the user's orders requested with cstate 4 in a pull-to-refresh list that pages 15 rows at
 * a time, served from an endpoint picked by the account type stored in UserSession. onRefresh,
 * onLoadMore and ensureLoadPageView each set pageIndex, lastPageIndex and requestMode before
 * calling requestOrders. The Volley callbacks then read requestMode to decide which loading
 * indicator to close and whether to replace or append to orders. A receiver registered in
 * onActivityCreated reloads the list when the order-finish broadcast arrives, and tapping a row
 * opens OrderInfoActivity for that order.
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

public class FinishedOrderFragment extends LazyLoadFragment implements
        OrderListAdapter.OrderActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OrderListAdapter adapter;

    /**
     * Rows currently bound to the adapter. Initial load, refresh and reload replace the list and
     * load-more appends to it; it may be null before the first response or when parsing yields
     * null.
     */
    private List<OrderListModel> orders;
    /**
     * 1-based page that the next request asks for.
     */
    private int pageIndex = 1;
    /**
     * Sent as page_size and also used as the threshold for more data: a page with at least 15 rows
     * turns load-more on.
     */
    private int pageSize = 15;
    private int recid;
    private int cstate;
    private String filterKey;
    private String filterValue;

    /**
     * Values for requestMode. The field starts at 0, which matches none of them, so the first
     * loadData goes through the same else branches in both callbacks as reloadMode.
     */
    private final int refreshMode = -0x01;
    private final int loadMoreMode = -0x02;
    private final int reloadMode = -0x03;
    private int requestMode;
    /**
     * Page index saved before each change; both callbacks copy it back into pageIndex when a
     * request fails or load-more returns nothing.
     */
    private int lastPageIndex;

    public FinishedOrderFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered only after super.onActivityCreated has run, and onDestroy() removes it again.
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
        // orders may already hold rows if this view is built again after a load. A full page (15
        // or more rows) enables load-more; null or fewer rows disable it.
        if (orders!=null && orders.size()>=pageSize) {
            listView.setHasMoreData(true);
        }else{
            listView.setHasMoreData(false);
        }
        //设置adapter
        adapter.setOrders(orders);
        // itemClickListener is set by a field initializer, so it already exists when the views are
        // built.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // With no network the error view is shown and nothing is requested; requestMode and
        // pageIndex are left as they are.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }
        requestOrders();
    }

    private void requestOrders() {
        // Query parameters for a GET URL: page_size, page_index, user_id and cstate=4. They are
        // logged before sending.
        RequestParams params = new RequestParams();
        params.put("page_size", "" + pageSize);
        params.put("page_index", "" + pageIndex);
        params.put("user_id", "" + UserSession.getUserId());
        params.put("cstate", "4");
        AppUtils.logDebug(">>>" + params.toString());
        String url = "";
        // the endpoint depends on the account type
        int type = UserSession.getInt("type", -1);
        // Maps the account type to an endpoint, and -1 is also the default when no type is stored.
        // Case -5 falls through to default, which only breaks, so its url stands.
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

        // The request goes onto the application's shared Volley queue. Volley delivers both
        // callbacks on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(url + "?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // First closes whatever indicator started this request: refreshFinish(0)
                        // for a pull refresh, finishLoading for load-more, and the content view
                        // for the initial load or a reload.
                        if (requestMode == refreshMode) {
                            refreshLayout.refreshFinish(0);
                        } else if (requestMode == loadMoreMode) {
                            listView.finishLoading();
                        } else {
                            showContent();
                        }
                        // An empty body only shows the data-fail toast; the list and pageIndex
                        // stay unchanged.
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logDebug(">>>" + response);
                            // Load-more appends the new page. Example: 15 rows are shown and 15
                            // more arrive, so 30 are shown and load-more stays on. If 7 arrive
                            // instead, 22 are shown, load-more turns off and the all-loaded toast
                            // appears.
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
                                    // An empty or unparsed next page turns load-more off and
                                    // returns pageIndex to lastPageIndex, so the counter points at
                                    // the last page that had rows.
                                    listView.setHasMoreData(false);
                                    pageIndex = lastPageIndex;
                                    AppUtils.toast("已经加载完全部订单");
                                }
                            } else {
                                // Refresh, reload and initial load replace the list. A null or
                                // empty result hides the list and switches to the empty view, and
                                // the adapter still receives that null or empty list.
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
                // Any error restores the previous page index. For example, a load-more that moved
                // 2 to 3 goes back to 2, so the next load-more asks for page 3 again.
                pageIndex = lastPageIndex;
                // refreshFinish(1) is used on the failure paths, against the 0 used on success;
                // reload and initial load fall through to the error view.
                if (requestMode == refreshMode) {
                    refreshLayout.refreshFinish(1);

                } else if (requestMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showError();
                }
                // A 401 status is handed to TokenManager.refreshTokenLogout. Other statuses, and
                // errors without a network response, show the data-fail toast.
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
     * Created together with the fragment so it exists before loadDataIfVisible registers it;
     * onDestroy sets it to null after unregistering.
     */
    private BroadcastReceiver orderFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reloads from page 1.
            if (intent.getAction().equals("czy.ACTION_ORDER_FINISH")) {
                ensureLoadPageView();
            }
        }
    };

    /**
     * Only registers orderFinishReceiver for the order-finish action; the data itself is fetched
     * through loadData and requestOrders.
     */
    public void loadDataIfVisible() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_FINISH");
        // Paired with the unregister in onDestroy().
        getActivity().registerReceiver(orderFinishReceiver, filter);

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is caught and logged. Nulling the field makes a later onDestroy() skip
        // the unregister.
        if (orderFinishReceiver!=null) {
            try{
                getActivity().unregisterReceiver(orderFinishReceiver);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }
            orderFinishReceiver=null;
        }
        super.onDestroy();
    }


    /**
     * Reloads from page 1 after a broadcast, and with no network it only shows a toast and keeps
     * the list. It clears orders in place and sets reloadMode, so the response replaces the list
     * and shows the content view, or the error view on failure. lastPageIndex keeps the old page
     * so that an error can restore it.
     */
    public void ensureLoadPageView() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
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
        // Empty-state view for this list, with the layout's text replaced.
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
            // Details cannot be opened while offline.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(getActivity(),
                    OrderInfoActivity.class);
            // Passes the same action string that orderFinishReceiver filters on, plus the tapped
            // order's id. position indexes orders directly, so the adapter's rows must follow that
            // list.
            intent.putExtra("action", "czy.ACTION_ORDER_FINISH");
            intent.putExtra("order_id", orders.get(position)
                    .getOrder_id());
            // Only account types -4 and -5 also send the row's item_id.
            if (UserSession.getInt("type", -1) == -4
                    || UserSession.getInt("type", -1) == -5) {
                intent.putExtra("item_id", orders.get(position)
                        .getItem_id());
            }
            startActivity(intent);
        }
    };

    /**
     * The adapter's per-order action callbacks do nothing in this list.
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
        // With no network the load-more footer is closed and pageIndex is not touched.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(com.example.online.R.string.not_network);
            listView.finishLoading();
            return;
        }
        // Advances one page and remembers the old one; for example, 1 becomes 2 with lastPageIndex
        // 1.
        lastPageIndex=pageIndex;
        pageIndex++;
        requestMode = loadMoreMode;
        requestOrders();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // With no network the pull ends with refreshFinish(1), the same code as a failed refresh.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(com.example.online.R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // Refresh always restarts at page 1. The response then replaces orders, which drops any
        // pages added by load-more.
        lastPageIndex=pageIndex;
        pageIndex = 1;
        requestMode = refreshMode;
        requestOrders();
    }
}
