/*
 * Shows a paged, pull-to-refresh product list that can be filtered by a two-level category popup,
 * with edit and delete actions on each product. The first load goes through createLoader, which
 * calls fetchGoodsPage and then fetchCategories, and maps the layoutMode they set to a load state.
 * Later loads go through loadGoods with a request type of 0 (normal), -1 (refresh) or -2 (load
 * more). Category clicks, the edit broadcast, refresh and load-more all set pageIndex,
 * previousPage and requestType before loading. On failure, and on an empty load-more page,
 * pageIndex is set back to previousPage.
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
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader3;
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
 * 园区商品
 */
public class GoodsAffiliateActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.ProductActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private LinearLayout searchBar; // 搜索框
    private LinearLayout categoryButton;
    private PopupWindow categoryPopup; // 分类弹窗
    private TextView categoryLabel; // 商品分类标签
    private Button categorySearchButton,openSearchButton; // 分类搜索按钮，进入搜索按钮
    private ListView parentListView; // 一级分类列表
    private ListView childListView; // 二级分类列表

    private CategoryParentAdapter parentCategoryAdapter; // 一级分类适配器
    private CategoryChildAdapter childCategoryAdapter; // 二级分类适配器

    /**
     * Pages start at 1. Category changes, the edit broadcast and refresh all reset to 1, and
     * load-more adds 1.
     */
    private int pageIndex = 1; // 请求分页页码
    /**
     * Also serves as the "more data" threshold: a page with at least 15 items turns load-more on,
     * and a shorter page turns it off.
     */
    private int pageSize = 15; // 分页数据长度（每页展示数量）
    private int previousPage; // 请求前的页码，请求失败时用于恢复页码
    private int requestType; // 请求类型：下拉刷新（-1）、加载更多（-2）、普通加载（0）
    /**
     * 0 is used when the "全部" parent row is chosen, and it is sent as cate_id "0".
     */
    private int categoryId; // 商品分类ID

    private final int refreshType = -1; // 下拉刷新
    private final int loadMoreType = -2; // 加载更多

    private List<Product> goodsList; // 商品列表
    private ProductAdapter goodsAdapter; // 商品列表适配器
    /**
     * Starts empty and is replaced by the parsed response in fetchCategories, which may be null.
     * onClick checks for both null and empty.
     */
    private List<Category> categories = new ArrayList<> (); // 商品分类列表

    private PullToRefreshLayout refreshLayout; // 下拉刷新布局
    private PullableListView goodsListView; // 下拉刷新列表

    private String goodsNameKeyword; // 商品名称关键词
    private ImageLoader3 resourceReleaser; // 下载图片安全释放工具

    /**
     * Index of the parent row last clicked (0 until then). The child click listener reads its
     * children from this row, so it must match what the child list shows.
     */
    private int selectedParentIndex;

    @Override
    public void onClick(View view) { // 处理常规点击事件
        // Only the x coordinate is used, as the horizontal offset when the popup drops down under
        // the category button.
        int[] xyLocation = new int[2]; // 创建一个长度为2的数组
        view.getLocationOnScreen(xyLocation); // 获取该控件在"屏幕"中的x坐标（screenX）与y坐标

        int id;
        switch ((id = view.getId())) {
            case R.id.llGoodsCate: // 点击分类筛选按钮
                // With no categories (fetch failed, was never run, or returned none), the popup
                // never opens.
                if(categories == null || categories.size() == 0) return;
                categoryLabel.setSelected(true);
                // The popup, both category adapters and childListView are created on the first
                // click only. The category click listeners depend on them existing.
                if(categoryPopup == null) createCategoryPopup();
                categoryPopup.showAsDropDown (categoryButton, xyLocation[0], 0);
                break;
            case R.id.btnGoodsSousuo: // 点击分类搜索按钮
                break;
            case R.id.btnGoodsSearch: // 点击搜索按钮
                startActivity(new Intent(this, GoodsSearchActivity.class));
                break;
        }
    }

    @Override
    public void onWarehouse(Product product) { // 入库

    }

    @Override
    public void onShelves(Product product) { // 上架

    }

    @Override
    public void onDelete(Product product) { // 删除

        // A reserved product is refused with a toast. Otherwise a delete request is posted.
        if(product.isIs_reserved()) AppUtils.toast ("商品处在待定状态下，无法删除");
        else deleteGoods(product);
    }

    @Override
    public void onEdit(Product product) { // 编辑

        if(product.isIs_reserved()) {
            AppUtils.toast ("商品处在待定状态下，无法编辑");
        } else { // 正常情况，可以编辑
            // Only goods_id is passed. The list here is reloaded only if a "czy.ACTION_GOODS_EDIT"
            // broadcast is later received.
            Intent intent = new Intent(this, EditGoodsActivity.class);
            intent.putExtra("goods_id", product.getGoods_id());
            startActivity(intent);
        }
    }

    //****************************
    //****** 基础处理逻辑 ******
    //****************************

    @Override
    protected void handleClick (View container) { //处理视图及数据

        /**
         * ❶ 查找下拉刷新视图
         */
        refreshLayout = (PullToRefreshLayout)container.findViewById(R.id.refresh_view);
        // handleClick runs each time createSuccessView builds the success view, so the listeners
        // and adapter are rebound to the new views.
        refreshLayout.setOnRefreshListener(this);
        /**
         * ❷ 查找商品列表
         */
        goodsListView = (PullableListView) container.findViewById(R.id.content_view);
        goodsListView.setOnLoadListener(this); // 加载更多的事件回调
        // goodsList was filled by fetchGoodsPage. With 15 items, load-more is on; with 9, it is
        // off.
        if(goodsList != null && goodsList.size() >= pageSize) {
            goodsListView.setHasMoreData(true);
        } else {
            goodsListView.setHasMoreData(false);
        }

        /**
         * ❸ 创建图片加载器，并初始化商品列表适配器
         */
        resourceReleaser = new ImageLoader3();
        goodsAdapter = new ProductAdapter(this); // 商品列表适配器（支持编辑和删除）
        goodsListView.setAdapter(goodsAdapter); // 在商品列表组件加载适配器goodsAdapter
        // The adapter gets the goodsList reference itself, and every later change to goodsList is
        // followed by another setProducts call.
        goodsAdapter.setProducts(goodsList); // 给适配器设置商品数据

        goodsListView.setOnItemClickListener(goodsItemClickListener); // 商品列表的点击事件
    }

    /**
     * "商品列表"的点击监听器
     */
    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() { // 进入"商品详情"页面
        @Override // parent是发生点击事件的listView对象，view是点击的item对象
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The details page is not opened while offline.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }

            Intent intent = new Intent(GoodsAffiliateActivity.this, GoodsInfoActivity.class); // 商品信息
            // Assumes list rows match goodsList indexes one to one.
            intent.putExtra("goods_name",goodsList.get(position).getGoods_name());
            intent.putExtra("goods_id",goodsList.get(position).getGoods_id());
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener parentCategoryClickListener = new AdapterView.OnItemClickListener() { // 点击一级分类事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored so the child click listener knows which parent's children are showing.
            selectedParentIndex = position;
            // 刷新视图
            parentCategoryAdapter.setData(categories, categories.get(position).getCate_id());
            childCategoryAdapter.setData(categories.get(position).getChildren(), 0);
            // 选中一列滚动到顶端
            if(categories.get(position).getChildren() != null && categories.get(position).getChildren().size() > 0) {
                childListView.setSelection(0);
            }
            // Only row 0 starts a load. Other parent rows just change the child list, and
            // filtering waits for a child click.
            if(position == 0) { // 当前点击的是"全部"
                categoryLabel.setText("全部");
                categoryPopup.dismiss();
                requestType = 0;
                categoryId = 0;
                pageIndex = 1;
                previousPage = pageIndex;
                // Outside mode 5 the success view may not be showing, so the page is reloaded
                // through loadPage. In mode 5, loadGoods updates the existing list in place.
                if(layoutMode != 5) {
                    loadPage.reload(); // 刷新加载页面
                } else {
                    loadGoods(requestType);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener childCategoryClickListener = new AdapterView.OnItemClickListener() { // 点击二级分类事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 刷新视图
            childCategoryAdapter.setData(categories.get(selectedParentIndex).getChildren(), categories.get(selectedParentIndex).getChildren().get(position).getCate_id());
            if(categoryPopup.isShowing()) categoryPopup.dismiss();
            categoryLabel.setText(categories.get(selectedParentIndex).getChildren().get(position).getCate_name());
            // 提交分类
            categoryId = categories.get(selectedParentIndex).getChildren().get(position).getCate_id(); // 二级分类ID
            requestType = 0;
            pageIndex = 1;
            // previousPage is set to 1 as well, so a failed load leaves pageIndex at 1, not at an
            // older page.
            previousPage = pageIndex;
            if(layoutMode != 5) {
                loadPage.reload(); // 刷新加载页面
            } else {
                loadGoods(requestType);
            }
        }
    };

    /**
     * 监听"修改商品信息"广播
     */
    private BroadcastReceiver goodsEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action. The check compares the action string against
            // it.
            if(intent.getAction().equals("czy.ACTION_GOODS_EDIT")) {
                requestType = 0;
                pageIndex = 1;
                previousPage = pageIndex;
                // Reloads page 1 with type 0 (loading dialog) whatever layoutMode is.
                loadGoods(requestType);
            }
        }
    };

    /**
     * 创建分类筛选弹窗
     */
    private void createCategoryPopup() {
        View popupView = AppUtils.inflateLayout(R.layout.double_list); // 双列表布局
        // The popup fills the screen and holds the two lists side by side.
        categoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        categoryPopup.setAnimationStyle(R.style.menuAnimBottom);
        parentListView = (ListView) popupView.findViewById(R.id.parentList);
        childListView = (ListView) popupView.findViewById(R.id.childrenList);
        // 创建一级分类的适配器
        parentCategoryAdapter = new CategoryParentAdapter(this);
        parentCategoryAdapter.setData(categories, 0); // 默认选中"全部"
        parentListView.setAdapter(parentCategoryAdapter);
        parentListView.setOnItemClickListener(parentCategoryClickListener); // 给一级分类设置点击事件
        // 创建二级分类的适配器
        childCategoryAdapter = new CategoryChildAdapter(this);
        childListView.setOnItemClickListener(childCategoryClickListener); // 给二级分类设置点击事件
        childListView.setAdapter(childCategoryAdapter);

        // Focus, outside-touch and a background drawable together let touches outside close the
        // popup. The transparent color keeps the background invisible.
        categoryPopup.setFocusable(true); // 获取焦点
        categoryPopup.setOutsideTouchable(true); // 点击外部关闭
        ColorDrawable bgDrawable = new ColorDrawable(0x00000000);
        categoryPopup.setBackgroundDrawable(bgDrawable);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() { // 关闭回调
            @Override
            public void onDismiss() {
                // Undoes the setSelected(true) from onClick, however the popup was closed.
                categoryLabel.setSelected(false);
            }
        });
    }

    /**
     * 根据条件加载商品数据
     * @param type 加载类型（0普通加载、-1下拉刷新、-2加载更多）
     */
    private void loadGoods(final int type) {

        // onRefresh and onLoadMore run their own network checks and end their indicators. Here an
        // offline state just returns before any request is made.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);// 网络不可用提示.
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        // Uses pageIndex as the caller left it: 1 for normal and refresh loads, the next page for
        // load-more.
        params.put("page_index", "" + pageIndex);
        params.put("page_size", "" + pageSize);
        params.put("cate_id", "" + categoryId);
        // goods_name is sent only when the keyword is non-empty.
        if(!TextUtils.isEmpty(goodsNameKeyword)) {
            params.put("goods_name", goodsNameKeyword);
        }
        FinalHttp fh = new FinalHttp();
        fh.get("http://api.shop.example/api/Goods/GetAffiliates", UserSession.getHeaders(), params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() { // 请求开始
                // The loading dialog is tied to type 0 only. Refresh and load-more end through
                // refreshFinish and finishLoading instead.
                if(type == 0 && !AppUtils.isAppInBackground(context)) LoadingDialog.show(context);
                super.onStart();
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) { // 请求失败
                // Example: load-more from page 2 had set pageIndex to 3, and failure puts it back
                // to 2. After a failed refresh, pageIndex returns to the page reached before the
                // refresh.
                pageIndex = previousPage; // 恢复页码
                if(type == 0 && !AppUtils.isAppInBackground(context)) LoadingDialog.dismiss();
                // refreshFinish(1) ends the pull with a failure and refreshFinish(0) with a
                // success, the same codes onRefresh uses.
                if(type == refreshType) refreshLayout.refreshFinish(1); // 请求结束：刷新失败
                if(type == loadMoreType) goodsListView.finishLoading();
                // Only 401 has a case, which logs out through TokenManager. The network toast
                // below still shows for every failure.
                switch (errorNo) {
                    case 401: TokenManager.refreshTokenLogout(context);
                }
                AppUtils.toastRes(R.string.abnormal_network); // 异常：网络失败.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object response) { // 请求成功
                if(type == 0 && !AppUtils.isAppInBackground(context)) LoadingDialog.dismiss();
                // The refresh indicator ends as a success before the body is parsed, even if the
                // list turns out empty.
                if(type == refreshType) refreshLayout.refreshFinish(0); // 请求结束：刷新成功
                if (response != null) {
                    AppUtils.logDebug("返回结果：" + response.toString());//response原始数据
                    if(type == loadMoreType) { // 执行加载更多逻辑
                        // The load-more result is applied 1500 ms later, and finishLoading is
                        // called only at that point.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                goodsListView.finishLoading();
                                List<Product> moreGoods = ResponseParser.parseProducts(response.toString());
                                // An empty or unparsable page ends load-more and restores
                                // pageIndex. Example: the request for page 3 came back empty, so
                                // pageIndex goes back to 2.
                                if(moreGoods == null || moreGoods.size() == 0) {
                                    AppUtils.toast("已经加载完全部商品");
                                    goodsListView.setHasMoreData(false);
                                    pageIndex = previousPage;
                                } else {
                                    // New items are appended, and the adapter is handed the grown
                                    // list again.
                                    goodsList.addAll(moreGoods);
                                    goodsAdapter.setProducts(goodsList);
                                    // 判断返回的数据长度是否大于该页最大容量
                                    if(moreGoods.size() >= pageSize) {
                                        goodsListView.setHasMoreData(true);
                                    } else {
                                        goodsListView.setHasMoreData(false);
                                    }
                                }
                            }
                        }.sendEmptyMessageDelayed(0, 1500);
                    } else { // 刷新或普通加载：替换商品列表
                        // goodsList is replaced by a new parsed list, or null, and the old items
                        // are dropped.
                        goodsList = ResponseParser.parseProducts(response.toString());
                        if(goodsList == null || goodsList.size() == 0) {
                            // Mode 4 is the empty mode; createLoader maps it to
                            // LoadState.EMPTY.
                            layoutMode = 4;
                            retryLoad();
                            AppUtils.toast("没有相关商品"); // 如果搜索结果为空，应当弹窗提示用户
                        } else {
                            // Same 15-item threshold as the initial view uses.
                            if(goodsList.size() >= pageSize) {
                                goodsListView.setHasMoreData(true);
                            } else {
                                goodsListView.setHasMoreData(false);
                            }
                            AppUtils.logDebug("返回：" + goodsList.size());
                            goodsAdapter.setProducts(goodsList);
                        }
                    }
                } else {
                    // A null response only shows a toast; the list is left as it was.
                    AppUtils.toast("没有相关商品"); // 如果页面为空，应当弹窗提示用户
                }
                super.onSuccess(response);
            }
        });
    }

    /**
     * 页面初始化，请求数据，决定布局模式
     */
    private void fetchGoodsPage() {
        // Same query as loadGoods. Here the results decide layoutMode instead of updating an
        // adapter.
        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        params.put("page_index", "" + pageIndex);
        params.put("page_size", "" + pageSize);
        params.put("cate_id", "" + categoryId);
        if(!TextUtils.isEmpty(goodsNameKeyword)) {
            params.put("goods_name", goodsNameKeyword);
        }
        FinalHttp fh = new FinalHttp();
        // createLoader reads layoutMode as soon as this method returns, so it relies on getSync
        // having run these callbacks by then.
        fh.getSync("http://api.shop.example/api/Goods/GetAffiliates", UserSession.getHeaders(), params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                // A 401 here refreshes the token asynchronously instead of logging out. Mode 3
                // makes createLoader return ERROR.
                if(errorNo == 401) TokenManager.refreshTokenAsync(context);
                layoutMode = 3; // 异常：网络失败.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object response) {
                // Mode 5 is set first and then lowered to 4 for a null body or an empty list.
                layoutMode = 5;
                if (response != null) {
                    AppUtils.logDebug("返回结果：" + response.toString());//response原始数据
                    goodsList = ResponseParser.parseProducts(response.toString());
                    if(goodsList == null || goodsList.size() == 0) {
                        layoutMode = 4;
                    }
                } else {
                    layoutMode = 4;
                }
                // Categories are requested only after the goods request succeeds. After a failure
                // the category list stays as it was, and the button stays inert while that list is
                // empty.
                fetchCategories(); // 请求分类
                super.onSuccess(response);
            }
        });
    }

    /**
     * 请求分类详情
     */
    private void fetchCategories() {
        // These params are only logged; the request itself passes null.
        AjaxParams params = new AjaxParams();
        AppUtils.logDebug(">>>"+params.toString());
        FinalHttp fh = new FinalHttp();
        fh.getSync("http://api.shop.example/api/Category/GetList", UserSession.getHeaders(), null, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(int errorNo, Object strMsg) {
                AppUtils.logDebug("返回code：" + errorNo);
                switch (errorNo) {
                    case 401: TokenManager.refreshTokenAsync(context);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    AppUtils.logDebug("返回结果：" + response.toString());//response原始数据
                    // May set categories to null, which onClick treats like an empty list.
                    categories = ResponseParser.parseCategories(response.toString());
                    if(categories != null) {
                        AppUtils.logDebug("返回：" + categories.size());
                    }
                }
                super.onSuccess(response);
            }
        });
    }

    /**
     * 删除商品
     * @param product 待删除的商品
     */
    private void deleteGoods(final Product product) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);// 网络不可用提示.
            return;
        }

        AjaxParams params = new AjaxParams();
        params.put("user_id", UserSession.getUserId());
        params.put("goods_id", "" + product.getGoods_id());
        AppUtils.logDebug(">>>"+params.toString());
        FinalHttp fh = new FinalHttp();
        // user_id and goods_id go in the URL query string built from the params, and the request
        // body is null.
        fh.post("http://api.shop.example/api/Goods/Delete?" + params.toString(), UserSession.getHeaders(), null,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        LoadingDialog.show(GoodsAffiliateActivity.this);
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object strMsg) {
                        LoadingDialog.dismiss();
                        switch (errorNo) {
                            case 401: TokenManager.refreshTokenLogout(context);
                        }
                        AppUtils.toastRes(R.string.abnormal_network);// 异常：网络失败.
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        LoadingDialog.dismiss();
                        if (response != null) {
                            AppUtils.logDebug("返回结果：" + response.toString());//response原始数据
                            ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
                            // Only a type of "Success" removes the item locally. Any other type
                            // shows the server's content text.
                            if(resultMessage.getType().equals("Success")) {
                                AppUtils.toast("已删除该商品");
                                // Removes the same product object the adapter reported. Emptying
                                // the list switches to empty mode.
                                goodsList.remove(product);
                                goodsAdapter.setProducts(goodsList);
                                if(goodsList == null || goodsList.size() == 0) {
                                    layoutMode = 4;
                                    retryLoad();
                                }
                            } else {
                                AppUtils.toast(resultMessage.getContent());
                            }
                        }
                        super.onSuccess(response);
                    }
                });
    }

    //****************************
    //****** 生命周期 ******
    //****************************

    /**
     * 注册广播接收器
     */
    public void registerEditReceiver() {
        // Called from initViews. onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_GOODS_EDIT");
        registerReceiver(goodsEditReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so it is caught. The field is then nulled, so a later call skips the unregister.
        if (goodsEditReceiver != null) {
            try {
                unregisterReceiver(goodsEditReceiver);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            goodsEditReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Releases the current image loader when leaving the screen. It exists only once a success
        // view has been built.
        if(resourceReleaser != null) resourceReleaser.release();
        super.onPause();
    }

    @Override
    protected void initViews() {
        registerEditReceiver();
        UserSession.putInt("goods_admin_type",-4);
        titleView.setText("园区商品");
        searchBar = (LinearLayout) findViewById(R.id.llSearch);
        searchBar.setVisibility(View.VISIBLE);
        categoryButton = (LinearLayout) findViewById(R.id.llGoodsCate);
        categoryLabel = (TextView) findViewById(R.id.tvGoodsCate);
        categorySearchButton = (Button) findViewById(R.id.btnGoodsSousuo);
        openSearchButton = (Button) findViewById(R.id.btnGoodsSearch);
        // All three buttons share onClick, which tells them apart by view id.
        categoryButton.setOnClickListener(this);
        categorySearchButton.setOnClickListener(this);
        openSearchButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        // The success view is built only after createLoader reports SUCCESS, so goodsList already
        // holds the first page.
        View loadView = AppUtils.inflateLayout(R.layout.aty_goods_share);
        handleClick(loadView);
        return loadView;
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView contentText = (TextView) emptyView.findViewById(R.id.tvEmpty);
        contentText.setText("暂无相关商品~");
        return emptyView;
    }

    @Override
    protected LoadPageView.LoadState createLoader() {

        // Offline, no request is made and the error state is shown.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);// 网络不可用提示.
            return LoadPageView.LoadState.ERROR;
        }
        fetchGoodsPage();
        // 5 maps to SUCCESS and 4 to EMPTY. 3 (failure) and any other value fall through to ERROR.
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;

        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;

        } else {
            return LoadPageView.LoadState.ERROR;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) { // 下拉刷新重置第一页
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);// 网络不可用提示.
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        // previousPage keeps the page already reached. Example: at page 3, a refresh asks for page
        // 1, and if it fails pageIndex goes back to 3.
        previousPage = pageIndex;
        pageIndex = 1;
        requestType = refreshType;
        loadGoods(requestType);
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) { // 滚动列表加载更多

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);// 网络不可用提示.
            goodsListView.finishLoading();
            return;
        }

        // Example: pageIndex 2 becomes previousPage 2, and page 3 is requested.
        requestType = loadMoreType;
        previousPage = pageIndex;
        pageIndex ++; // 请求下一页
        loadGoods(requestType);
    }
}
