/*
 * Shows a paged list of the user's goods from the GetOffs endpoint, filtered by category and
 * optional keyword, and lets each item be deleted, edited, put on shelves or moved to the
 * warehouse. The first page comes from createLoader, which runs fetchOffGoods and then
 * loadCategories through getSync and maps the resulting layoutMode to a load state. Later pages,
 * pull-to-refresh, category picks and edit broadcasts go through loadProducts, whose mode decides
 * which spinner, header or footer is finished. pageIndex, previousPage, cateId, keyword and
 * products are shared by all these paths, and previousPage is set before pageIndex changes so a
 * failed or empty page can roll it back.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmerex.adapter.CategoryChildAdapter;
import com.ralmerex.adapter.CategoryParentAdapter;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.ImageLoader3;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * Acts as its own listener for view clicks, adapter item actions, pull-to-refresh and load-more,
 * so every callback below reads and changes the same paging fields.
 */
public class GoodsOffActivity extends BaseActivity implements View.OnClickListener,
        ProductAdapter.ProductActionListener, PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {

    // 搜索栏容器
    private LinearLayout searchLayout;
    // 分类
    private LinearLayout cateLayout;
    /**
     * Shows the chosen category name; its selected state is turned on when the popup opens in
     * onClick and cleared by the popup's dismiss listener.
     */
    private TextView cateLabel;

    /**
     * Opens GoodsSearchActivity through onClick.
     */
    private Button openSearchButton;

    // 下拉刷新视图
    private PullToRefreshLayout refreshLayout;
    // 列表视图
    private PullableListView listView;
    // 下拉选项框
    private PopupWindow categoryPopup;
    /**
     * Both category adapters are created in initCategoryPopup, so they stay null until the popup
     * is first opened.
     */
    private CategoryParentAdapter parentAdapter;
    private CategoryChildAdapter childAdapter;

    /**
     * Left and right columns of the category popup, found in the double_list layout.
     */
    private ListView parentList;
    private ListView childrenList;

    /**
     * Index into categories of the last tapped parent row; childClickListener reads the children
     * of this entry, and the child list has no data until a parent row has been tapped.
     */
    private int selectedParentIndex;

    // 数据适配器
    private ProductAdapter goodsAdapter;
    /**
     * Created in handleClick and released in onPause, so it is null until the success view has
     * been built.
     */
    private ImageLoader3 pageTimer;

    // 页索引
    private int pageIndex = 1;
    // 前一次的页索引
    private int previousPage;
    // 每页大小
    private int pageSize = 15;
    // 刷新模式
    private final int modeRefresh = -1;
    // 加载更多模式
    private final int modeLoadMore = -2;
    // 当前加载模式
    private int loadMode;
    // 当前商品分类ID
    private int cateId;
    // 商品名称关键字
    private String keyword;
    // 商品列表数据源
    private List<Product> products;
    /**
     * Starts as an empty list so the size check in onClick works before loadCategories has run;
     * parseCategories may later replace it with null, which that check also accepts.
     */
    private List<Category> categories = new ArrayList<Category>();

    /**
     * Reads the tapped view's screen position before switching; only the x value is used, as the
     * horizontal offset of the category dropdown under cateLayout.
     */
    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        switch (v.getId()) {
            case R.id.llGoodsCate:
                // Without categories there is nothing to pick, so the popup is neither built nor
                // shown.
                if (categories == null || categories.size() == 0)
                    return;

                cateLabel.setSelected(true);
                // The popup is built on the first open and then reused on every later open.
                if (categoryPopup == null) {
                    initCategoryPopup();
                }
                categoryPopup.showAsDropDown(cateLayout, location[0], 0);

                break;
            case R.id.btnGoodsSearch:
                startActivity(new Intent(GoodsOffActivity.this, GoodsSearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Wires the success view inflated by createSuccessView: refresh and load-more events come back
     * to this activity, the adapter gets the products fetched by fetchOffGoods, and row taps go to
     * productClickListener.
     */
    @Override
    protected void handleClick(View view) {

        // 获得下拉刷新视图
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        // 获得列表视图
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        // Load-more starts enabled only when the first page came back full, e.g. with pageSize 15
        // a page of 15 products may have more after it while 14 means it is the last page.
        if (products != null && products.size() >= pageSize) {
            listView.setHasMoreData(true);
        } else
            listView.setHasMoreData(false);

        pageTimer = new ImageLoader3();
        goodsAdapter = new ProductAdapter(this);
        listView.setAdapter(goodsAdapter);
        goodsAdapter.setProducts(products);
        listView.setOnItemClickListener(productClickListener);
    }

    // 列表项点击事件监听器
    private AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {

        // Refuses to navigate while offline; otherwise passes the tapped product's name and id to
        // GoodsInfoActivity, using position directly as an index into products.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(GoodsOffActivity.this, GoodsInfoActivity.class);
            intent.putExtra("goods_name", products.get(position).getGoods_name());
            intent.putExtra("goods_id", products.get(position).getGoods_id());
            startActivity(intent);
        }
    };

    // 分类选项框父项数据点击事件
    private AdapterView.OnItemClickListener parentClickListener = new AdapterView.OnItemClickListener() {

        // Highlights the tapped parent by its cate_id and fills the child column with its
        // children, with none marked (0). Only the first row filters at once, clearing cateId to 0
        // and restarting at page 1; any other parent just reveals its children and waits for a
        // child tap.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedParentIndex = position;
            parentAdapter.setData(categories, categories.get(position).getCate_id());
            childAdapter.setData(categories.get(position).getChildren(), 0);
            // The child list is scrolled back to its top only when the new parent has children.
            if (categories.get(position).getChildren() != null && categories.get(position).getChildren().size() > 0)
                childrenList.setSelection(0);

            if (position == 0) {
                cateLabel.setText("全部");
                categoryPopup.dismiss();
                // 设置加载模式，刷新首页
                loadMode = 0;
                cateId = 0;
                pageIndex = 1;
                // previousPage is made equal to pageIndex so a failed request restores page 1
                // instead of an older page number.
                previousPage = pageIndex;
                // 5 is the value fetchOffGoods sets on success, the only case in which
                // createSuccessView has built listView and goodsAdapter for loadProducts to update
                // in place; otherwise the whole page is reloaded through loadPage.
                if (layoutMode != 5)
                    loadPage.reload();
                else
                    loadProducts(loadMode);
            }
        }
    };

    // 分类选项框子项数据点击监听器
    private AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {

        // Marks the tapped child as selected by its cate_id, shows its name on cateLabel, stores
        // its id in cateId and reloads the list from page 1 in mode 0. The child is looked up
        // under selectedParentIndex, which parentClickListener sets.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            childAdapter.setData(categories
                    .get(selectedParentIndex).getChildren(), categories
                    .get(selectedParentIndex).getChildren().get(position).getCate_id());
            if (categoryPopup.isShowing())
                categoryPopup.dismiss();
            // 修改分类的名称
            cateLabel.setText(categories.get(selectedParentIndex)
                    .getChildren().get(position).getCate_name());
            cateId = categories
                    .get(selectedParentIndex).getChildren().get(position).getCate_id();

            // 设置加载模式，刷新首页
            loadMode = 0;
            pageIndex = 1;
            previousPage = pageIndex;
            if (layoutMode != 5)
                loadPage.reload();
            else
                loadProducts(loadMode);
        }
    };

    /**
     * Builds the two-column popup: parentList starts with categories and nothing selected (0),
     * while childrenList gets its adapter but no data until a parent is tapped. Focusable plus
     * outside-touchable lets an outside tap or the back key close it, and the dismiss listener
     * clears the selected state that onClick set on cateLabel.
     */
    private void initCategoryPopup() {

        View content = AppUtils.inflateLayout(R.layout.double_list);
        categoryPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        categoryPopup.setAnimationStyle(R.style.menuAnimBottom);

        parentList = (ListView) content.findViewById(R.id.parentList);
        childrenList = (ListView) content.findViewById(R.id.childrenList);
        parentAdapter = new CategoryParentAdapter(this);
        parentAdapter.setData(categories, 0);
        parentList.setAdapter(parentAdapter);
        parentList.setOnItemClickListener(parentClickListener);
        childAdapter = new CategoryChildAdapter(this);
        childrenList.setOnItemClickListener(childClickListener);
        childrenList.setAdapter(childAdapter);
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        // 透明背景
        ColorDrawable cd = new ColorDrawable(0x000000);
        // PopupWindow handles outside-touch dismissal only when it has a background; 0x000000 has
        // zero alpha, so nothing visible is drawn.
        categoryPopup.setBackgroundDrawable(cd);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cateLabel.setSelected(false);
            }
        });
    }

    /**
     * Asynchronously requests one page for the current pageIndex, pageSize, cateId and optional
     * keyword. mode picks the feedback: 0 shows and hides the loading dialog, skipped while the
     * app is in the background, modeRefresh (-1) finishes the pull header and modeLoadMore (-2)
     * finishes the footer. Callers set pageIndex and previousPage before calling it.
     */
    private void loadProducts(final int mode) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        params.put("page_index", pageIndex + "");
        params.put("page_size", pageSize + "");
        // 获取当前商品分类ID
        params.put("cate_id", cateId + "");
        // goods_name is sent only for a non-empty keyword, so null and empty both mean no name
        // filter.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("goods_name", keyword);
        }

        FinalHttp fh = new FinalHttp();
        fh.get("http://api.shop.example/api/Goods/GetOffs", UserSession.getHeaders(), params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                if (mode == 0 && !AppUtils.isAppInBackground(context))
                    LoadingDialog.show(context);
                super.onStart();
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                // Rolls back to the page before the request, e.g. load-more moved from 2 to 3 and
                // failed, so pageIndex returns to 2 and the next attempt asks for page 3 again.
                pageIndex = previousPage;
                if (mode == 0 && !AppUtils.isAppInBackground(context))
                    LoadingDialog.dismiss();
                // refreshFinish gets 1 here and 0 on success; onRefresh also passes 1 when it
                // stops early offline.
                if (mode == modeRefresh)
                    refreshLayout.refreshFinish(1);
                if (mode == modeLoadMore)
                    listView.finishLoading();
                // A 401 also calls TokenManager.refreshTokenLogout; the network toast below is
                // shown in every failure case.
                if (errorNo == 401) {
                    TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network);
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(final Object t) {
                if (mode == 0 && !AppUtils.isAppInBackground(context))
                    LoadingDialog.dismiss();
                if (mode == modeRefresh)
                    refreshLayout.refreshFinish(0);

                if (t != null) {
                    AppUtils.logDebug("返回结果：" + t.toString());
                    // Load-more results are applied 1500 ms later through a Handler bound to the
                    // current thread's looper, so the footer stays in its loading state until
                    // then.
                    if (mode == modeLoadMore) {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                listView.finishLoading();
                                List<Product> productList = ResponseParser.parseProducts(t
                                        .toString());
                                // A non-empty page is appended to products and pushed to the
                                // adapter; a full page keeps load-more on, e.g. 15 of 15 keeps it
                                // while 7 of 15 turns it off.
                                if (productList != null
                                        && productList.size() != 0) {
                                    products.addAll(productList);
                                    goodsAdapter.setProducts(products);

                                    if (productList.size() >= pageSize)
                                        listView.setHasMoreData(true);
                                    else
                                        listView.setHasMoreData(false);

                                } else {
                                    // An empty page marks the end: load-more is turned off and
                                    // pageIndex goes back, so a later load-more asks for the same
                                    // page number again.
                                    listView.setHasMoreData(false);
                                    // 恢复页索引
                                    pageIndex = previousPage;
                                    AppUtils.toast("已经加载完全部商品");
                                }
                            }
                        }.sendEmptyMessageDelayed(0, 1500);
                    } else {
                        // Refresh, category and edit loads replace products with the new first
                        // page; the adapter is given the new list only when it is non-empty.
                        products = ResponseParser.parseProducts(t.toString());
                        if (products != null && products.size() != 0) {

                            if (products.size() >= pageSize)
                                listView.setHasMoreData(true);
                            else
                                listView.setHasMoreData(false);
                            AppUtils.logDebug("返回：" + products.size());
                            goodsAdapter.setProducts(products);
                        } else {
                            // 4 is the value createLoader reports as EMPTY; it is set before
                            // retryLoad is called.
                            layoutMode = 4;
                            retryLoad();
                            AppUtils.toast("没有相关商品");
                        }
                    }
                } else {
                    AppUtils.toast("没有相关商品");
                }
                super.onSuccess(t);
            }
        });
    }

    // 加载商品列表
    private void fetchOffGoods() {
        // Builds the same request as loadProducts but runs it through getSync with no dialog or
        // toast. Its callbacks only record the outcome in layoutMode, 5 for goods, 4 for an empty
        // or null body and 3 for a failure, which createLoader reads after this call returns.
        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        params.put("page_index", pageIndex + "");
        params.put("page_size", pageSize + "");
        // 获取当前商品分类ID
        params.put("cate_id", cateId + "");
        if (!TextUtils.isEmpty(keyword)) {
            params.put("goods_name", keyword);
        }

        FinalHttp fh = new FinalHttp();
        fh.getSync("http://api.shop.example/api/Goods/GetOffs", UserSession.getHeaders(), params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                // On 401 only TokenManager.refreshTokenAsync is started, not the
                // refreshTokenLogout that loadProducts uses, and this load still counts as failed.
                if (errorNo == 401) {
                    TokenManager.refreshTokenAsync(context);
                }
                layoutMode = 3;
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(final Object t) {
                layoutMode = 5;
                if (t != null) {
                    AppUtils.logDebug("返回结果：" + t.toString());
                    products = ResponseParser.parseProducts(t.toString());
                    if (products == null || products.size() == 0) {
                        layoutMode = 4;
                    }
                } else {
                    layoutMode = 4;
                }
                // Categories are fetched only after a successful goods request, so after a failed
                // first load categories stays empty and onClick will not open the popup.
                loadCategories();
                super.onSuccess(t);
            }
        });
    }

    /**
     * Synchronously fetches the category list with no query parameters and replaces categories
     * with the parsed result; a failure only logs the code, may start a token refresh and leaves
     * the previous list in place.
     */
    private void loadCategories() {
        AjaxParams params = new AjaxParams();
        AppUtils.logDebug(">>>" + params.toString());
        FinalHttp fh = new FinalHttp();
        fh.getSync("http://api.shop.example/api/Category/GetList", UserSession.getHeaders(), null, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                AppUtils.logDebug("返回code：" + errorNo);
                if (errorNo == 401) {
                    TokenManager.refreshTokenAsync(context);
                }
            }

            @Override
            public void onSuccess(final Object t) {
                if (t != null) {
                    AppUtils.logDebug("返回结果：" + t.toString());
                    categories = ResponseParser.parseCategories(t.toString());
                    if (categories != null) {
                        AppUtils.logDebug("返回：" + categories.size());

                    }
                }

                super.onSuccess(t);
            }

        });

    }

    /**
     * Posts a delete for one product with user_id and goods_id in the query string. A "Success"
     * result type removes the product from the local list and refreshes the adapter, and a list
     * left empty sets layoutMode to 4 and calls retryLoad; any other type shows the server's
     * content text.
     */
    private void deleteGoods(final Product product) {

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        params.put("goods_id", product.getGoods_id() + "");
        AppUtils.logDebug(">>>" + params.toString());
        FinalHttp fh = new FinalHttp();
        fh.post("http://api.shop.example/api/Goods/Delete?" + params.toString(), UserSession.getHeaders(),
                null, new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(GoodsOffActivity.this);
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object strMsg) {
                        LoadingDialog.dismiss();
                        if (errorNo == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                        AppUtils.toastRes(R.string.abnormal_network);
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(final Object t) {
                        LoadingDialog.dismiss();
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            ResultMessage msg = ResponseParser.fromJson(t, ResultMessage.class);
                            if (msg.getType().equals("Success")) {
                                AppUtils.toast("已删除该商品");
                                products.remove(product);
                                goodsAdapter.setProducts(products);
                                if (products == null || products.size() == 0) {
                                    layoutMode = 4;
                                    retryLoad();
                                }

                            } else {
                                AppUtils.toast(msg.getContent());
                            }
                        }
                        super.onSuccess(t);
                    }
                });
    }

    /**
     * Registers the edit receiver first, stores -3 under goods_admin_type in UserSession, sets the
     * title, shows the search bar, then routes the category box and the search button to onClick.
     */
    @Override
    protected void initViews() {

        // 注册商品编辑广播监听
        registerEditReceiver();

        UserSession.putInt("goods_admin_type", -3);
        // 设置标题栏文字
        titleView.setText("已售商品");
        // 获取搜索页容器
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchLayout.setVisibility(View.VISIBLE);
        // 获取分类页容器
        cateLayout = (LinearLayout) findViewById(R.id.llGoodsCate);
        cateLabel = (TextView) findViewById(R.id.tvGoodsCate);
        openSearchButton = (Button) findViewById(R.id.btnGoodsSearch);

        // 为分类页容器注册点击事件
        cateLayout.setOnClickListener(this);
        openSearchButton.setOnClickListener(this);
    }

    /**
     * Built only for the success state; handleClick binds its list to the products fetched by
     * fetchOffGoods.
     */
    @Override
    protected View createSuccessView() {

        View contentView = AppUtils.inflateLayout(R.layout.aty_goods_share);
        handleClick(contentView);

        return contentView;
    }

    /**
     * Empty state with its own message text, used when createLoader returns EMPTY.
     */
    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tv = (TextView) emptyView.findViewById(R.id.tvEmpty);
        tv.setText("暂无相关商品~");
        return emptyView;
    }

    /**
     * Offline it returns ERROR without a request. Otherwise it maps layoutMode after the blocking
     * first load: 5 gives SUCCESS, 4 gives EMPTY, and anything else, such as the 3 set on failure,
     * gives ERROR.
     */
    @Override
    protected LoadPageView.LoadState createLoader() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        } else {
            // The state checks below read layoutMode right after this returns, so they depend on
            // the getSync callbacks having run by then.
            fetchOffGoods();
            if (layoutMode == 5)
                return LoadPageView.LoadState.SUCCESS;
            else if (layoutMode == 4)
                return LoadPageView.LoadState.EMPTY;
            else
                return LoadPageView.LoadState.ERROR;
        }
    }

    /**
     * Posts the new state of one product as ctype. On a "Success" result the product leaves this
     * list whatever cstate was, with 0 toasting that it went to the warehouse and any other value
     * that it went on the shelves; an emptied list switches to the empty state as in deleteGoods.
     */
    private void updateGoodsState(final Product product, int cstate) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("goods_id", product.getGoods_id() + "");
        params.put("ctype", cstate + "");
        AppUtils.logDebug(">>>" + params.toString());
        FinalHttp fh = new FinalHttp();
        fh.post("http://api.shop.example/api/Goods/UpdateCstate?" + params.toString(), UserSession.getHeaders(),
                null, new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        LoadingDialog.show(GoodsOffActivity.this);
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object strMsg) {
                        LoadingDialog.dismiss();
                        if (errorNo == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                        AppUtils.toastRes(R.string.abnormal_network);
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(final Object t) {
                        LoadingDialog.dismiss();
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            ResultMessage msg = ResponseParser.fromJson(t, ResultMessage.class);
                            if (msg.getType().equals("Success")) {
                                if (cstate == 0)
                                    AppUtils.toast("商品已放入仓库");
                                else
                                    AppUtils.toast("商品已上架");
                                products.remove(product);
                                goodsAdapter.setProducts(products);
                                if (products == null || products.size() == 0) {
                                    layoutMode = 4;
                                    retryLoad();
                                }
                            } else {
                                AppUtils.toast(msg.getContent());
                            }
                        }
                        super.onSuccess(t);
                    }
                });
    }

    // 删除事件
    @Override
    public void onDelete(Product product) {
        // Reserved products are refused here before any request is sent.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法删除");
            return;
        }
        // 删除商品
        deleteGoods(product);
    }

    // 编辑事件
    @Override
    public void onEdit(Product product) {
        // Same reserved-state guard as onDelete, applied before opening the editor.
        if (product.isIs_reserved()) {
            AppUtils.toast("商品处在待定状态下，无法编辑");
            return;
        }
        // The editor receives only goods_id; editReceiver reloads page 1 when a broadcast with
        // action czy.ACTION_GOODS_EDIT arrives.
        Intent intent = new Intent(GoodsOffActivity.this,
                EditGoodsActivity.class);
        intent.putExtra("goods_id", product.getGoods_id());
        startActivity(intent);
    }

    // 商品上架
    @Override
    public void onShelves(Product product) {
        // 1 is the ctype for shelving and 0 for the warehouse, matching the toasts chosen in
        // updateGoodsState.
        updateGoodsState(product, 1);
    }

    // 商品放入仓库
    @Override
    public void onWarehouse(Product product) {
        updateGoodsState(product, 0);
    }

    // 加载更多
    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // Offline, the footer is finished at once so it does not stay in its loading state.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // 加载结束
            listView.finishLoading();
            return;
        }
        // 设置加载模式到“加载更多”
        loadMode = modeLoadMore;
        // The current page is saved before advancing, e.g. 2 then 3, so onFailure or an empty
        // result can restore 2.
        previousPage = pageIndex;
        pageIndex += 1;
        // 开始加载更多数据
        loadProducts(loadMode);
    }

    // 刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Offline, the header is finished with 1, the same value loadProducts uses on failure.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // 刷新失败
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // The current page is saved so a failed refresh returns to it rather than staying on page
        // 1.
        previousPage = pageIndex;
        // 设置加载模式到“刷新”
        pageIndex = 1;
        loadMode = modeRefresh;
        // 开始加载刷新数据
        loadProducts(loadMode);
    }

    /**
     * Unregisters once and then nulls the field; the IllegalArgumentException thrown for a
     * receiver that is not registered is caught and printed so teardown continues.
     */
    @Override
    public void onDestroy() {

        // 注销商品编辑广播监听
        if (editReceiver != null) {
            try {
                unregisterReceiver(editReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            editReceiver = null;
        }
        super.onDestroy();
    }

    // 注册商品编辑广播监听
    public void registerEditReceiver() {
        // Listens only for the czy.ACTION_GOODS_EDIT action; onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_GOODS_EDIT");
        registerReceiver(editReceiver, intentFilter);
    }

    // 商品编辑广播接收器
    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 in mode 0, so the loading dialog shows, while cateId and keyword keep
            // their current values.
            if (intent.getAction().equals("czy.ACTION_GOODS_EDIT")) {
                // 刷新数据
                loadMode = 0;
                pageIndex = 1;
                previousPage = pageIndex;
                loadProducts(loadMode);
            }
        }
    };

    @Override
    public void onPause() {
        // pageTimer exists only after handleClick has run, so it can still be null here.
        if (pageTimer != null)
            pageTimer.release();
        super.onPause();
    }
}
