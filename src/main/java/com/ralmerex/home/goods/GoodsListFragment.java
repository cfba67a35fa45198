/*
 * Lists goods in a paged, pull-to-refresh list and carries out the row actions: move to the
 * warehouse or onto the shelves, delete, edit and open details. loadData reads the listing type
 * from UserSession. Every page request, whether first load, refresh, load-more or
 * broadcast-triggered reload, goes through ensureLoadPageView. Its callback reads loadMode to
 * replace or append rows and rolls pageIndex back to lastPageIndex on an empty or failed page.
 * State changes and deletes send authorised POSTs and, on success, remove the product from the
 * shared products list. A broadcast receiver registered from onActivityCreated reloads page 1 and
 * is unregistered in onDestroy.
 */
package com.ralmerex.home.goods;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.EditGoodsActivity;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品管理
 */
public class GoodsListFragment extends LazyLoadFragment implements ProductAdapter.ProductActionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * null until the first page arrives; replaced by a first page or refresh, appended to by
     * load-more, and also the list that item clicks index by position.
     */
    private List<Product> products;
    private ProductAdapter adapter;
    private int pageIndex = 1;
    private int pageSize = 15;

    /**
     * loadMode tells the shared callback what started a request: refreshMode, loadMoreMode, or 0
     * for the lazy first load and the broadcast reload. lastPageIndex is the page number from
     * before the latest trigger, restored when a request fails or brings nothing.
     */
    private final int refreshMode = -1, loadMoreMode = -2;
    private int loadMode, lastPageIndex;

    /**
     * Non-null once the receiver is registered; it keeps the receiver from being registered twice.
     */
    private IntentFilter intentFilter;
    /**
     * Read from UserSession in loadData; picks the listing endpoint and whether user_id is sent.
     */
    private int storeType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This call only registers the broadcast receiver; no request is sent here.
        loadDataIfVisible();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_goods_share);
        initViews(view);

        return view;
    }

    protected void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        adapter = new ProductAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // Writes store_area 1 into the session and reads goods_admin_type, defaulting to -1; the
        // value is read again on each loadData call, so a session change takes effect on the next
        // load.
        UserSession.putInt("store_area", 1);
        storeType = UserSession.getInt("goods_admin_type", -1);

        // Offline shows the error view and sends nothing.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showError();
            return;
        }
        ensureLoadPageView();
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关商品~");
        return view;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // Saves the current page, then asks for page 1; on failure the callback restores the saved
        // page.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;

        ensureLoadPageView();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // 加载操作
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // E.g. pageIndex 2 becomes 3 with lastPageIndex 2; an empty page 3 or an error puts
        // pageIndex back to 2.
        loadMode = loadMoreMode;
        lastPageIndex = pageIndex;
        pageIndex++;

        ensureLoadPageView();
    }

    private void ensureLoadPageView() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        String url = "";
        // Each of the values -1 to -4 selects its own listing endpoint; -1 is also the default
        // read in loadData.
        switch (storeType) {
            case -2:
                url = "http://api.shop.example/api/Goods/GetStores";
                break;
            case -1:
                url = "http://api.shop.example/api/Goods/GetShares";
                break;
            case -3:
                url = "http://api.shop.example/api/Goods/GetOffs";
                break;
            case -4:
                url = "http://api.shop.example/api/Goods/ReservedList";
                break;
            default:
                break;
        }
        RequestParams params = new RequestParams();
        // user_id goes with every listing except type -4.
        if (storeType != -4) {
            params.put("user_id", UserSession.getUserId());
        }
        // Page numbers are sent as 1-based strings; store_area is fixed at "1", the same value
        // loadData writes to the session.
        params.put("page_index", "" + pageIndex);
        params.put("page_size", "" + pageSize);

        params.put("store_area", "1");
        AppUtils.logDebug(">>>" + params.toString());

        StringRequest request = new StringRequest(url + "?" + params.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The trigger is settled first: refreshFinish(0) ends a pull-to-refresh,
                        // finishLoading() ends a load-more, and with loadMode 0 the content view
                        // replaces the loading state.
                        if (loadMode == refreshMode) {
                            refreshLayout.refreshFinish(0);
                        } else if (loadMode == loadMoreMode) {
                            listView.finishLoading();
                        } else {
                            showContent();
                        }

                        // An empty body restores the previous page number, so a retry asks for the
                        // same page again.
                        if (TextUtils.isEmpty(response)) {
                            pageIndex = lastPageIndex;
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        AppUtils.logDebug(">>>" + response);

                        // Load-more appends; a null or empty page turns off load-more and restores
                        // the page number instead of adding anything.
                        if (loadMode == loadMoreMode) {
                            List<Product> productList = ResponseParser.parseProducts(response);

                            if (productList == null || productList.size() == 0) {
                                // 没有更多数据
                                listView.setHasMoreData(false);
                                pageIndex = lastPageIndex;
                                AppUtils.toast("已经加载完全部商品");
                            } else {
                                // The list is created here if a load-more result arrives before
                                // any list exists.
                                if (products == null) {
                                    products = new ArrayList<Product>();
                                }
                                products.addAll(productList);
                                // A page of at least pageSize rows (15) keeps load-more on; a
                                // shorter one, e.g. 4 rows, means the last page has arrived.
                                if (productList.size() >= pageSize) {
                                    listView.setHasMoreData(true);
                                } else {
                                    listView.setHasMoreData(false);
                                    AppUtils.toast("已经加载完全部商品");
                                }
                                adapter.setProducts(products);
                            }
                        } else {
                            // First load, refresh or broadcast reload replaces the list; null or
                            // empty becomes an empty list, so later removals and appends have a
                            // list, and the empty view is shown.
                            products = ResponseParser.parseProducts(response);
                            if (products == null || products.size() == 0) {
                                products = new ArrayList<Product>();
                                adapter.setProducts(products);
                                showEmpty();
                            } else {
                                if (products.size() >= pageSize) {
                                    listView.setHasMoreData(true);
                                } else {
                                    listView.setHasMoreData(false);
                                }
                                AppUtils.logDebug("返回：" + products.size());
                                adapter.setProducts(products);

                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure restores the page number and settles whatever started the request;
                // only the first load and the broadcast reload show the error view.
                pageIndex = lastPageIndex;
                if (loadMode == refreshMode) {
                    refreshLayout.refreshFinish(1);
                } else if (loadMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showError();
                }
                // HTTP 401 goes to TokenManager.refreshTokenLogout without the failure toast; any
                // other status, or no response at all, shows data_fail.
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

            // 适用于需要用户登录才能进行访问的接口
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley reads the headers when sending, so the token comes from UserSession at
                // that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(request);

    }

    /**
     * Posts goods_id and ctype; onWarehouse passes 0 and onShelves passes 1, and the success toast
     * follows the same value. On success the product is removed from this list, and an emptied
     * list hides the refresh layout and shows the empty view.
     */
    private void updateState(final Product product, final int state) {// 更新商品状态
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("goods_id", product.getGoods_id() + "");
        params.put("ctype", state + "");

        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.shop.example/api/Goods/UpdateCstate?"
                + params.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultMsg = ResponseParser.fromJson(response, ResultMessage.class);
                    // Only a type equal to "Success" counts; any other type shows the server's
                    // content text.
                    if (resultMsg.getType().equals("Success")) {
                        if (state == 0) {
                            AppUtils.toast("商品已放入仓库");
                        } else {
                            AppUtils.toast("商品已上架");

                        }
                        // List.remove matches with Product.equals, so the instance passed in from
                        // the row is what gets removed; the adapter then gets the shortened list.
                        products.remove(product);
                        adapter.setProducts(products);
                        if (products == null || products.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            showEmpty();
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppUtils.toast(resultMsg.getContent());
                    }
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // With a network response, a 401 also triggers refreshTokenLogout and data_fail is
                // shown either way; without one, abnormal_network is shown.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.data_fail);
                } else {
                    AppUtils.toastRes(R.string.abnormal_network);
                }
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

    private void deleteProduct(final Product product) {// 删除商品
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // Sends user_id and goods_id; success removes the product locally in the same way
        // updateState does.
        RequestParams params = new RequestParams();
        params.put("user_id", UserSession.getUserId());
        params.put("goods_id", product.getGoods_id() + "");

        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.shop.example/api/Goods/Delete?"
                + params.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage resultMsg = ResponseParser.fromJson(response, ResultMessage.class);
                    if (resultMsg.getType().equals("Success")) {
                        AppUtils.toast("已删除该商品");
                        products.remove(product);
                        adapter.setProducts(products);
                        if (products == null || products.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            showEmpty();
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AppUtils.toast(resultMsg.getContent());
                    }
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.data_fail);
                } else {
                    AppUtils.toastRes(R.string.abnormal_network);
                }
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

    /**
     * Reloads page 1 with loadMode 0, so the callback switches to the content view and replaces
     * the list instead of ending a refresh gesture; the goods-changed broadcast calls this.
     */
    private void reloadFirstPage() {
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = 0;
        ensureLoadPageView();
    }

    @Override
    public void onShelves(final Product product) {// 从仓库上架
        updateState(product, 1);
    }

    @Override
    public void onWarehouse(Product product) {
        updateState(product, 0);
    }

    @Override
    public void onDelete(final Product product) {// 从服务器删除商品

        // Products flagged reserved can't be deleted; no request is sent for them.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法删除");
            return;
        }
        deleteProduct(product);
    }

    @Override
    public void onEdit(Product product) {

        // Reserved products can't be edited either; otherwise the editor opens with goods_id.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法编辑");
            return;
        }
        Intent intent = new Intent(getActivity(), EditGoodsActivity.class);
        intent.putExtra("goods_id", product.getGoods_id());
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Offline taps are dropped with a toast; the row position indexes products directly
            // for the name and id passed on.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
            intent.putExtra("goods_name", products.get(position).getGoods_name());
            intent.putExtra("goods_id", products.get(position).getGoods_id());
            startActivity(intent);
        }
    };

    public void loadDataIfVisible() {
        // The null check means repeated calls register the receiver only once.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("czy.ACTION_GOODS_AFF");
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the goods-changed action triggers a reload of page 1.
            if (intent.getAction().equals("czy.ACTION_GOODS_AFF")) {
                reloadFirstPage();
            }
        }

    };

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered; it is caught so destruction goes on, and receiver is set to null so this
            // block runs once.
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        super.onDestroy();
    }

}
