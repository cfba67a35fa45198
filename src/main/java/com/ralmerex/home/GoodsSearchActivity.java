/*
 * Shows a paged, searchable list of the user's goods and lets each row be shelved, warehoused,
 * edited or deleted. A search from the button, the keyboard action or the search broadcast resets
 * paging to page 1 and calls loadGoods. loadGoods builds a GET query from the session's goods
 * admin type and store area, the page and the keyword; pull-to-refresh and load-more reuse it.
 * pageIndex, previousPage and loadMode are shared between the triggers and the Volley callbacks,
 * so each trigger sets them before calling loadGoods. State changes and deletes remove the product
 * from the local list on success and broadcast an action chosen by storeArea, and every request
 * sends the session token as a bearer header and routes 401 responses to
 * TokenManager.refreshTokenLogout.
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
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader3;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's action listener and as the refresh and load-more listener for its own
 * list, so every list event returns to this activity's paging state.
 */
public class GoodsSearchActivity extends BaseActivity2 implements ProductAdapter.ProductActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * Read from the session in initViews with default -1; loadGoods maps -4 through -1 to
     * endpoints and leaves out user_id only for -4.
     */
    private int goodsAdminType;
    /**
     * Read from the session with default 0 and sent as store_area on every page load; after a
     * successful state change or delete, 0 sends the edit broadcast and any other value sends the
     * aff broadcast.
     */
    private int storeArea;

    /**
     * Replaced by search and refresh, appended to by load-more; item clicks index it by list
     * position, so it must hold the same rows the adapter shows.
     */
    private List<Product> productList;
    /**
     * Page number sent as page_index, starting at 1; search and refresh reset it to 1 and
     * load-more increments it.
     */
    private int pageIndex = 1;
    /**
     * A response with at least this many rows means more may follow; for example, 15 rows keeps
     * loading enabled and 9 rows ends it.
     */
    private int pageSize = 15;
    /**
     * Page saved before a refresh or load-more, so a failure or an empty page can put pageIndex
     * back.
     */
    private int previousPage;
    /**
     * Set by each trigger before loadGoods and read again inside the callbacks to pick which
     * spinner to stop and whether to append or replace rows.
     */
    private int loadMode;
    /**
     * The three mode values are only compared with each other, so they just need to be distinct.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;
    private final int modeSearch = -3;

    /**
     * Stays null until the search receiver is registered; ensureLoadPage treats non-null as
     * already registered, so repeated calls register once.
     */
    private IntentFilter changeFilter;

    private ProductAdapter adapter;

    /**
     * Created together with the views and released in onPause.
     */
    private ImageLoader3 pollingTimer;

    /**
     * Last non-empty text taken from the search box; refresh and load-more send it again as
     * goods_name, so they keep the same filter.
     */
    private String keyword;

    @Override
    protected void handleClick(View view) {
        // Called from createSuccessView with the freshly inflated layout.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        // The list stays hidden until a search or refresh returns at least one row.
        refreshLayout.setVisibility(View.GONE);

        pollingTimer = new ImageLoader3();

        adapter = new ProductAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Opens the detail screen with the clicked row's name and id, reading productList at the
     * clicked position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(GoodsSearchActivity.this, GoodsInfoActivity.class);
            intent.putExtra("goods_name", productList.get(position).getGoods_name());
            intent.putExtra("goods_id", productList.get(position).getGoods_id());
            startActivity(intent);
        }
    };

    /**
     * Sends one GET for the current page. Callers must set loadMode, pageIndex and previousPage
     * first, because the callbacks read them when the response arrives.
     */
    private void loadGoods() {
        // Refresh and load-more check the network themselves before calling, so their spinners are
        // already stopped when this early return is taken.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        //只有搜索时才有“加载中”提示
        if (loadMode == modeSearch) {
            LoadingDialog.show(context);
        }

        String url = "";
        // Values -4 through -1 each select a different endpoint; any other value leaves url empty.
        switch (goodsAdminType) {
            case -4:
                url = "http://api.goods.example/api/Goods/ReservedList";
                break;
            case -3:
                url = "http://api.goods.example/api/Goods/GetOffs";
                break;
            case -2:
                url = "http://api.goods.example/api/Goods/GetStores";
                break;
            case -1:
                url = "http://api.goods.example/api/Goods/GetShares";
                break;
        }

        RequestParams pamars = new RequestParams();
        // user_id is sent for every admin type except -4.
        if (goodsAdminType != -4) {
            pamars.put("user_id", UserSession.getUserId());
        }
        pamars.put("page_index", pageIndex + "");
        pamars.put("page_size", pageSize + "");
        pamars.put("store_area", storeArea + "");
        // goods_name is added only when a keyword exists, so a load without a keyword is
        // unfiltered.
        if (!TextUtils.isEmpty(keyword)) {
            pamars.put("goods_name", keyword);
        }

        AppUtils.logDebug(">>>" + pamars.toString());

        // The parameters are appended to the URL as a query string.
        StringRequest request = new StringRequest(url + "?" + pamars.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loadMode == modeSearch) {
                            LoadingDialog.dismiss();
                        }

                        //刷新结束
                        if (loadMode == modeRefresh) {
                            // 0 marks the pull as succeeded; the error path passes 1.
                            refreshLayout.refreshFinish(0);
                        } else if (loadMode == modeLoadMore) {
                            listView.finishLoading();
                        }

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logDebug(">>>" + response);
                            // Load-more appends the new page to the existing rows, while search
                            // and refresh replace the list.
                            if (loadMode == modeLoadMore) {
                                List<Product> list = ResponseParser.parseProducts(response);
                                if (list != null && list.size() != 0) {

                                    productList.addAll(list);
                                    // A full page, such as 15 of 15 rows, keeps load-more enabled;
                                    // a shorter page disables it and shows the all-loaded toast.
                                    if (list.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setHasMoreData(false);
                                        AppUtils.toast("已经加载完全部商品");
                                    }
                                    adapter.setProducts(productList);
                                } else {
                                    // An empty page means the previous page was the last, so
                                    // pageIndex rolls back to previousPage and a later load-more
                                    // asks for the same page number again.
                                    listView.setHasMoreData(false);
                                    pageIndex = previousPage;
                                    AppUtils.toast("已经加载完全部商品");
                                }
                            } else {
                                // Replaces the list with the parsed rows; the list is shown only
                                // when rows exist, otherwise it is hidden with a no-results toast.
                                productList = ResponseParser.parseProducts(response);
                                if (productList != null && productList.size() != 0) {

                                    if (productList.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        listView.setHasMoreData(false);
                                    }

                                    AppUtils.logDebug("返回：" + productList.size());
                                    adapter.setProducts(productList);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                    AppUtils.toast("没有相关商品");
                                }
                            }
                        } else {
                            // An empty response body is treated as a data failure in every mode.
                            AppUtils.toastRes(R.string.data_fail);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (loadMode == modeSearch) {
                    LoadingDialog.dismiss();
                }
                // Every failure restores the page saved before the attempt; for a search both
                // counters are 1.
                pageIndex = previousPage;
                //刷新结束
                if (loadMode == modeRefresh) {
                    refreshLayout.refreshFinish(1);
                } else if (loadMode == modeLoadMore) {
                    listView.finishLoading();
                }

                if (error != null && error.networkResponse != null) {
                    // A 401 starts the token refresh or logout flow with no toast; other HTTP
                    // errors and errors with no response show the data-failure toast.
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
                // The header map is built each time the request asks for it, so it carries the
                // token in the session at that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Registers the receiver for the search action at most once; changeFilter doubles as the
     * registered flag.
     */
    public void ensureLoadPage() {
        if (changeFilter == null) {
            changeFilter = new IntentFilter();
            changeFilter.addAction("czy.ACTION_GOODS_SEARCH");
            registerReceiver(changeReceiver, changeFilter);
        }

    }

    @Override
    public void onPause() {
        if (pollingTimer != null) {
            // The timer is released whenever the screen pauses; it is created again only by
            // handleClick.
            pollingTimer.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; the exception is caught and the field nulled, so a second call skips this
        // block.
        if (changeReceiver != null) {
            try {
                unregisterReceiver(changeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            changeReceiver = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast reruns the search from page 1 with the current keyword, which may be
            // null; in that case no goods_name is sent.
            if (intent.getAction().equals("czy.ACTION_GOODS_SEARCH")) {
                loadMode = modeSearch;
                pageIndex = 1;
                previousPage = 1;
                loadGoods();
            }
        }
    };

    /**
     * POSTs the product id and the target state; onShelves passes 1 and onWarehouse passes 0.
     */
    private void updateGoodsState(final Product product, final int type) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("goods_id", product.getGoods_id() + "");
        params.put("ctype", type + "");

        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.goods.example/api/Goods/UpdateCstate?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logDebug("返回结果：" + response);

                            ResultMessage msg = ResponseParser.fromJson(response, ResultMessage.class);
                            // Only a Success type counts; any other type shows the server's
                            // content text as a toast.
                            if (msg.getType().equals("Success")) {
                                // Tells other screens about the change, picking the broadcast
                                // action by storeArea.
                                if (storeArea == 0) {
                                    sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
                                } else {
                                    sendBroadcast(new Intent("czy.ACTION_GOODS_AFF"));
                                }
                                // The toast wording follows the type that was sent, 0 for
                                // warehouse and anything else for shelves.
                                if (type == 0) {
                                    AppUtils.toast("商品已放入仓库");
                                } else {
                                    AppUtils.toast("商品已上架");
                                }

                                //数据重新刷新
                                productList.remove(product);
                                // The product is dropped from the local list instead of reloading
                                // the page; List.remove(Object) matches by equals.
                                adapter.setProducts(productList);
                                // Hides the list when removing this product left it empty.
                                if (productList != null && productList.size() != 0) {
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            } else {
                                AppUtils.toast(msg.getContent());
                            }

                        } else {
                            AppUtils.toastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();

                // Unlike loadGoods, a 401 here starts the logout flow and also shows the failure
                // toast; an error with no response shows the network-abnormal toast.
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());

                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onShelves(Product product) { //上架
        // Type 1 asks the server to put the product on shelves.
        updateGoodsState(product, 1);
    }

    @Override
    public void onWarehouse(Product product) { //放入仓库
        // Type 0 asks the server to move the product to the warehouse.
        updateGoodsState(product, 0);
    }


    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // Without network the footer is stopped here, because loadGoods is never called to stop
        // it.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // Saves the page before advancing, for example from 2 to 3, so a failure or empty page can
        // fall back to 2.
        previousPage = pageIndex;
        pageIndex++;
        loadMode = modeLoadMore;
        loadGoods();
    }

    //刷新时调用
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // 1 marks the pull as failed so the header closes.
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // Saves the current page before resetting to 1, so a failed refresh restores the page that
        // load-more had reached.
        previousPage = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadGoods();
    }

    @Override
    public void onDelete(Product product) {
        // Reserved products cannot be deleted; the user gets a toast instead of a request.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法删除");
        } else {
            deleteGoods(product);
        }
    }

    @Override
    public void onEdit(Product product) {
        // Reserved products cannot be edited either; other products open the edit screen by goods
        // id.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法编辑");
        } else {
            Intent intent = new Intent(this, EditGoodsActivity.class);
            intent.putExtra("goods_id", product.getGoods_id());
            startActivity(intent);
        }
    }

    /**
     * POSTs the user id and goods id. On Success it removes the product locally, updates the
     * list's visibility and broadcasts by storeArea; errors are handled as in updateGoodsState.
     */
    private void deleteGoods(final Product product) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", UserSession.getUserId());
        params.put("goods_id", product.getGoods_id() + "");
        AppUtils.logDebug(">>>" + params.toString());

        LoadingDialog.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.goods.example/api/Goods/Delete?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logDebug("返回结果：" + response);
                            ResultMessage msg = ResponseParser.fromJson(response, ResultMessage.class);
                            if (msg.getType().equals("Success")) {
                                AppUtils.toast("已删除该商品");
                                productList.remove(product);
                                adapter.setProducts(productList);
                                if (productList != null && productList.size() != 0) {
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.GONE);
                                }

                                if (storeArea == 0) {
                                    sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
                                } else {
                                    sendBroadcast(new Intent("czy.ACTION_GOODS_AFF"));
                                }
                            } else {
                                AppUtils.toast(msg.getContent());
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());

                return headers;
            }
        };

        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        // Registers the search receiver before the session values are read; loadGoods and the
        // success callbacks depend on goodsAdminType and storeArea.
        ensureLoadPage();

        goodsAdminType = UserSession.getInt("goods_admin_type", -1);
        storeArea = UserSession.getInt("store_area", 0);

        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setHint("搜索商品条形码/编码/名称");
        // Hides the keyboard on every editor action, even one that does not start a search.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                AppUtils.logDebug(">>>actionId" + actionId);
                // Both the IME search action and an Enter key event start a search, and returning
                // true consumes them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.logDebug(">>>搜索");
                    keyword = searchEdit.getText().toString();
                    // An empty box stops here with a prompt, but keyword has already been
                    // overwritten with the empty text.
                    if (TextUtils.isEmpty(keyword)) {
                        AppUtils.toast("请输入搜索内容");
                        return true;
                    }
                    // Search resets both counters to 1, so a failed search still leaves page 1 to
                    // restore.
                    loadMode = modeSearch;
                    pageIndex = 1;
                    previousPage = 1;
                    loadGoods();
                    return true;
                }
                return false;
            }
        });

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the keyboard search, without hiding the keyboard.
                keyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    AppUtils.toast("请输入搜索内容");
                    return;
                }
                loadMode = modeSearch;
                pageIndex = 1;
                previousPage = 1;
                loadGoods();
            }
        });
    }

    @Override
    protected View createSuccessView() {
        // Inflates the layout and wires its views through handleClick before returning it to the
        // base class.
        View view = AppUtils.inflateLayout(R.layout.aty_order_search);
        handleClick(view);
        return view;
    }

    @Override
    protected void onRetry() {
        // Retry shows the success page again without issuing a request.
        showSuccessPage();
    }

    @Override
    protected View createEmptyView() {
        // No separate empty view is provided; an empty result hides the list instead.
        return null;
    }
}
