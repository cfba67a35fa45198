/*
 * Lists group-buy products from a paged remote endpoint with pull-to-refresh and load-more, and
 * turns the adapter's join action into an order submission. onRetry, onRefresh and onLoadMore set
 * requestMode, pageIndex and lastPageIndex, then call ensureLoadPage. Its callbacks replace the
 * list on a first load or refresh and append on load-more, rolling pageIndex back on failure.
 * Load-more results are applied through a Handler after a 1.5 second delay. onGroupBuy checks
 * network and login, refuses the user's own product, and sends a one-item ProductModel list with
 * the amount and activity ids to OrderSubmitActivity. Tapping a row opens its details.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.GroupBuyAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.Transaction;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团活动
 */
public class PintuanGoodsActivity extends BaseActivity2 implements GroupBuyAdapter.GroupBuyListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private GroupBuyAdapter productAdapter;
    /**
     * Rows shown by the adapter: replaced on a first load or refresh, appended to on load-more,
     * and indexed by the row click listener.
     */
    private List<Product> productList;
    private int requestMode;
    private int lastPageIndex = 1;
    private int pageIndex = 1;
    /**
     * A page with at least 15 rows keeps load-more available.
     */
    private int pageSize = 15;
    private final int MODE_REFRESH = -1;
    private final int MODE_LOAD_MORE = -2;

    @Override
    protected void initViews() {
        titleView.setText("拼团活动");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createSuccessView() {
        // 显示数据内容页
        View view = AppUtils.inflateLayout(R.layout.aty_collection);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        productAdapter = new GroupBuyAdapter(this);
        // The adapter calls back into onGroupBuy on this activity.
        productAdapter.setListener(this);
        // 设置适配器
        listView.setAdapter(productAdapter);
        // 默认隐藏底部视图
        listView.setHasMoreData(false);
        // 列表点击监听
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 加载商品
     */
    private void ensureLoadPage() {
        // 获取拼团商品
        String param = "?page_size=" + pageSize + "&page_index=" + pageIndex;
        // For page 2 the query becomes page_size=15&page_index=2 followed by the category
        // parameter.
        param += "&cate=10";
        StringRequest request = new StringRequest("http://api.mall.example/api/Goods/GetNavigateList" + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // 隐藏空页面
                        showSuccessPage();
                        // 刷新
                        if (requestMode == MODE_REFRESH) {
                            // Any response closes the refresh header with code 0. The error
                            // listener uses code 1.
                            refreshLayout.refreshFinish(0);
                        }
                        // 解析JSON
                        if (!TextUtils.isEmpty(response)) {
                            Transaction transaction = ResponseParser.fromJson(response, Transaction.class);
                            // 加载更多
                            if (requestMode == MODE_LOAD_MORE) {
                                // This Handler is created inside a main-thread callback, so
                                // handleMessage also runs on the main thread and can update the
                                // list.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        listView.finishLoading();
                                        // 加载更多数据
                                        List<Product> newProducts = ResponseParser.parseProducts(response);
                                        if (newProducts != null && newProducts.size() != 0) {
                                            productList.addAll(newProducts);
                                            if (newProducts.size() >= pageSize) {
                                                listView.setHasMoreData(true);
                                            } else {
                                                listView.setHasMoreData(false);
                                            }
                                            productAdapter.setProducts(productList);
                                            productAdapter.notifyDataSetChanged();
                                        } else {
                                            // 没有更多返回商品
                                            listView.setMore("没有更多拼团了");
                                            // Rolling back means the next load-more retries the
                                            // same page.
                                            pageIndex = lastPageIndex;
                                        }
                                    }
                                };
                                // 延迟加载
                                handler.sendEmptyMessageDelayed(0, 1500);
                            } else { // 其它
                                // Refresh and the initial load replace the whole list with the
                                // first page's products.
                                productList = ResponseParser.parseProducts(response);
                                if (productList == null || productList.size() == 0) {
                                    // 显示空页面
                                    showEmptyPage();
                                } else {
                                    if (productList.size() >= pageSize) {
                                        listView.setHasMoreData(true);
                                    } else {
                                        // A first page shorter than 15 rows shows the end message
                                        // in the footer.
                                        listView.setMore("没有更多拼团了");
                                    }
                                    AppUtils.logDebug("返回：" + productList.size());
                                    // 显示数据
                                    productAdapter.setProducts(productList);
                                    productAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // An empty response body shows the error page.
                            showErrorPage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Restores the page from before the trigger, then closes whichever loading UI
                // started the request.
                pageIndex = lastPageIndex;
                if (requestMode == MODE_REFRESH) {
                    refreshLayout.refreshFinish(1);
                } else if (requestMode == MODE_LOAD_MORE) {
                    listView.finishLoading();
                } else {
                    showErrorPage();
                }
                // 处理异常
                if (volleyError != null && volleyError.networkResponse != null) {
                    // 请求失败
                    int statusCode = volleyError.networkResponse.statusCode;
                    // A 401 is also passed to TokenManager. Every failure that carries a status
                    // code shows the data-failure toast, while a failure with no response is
                    // reported as no network.
                    if (statusCode == 401) {
                        // 刷新登录Token
                        TokenManager.refreshTokenLogout(context);
                    }
                    AppUtils.toastRes(R.string.data_fail);
                } else {
                    AppUtils.toastRes(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String token = UserSession.getToken();
                // The token is read each time Volley builds the headers.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("没有拼团活动商品~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });
        return view;
    }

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

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 刷新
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
    public void onLoadMore(PullableListView view) {
        // 加载更多
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // 加载更多
        lastPageIndex = pageIndex;
        pageIndex++;
        requestMode = MODE_LOAD_MORE;
        ensureLoadPage();
    }

    /**
     * 参团
     *
     * @param product
     */
    @Override
    public void onGroupBuy(Product product) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // 判断是否登录，未登录跳转到登录界面
        if (TextUtils.isEmpty(UserSession.getUserId())) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // 不能购买用户自己的商品
        int userId = Integer.valueOf(UserSession.getUserId());
        if (userId == product.getUser_id()) {
            AppUtils.toast("不能购买自己的商品~");
            return;
        }
        // 创建订单商品列表
        List<ProductModel> productList = new ArrayList<ProductModel>();
        // Builds a single order line. activityNums takes the product's minimum buy quantity, and
        // supplier_id takes the product's user_id.
        ProductModel productModel = new ProductModel();
        productModel.setGoods_name(product.getGoods_name());
        productModel.setGoods_id(product.getGoods_id());
        productModel.setProduct_id(product.getDefaultProductId());
        productModel.setSaleprice(product.getSaleprice());
        productModel.setCost_price(product.getCost_price());
        productModel.setActivityNums(product.getMinbuy_num());
        productModel.setImg_default(product.getImg_default());
        productModel.setSupplier_id(product.getUser_id());
        productModel.setProduct_sn(product.getGoods_sn());
        productModel.setPcate_id(product.getPcate_id());
        productList.add(productModel);

        Intent intent = new Intent(this, OrderSubmitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 3);
        // The amount is the unit sale price times the minimum quantity. For example, 19.9 × 3
        // gives about 59.7.
        bundle.putDouble("amount", product.getSaleprice() * product.getMinbuy_num());
        bundle.putInt("activity_id", product.getActivityId());
        bundle.putInt("activity_type", 3);
        // The cast holds because productList is an ArrayList of Parcelable ProductModel items.
        // This is the same "products" key that OrderGoodsActivity reads.
        bundle.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) productList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // 跳转到商品详情
            Intent intent = new Intent(context, GoodsInfoActivity.class);
            // The position indexes productList, which is the list passed to the adapter.
            intent.putExtra("goods_name", productList.get(position).getGoods_name());
            intent.putExtra("goods_id", productList.get(position).getGoods_id());
            intent.putExtra("activity_id", productList.get(position).getActivityId());
            startActivity(intent);
        }
    };
}
