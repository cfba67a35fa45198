/*
 * Shows a two-column grid of goods fetched page by page from a remote list endpoint, with
 * pull-to-refresh at the top and load-more at the bottom. createSuccessView inflates the content
 * and wires the refresh layout, grid and adapter. onRetry, onRefresh and onLoadMore all lead into
 * ensureLoadPage, which sends one Volley request with a bearer token. requestMode, pageIndex and
 * lastPageIndex are shared between those triggers and the response callbacks: a trigger sets them
 * before the request, and the callbacks use them to choose between replacing and appending rows,
 * and to roll back the page number. Tapping a cell opens that item's detail URL in
 * WebGoodsActivity.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.BargainAdapter;
import com.ralmerex.model.Goods;
import com.ralmerex.model.GoodsData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableGridView;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KanjiaGoodsActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, PullableGridView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private PullableGridView gridView;
    private BargainAdapter goodsAdapter;
    private List<Goods> goodsList;
    /**
     * Set by onRefresh or onLoadMore before a request and read in the callbacks. Before either has
     * run it stays 0, and the callbacks then treat the response as the initial full load.
     */
    private int requestMode;
    /**
     * Page number from before the latest trigger changed pageIndex. It is restored when a request
     * fails or a load-more returns no rows, so the next attempt asks for the same page again.
     */
    private int lastPageIndex = 1;
    private int pageIndex = 1;
    /**
     * A page that returns at least this many rows is taken to mean more pages may follow. Any
     * fewer rows ends paging.
     */
    private int pageSize = 50;
    /**
     * Negative values, so neither can match the default 0 that requestMode has before any refresh
     * or load-more.
     */
    private final int MODE_REFRESH = -1;
    private final int MODE_LOAD_MORE = -2;

    @Override
    protected void initViews() {
        titleView.setText("砍价活动");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_kanjia_goods);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        gridView = (PullableGridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnLoadListener(this);
        gridView.setNumColumns(2);
        goodsAdapter = new BargainAdapter(context);
        gridView.setAdapter(goodsAdapter);
        // The footer loader stays off until a response returns a full page.
        gridView.setHasMoreData(false);
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无数据~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });
        return view;
    }

    /**
     * Also runs when the empty view is tapped. Connectivity is checked first, so an offline retry
     * shows the error page instead of sending a request.
     */
    @Override
    protected void onRetry() {
        // 重新加载数据
        hideLoadPage();
        // 无网络时，跳转到无网络页面
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            showErrorPage();
            return;
        }
        // 加载网络数据
        ensureLoadPage();
    }

    /**
     * 加载商品
     */
    private void ensureLoadPage() {
        // The query is built from the values the trigger just set. For example, after one
        // load-more from the start it asks for pageIndex=2 with pageSize=50.
        String param = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        param += "&cate=12";
        StringRequest stringRequest = new StringRequest("http://api.mall.example/api/NGoods/GetNavigateList" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every response, even an empty or unsuccessful one, switches to the
                        // content page and closes the refresh header with code 0. The error
                        // listener uses code 1.
                        showSuccessPage();
                        // 刷新
                        if (requestMode == MODE_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        }
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        AppUtils.logDebug(">>>" + response);
                        ResultData result = ResponseParser.fromJson(response, ResultData.class);
                        if (result == null) {
                            AppUtils.toastRes(R.string.data_fail);
                            return;
                        }
                        // The data payload comes back as a generic object, so it is serialized to
                        // JSON with Gson and parsed again into GoodsData to get typed rows.
                        if (result.isSuccess()) {
                       /* 解析返回JSON */
                            Object object = result.getData();
                            Gson gson = new Gson();
                            String goodsString = gson.toJson(object);
                            GoodsData goodsData = ResponseParser.fromJson(goodsString, GoodsData.class);
                            // 加载更多
                            if (requestMode == MODE_LOAD_MORE) {
                                gridView.finishLoading();
                                List<Goods> list = goodsData.getRows();
                                if (list != null && list.size() != 0) {
                                    goodsList.addAll(list);
                                    // With pageSize 50, a page of 50 rows keeps load-more on,
                                    // while a page of 37 rows shows the end toast and turns the
                                    // footer off.
                                    if (list.size() >= pageSize) {
                                        gridView.setHasMoreData(true);
                                    } else {
                                        AppUtils.toast("已加载完全部");
                                        // 没有更多了
                                        gridView.setHasMoreData(false);
                                        gridView.setMore("没有更多了");
                                    }
                                    goodsAdapter.setGoods(goodsList);
                                } else { // 没有更多返回商品
                                    gridView.setHasMoreData(false);
                                    gridView.setMore("没有更多了");
                                    // An empty extra page rolls pageIndex back, so a later
                                    // load-more requests the same page instead of skipping past
                                    // it.
                                    pageIndex = lastPageIndex;
                                    AppUtils.toast("没有更多了");
                                }

                            } else { // 其它
                                // Refresh and the initial load (any mode other than load-more)
                                // replace the whole list with the first page's rows.
                                goodsList = goodsData.getRows();
                                if (goodsList == null || goodsList.size() == 0) {
                                    // 显示空页面
                                    showEmptyPage();
                                } else {
                                    // 显示数据
                                    if (goodsList.size() >= pageSize) {
                                        gridView.setHasMoreData(true);
                                    } else {
                                        gridView.setMore("没有更多了");
                                        gridView.setHasMoreData(false);
                                    }
                                    AppUtils.logDebug("返回：" + goodsList.size());
                                    goodsAdapter.setGoods(goodsList);
                                }
                            }
                        } else {
                            AppUtils.toast(result.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the previous page number is restored. The UI step depends on what
                // started the request: a refresh closes its header with code 1, a load-more stops
                // the footer, and the initial load shows the error page.
                pageIndex = lastPageIndex;
                if (requestMode == MODE_REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (requestMode == MODE_LOAD_MORE) {
                    gridView.finishLoading();
                } else {
                    showErrorPage();
                }
                // 请求失败
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    // A 401 is passed to TokenManager to handle the expired login. Any other
                    // status, or a failure with no response at all, only shows a generic toast.
                    if (statusCode == 401) {
                        // 刷新登录Token
                        TokenManager.refreshTokenLogout(context);
                    } else {
                        AppUtils.toast("数据异常");
                    }
                } else {
                    AppUtils.toast("数据异常");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it performs the request, so the token is read then
                // rather than when the request object was built.
                Map<String, String> headers = new HashMap<String, String>();
                String token = UserSession.getToken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Volley delivers both callbacks on the main thread, which is why they touch views
        // directly.
        MyApplication.getAppInstance().addToRequestQueue(stringRequest);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // 刷新
        lastPageIndex = pageIndex;
        pageIndex = 1;
        requestMode = MODE_REFRESH;
        ensureLoadPage();
    }

    @Override
    public void onLoadMore(PullableGridView view) {
        // 加载更多
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            view.finishLoading();
            return;
        }
        // 加载更多
        lastPageIndex = pageIndex;
        pageIndex++;
        requestMode = MODE_LOAD_MORE;
        ensureLoadPage();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position indexes goodsList directly, which holds the same rows that were given
            // to the adapter.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            // 跳转到商品详情
            AppUtils.logDebug(">>>" + goodsList.get(position).getKjDetailUrl());
            Intent intent = new Intent(context, WebGoodsActivity.class);
            intent.putExtra("urlStr", goodsList.get(position).getKjDetailUrl());
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache before the base teardown runs.
        com.bumptech.glide.Glide.get(context).clearMemory();
        super.onDestroy();
    }
}
