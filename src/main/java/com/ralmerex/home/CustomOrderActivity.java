/*
 * Shows the user's custom orders in a paged pull-to-refresh list, filled from a remote list
 * request. The first page is fetched synchronously in createLoader through requestLayoutState,
 * which stores it in customList and sets layoutMode so the base loader picks the success, empty or
 * error view. createSuccessView then binds the list view to that preloaded data. Later pull-down
 * refresh, load-more, broadcast reloads and new-intent reloads all go through requestCustomList.
 * They share pageIndex, lastPageIndex and loadType with it, so its callbacks know which indicator
 * to finish and which page to roll back to. Cancelling an entry posts a cancel request and reloads
 * the list when it succeeds.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralmerex.home.adapter.CustomOrderAdapter;
import com.ralmerex.model.Custom;
import com.ralmerex.model.ResultMessage2;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 我的定制订单
 */
public class CustomOrderActivity extends BaseActivity implements
        CustomOrderAdapter.OnCustomClickListener,
        PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {

    // 下拉刷新和加载更多布局
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * The one-based page sent as page_index. Load-more increments it, refresh and reload reset it
     * to 1, and failures restore it from lastPageIndex.
     */
    private int pageIndex = 1;
    /**
     * This is both the requested page size and the end-of-data threshold. A page of at least 15
     * items keeps load-more enabled, while a shorter page means no more pages.
     */
    private int pageSize = 15;
    // 请求前的页码，请求失败或没有更多数据时恢复
    private int lastPageIndex;
    // 请求类型：下拉刷新、加载更多、重新加载
    private final int refreshType = -1;
    private final int loadMoreType = -2;
    private final int reloadType = -3;
    /**
     * Each trigger sets this just before calling requestCustomList, so that request's callbacks
     * can tell which kind of load they are finishing.
     */
    private int loadType;
    /**
     * requestLayoutState fills this before the list view exists. Refresh and reload replace it,
     * load-more appends to it, and item clicks index into it by position.
     */
    private List<Custom> customList;
    private CustomOrderAdapter adapter;

    @Override
    protected void handleClick(View view) {
        // Runs from createSuccessView, after requestLayoutState has already stored the first page
        // in customList.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        adapter = new CustomOrderAdapter(this);
        listView.setAdapter(adapter);
        // Binds the preloaded first page so the list shows data without a second request.
        adapter.setData(customList);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
        // Enables load-more only when the first page was full: 15 items gives true, while 14 items
        // or a null list gives false.
        if (customList != null && customList.size() >= pageSize) {
            listView.setHasMoreData(true);

        } else {
            listView.setHasMoreData(false);
        }
    }

    /**
     * 查询定制订单列表
     */
    private void requestCustomList() {
        // Asynchronous GET of the current pageIndex with the session token; which UI gets updated
        // depends on loadType.
        FinalHttp ajax = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("page_size", pageSize + "");
        params.put("page_index", pageIndex + "");
        AppUtils.logDebug(">>>" + params.toString());
        ajax.get("http://api.shop.example/api/Customize/List",
                UserSession.getToken(), params, new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        // Only a full reload shows the blocking dialog, because refresh and
                        // load-more have their own header and footer indicators.
                        if (loadType == reloadType) {
                            LoadingDialog.show(CustomOrderActivity.this);
                        }
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object strMsg) {
                        if (loadType == reloadType) {
                            LoadingDialog.dismiss();
                        }
                        if (loadType == refreshType) {
                            refreshLayout.refreshFinish(1);
                        }
                        if (loadType == loadMoreType) {
                            listView.finishLoading();
                        }
                        // A 401 goes to the token helper, and the generic failure handling below
                        // still runs afterwards.
                        if (errorNo == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                        // Rolls back the page so the next load-more asks for the same page again.
                        // For example, a failed request for page 3 leaves pageIndex at 2.
                        pageIndex = lastPageIndex;
                        AppUtils.toastRes(R.string.abnormal_network);
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(final Object t) {
                        if (loadType == reloadType) {
                            LoadingDialog.dismiss();
                        }
                        if (loadType == refreshType) {
                            refreshLayout.refreshFinish(0);
                        }
                        // A null response counts as no data: the load-more footer is finished and
                        // the page is rolled back.
                        if (t == null) {
                            AppUtils.toast("数据不存在！");
                            if (loadType == loadMoreType) {
                                listView.finishLoading();
                            }
                            pageIndex = lastPageIndex;
                        } else {
                            final ResultMessage2 result = ResponseParser
                                    .fromJson(t, ResultMessage2.class);
                            // A result code of 0 is the only case treated as success; any other
                            // code falls through to the rollback branch below.
                            if (result.getCode() == 0) {
                                if (loadType == loadMoreType) {
                                    // Load-more results are handled only after a 1500 ms delay.
                                    // The footer keeps spinning until handleMessage finishes it
                                    // and adds the rows.
                                    Handler mHandler = new Handler() {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            listView.finishLoading();
                                            List<Custom> List = ResponseParser.parseCustoms(result
                                                    .getData().toString());
                                            // An empty page means the end has been reached. The
                                            // page index goes back so it still names the last page
                                            // that actually loaded.
                                            if (List == null || List.size() == 0) {
                                                listView.setHasMoreData(false);
                                                pageIndex = lastPageIndex;
                                                AppUtils.toast("已经加载完全部定制订单");
                                            } else {
                                                customList.addAll(List);
                                                // A full page of 15 keeps load-more on. A short
                                                // page, for example 7 items, turns it off and tells
                                                // the user every order has been loaded.
                                                if (List.size() >= pageSize) {
                                                    listView.setHasMoreData(true);
                                                } else {
                                                    listView.setHasMoreData(false);
                                                    AppUtils.toast("已经加载完全部定制订单");
                                                }
                                                adapter.setData(customList);
                                            }
                                        }
                                    };
                                    mHandler.sendEmptyMessageDelayed(0, 1500);
                                } else {
                                    // Refresh and reload both replace the whole list with page 1.
                                    customList = ResponseParser
                                            .parseCustoms(result.getData().toString());
                                    if (customList == null || customList.size() == 0) {
                                        // An empty result hides the list itself instead of
                                        // switching to the empty page.
                                        refreshLayout.setVisibility(View.GONE);
                                        AppUtils.toast("没有找到符合条件的订单");
                                    } else {
                                        // If the success view is not what is showing,
                                        // loadPage.reload() rebuilds the page through
                                        // createLoader, which runs the synchronous request again.
                                        // Otherwise the existing list is updated in place.
                                        if (layoutMode != 5) {
                                            loadPage.reload();
                                        } else {
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            if (customList.size() >= pageSize) {
                                                listView.setHasMoreData(true);
                                            } else {
                                                listView.setHasMoreData(false);
                                            }
                                            AppUtils.logDebug("返回：" + customList.size());
                                        }
                                    }
                                    adapter.setData(customList);
                                }
                            } else {
                                AppUtils.toast("加载失败！");
                                if (loadType == loadMoreType) {
                                    listView.finishLoading();
                                }
                                // A non-zero result code is handled like a failure: the footer is
                                // finished and the page is rolled back.
                                pageIndex = lastPageIndex;
                            }
                        }
                        super.onSuccess(t);
                    }

                });
    }

    /**
     * 广播接受者
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the custom-order action triggers a reload; any other action is ignored.
            if (action.equals("czy.ACTION_ORDER_CUSTOM")) {
                reloadList();
            }
        }
    };

    /**
     * 注册消息广播
     */
    public void registerOrderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_ORDER_CUSTOM");
        // Registered from initViews and unregistered in onDestroy.
        registerReceiver(orderReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so that case is caught. The field is then nulled so a second pass skips the
        // unregister.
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
     * 重新载入定制列表
     */
    public void reloadList() {
        // Offline, nothing changes: the list, the page and loadType all stay as they were.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (customList != null) {
            customList.clear();
        }
        // Saves the current page so that a failed reload can restore it.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadType = reloadType;
        requestCustomList();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // 加载更多
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // Finishes the footer here because no request will run to finish it.
            listView.finishLoading();
            return;
        }
        lastPageIndex = pageIndex;
        // For example, after the first page loads, pageIndex goes from 1 to 2.
        pageIndex++;
        loadType = loadMoreType;
        requestCustomList();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            // Passes the same finish value that the request's failure path uses.
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadType = refreshType;
        requestCustomList();
    }

    @Override
    protected void initViews() {
        // 注册广播
        registerOrderReceiver();
        titleView.setText("我的定制");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 来到我的定制界面
                Intent intent = new Intent(context, MyCustomActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_order_search);
        // Wires the freshly inflated view before the base class shows it.
        handleClick(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return view;
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        // Offline goes straight to the error state without making a request.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        // 修改界面显示状态
        requestLayoutState();
        // layoutMode 5 maps to the success view and 4 to the empty view; any other value,
        // including the 3 set on request failure, maps to the error view.
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        } else {
            return LoadPageView.LoadState.ERROR;
        }
    }

    /**
     * Runs the same list request as requestCustomList, but through getSync, and only records data
     * and layoutMode without touching any views.
     */
    private void requestLayoutState() {
        FinalHttp ajax = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("page_size", pageSize + "");
        params.put("page_index", pageIndex + "");
        AppUtils.logDebug(">>>" + params.toString());
        ajax.getSync("http://api.shop.example/api/Customize/List",
                UserSession.getToken(), params, new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(int errorNo, Object strMsg) {
                        if (errorNo == 401) {
                            // A 401 here uses the asynchronous token refresh, unlike the list and
                            // cancel requests, which call refreshTokenLogout.
                            TokenManager.refreshTokenAsync(context);
                        }
                        layoutMode = 3;
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(final Object t) {
                        // layoutMode starts at 5 and is lowered to 4 for a null response, a
                        // non-zero code or an empty list.
                        layoutMode = 5;
                        if (t == null) {
                            layoutMode = 4;
                        } else {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            ResultMessage2 result = ResponseParser.fromJson(t, ResultMessage2.class);
                            if (result.getCode() == 0) {
                                AppUtils.logDebug(">>>" + result.getData().toString());
                                customList = ResponseParser.parseCustoms(result.getData().toString());
                            } else {
                                layoutMode = 4;
                            }
                            // For example, code 0 with an empty data array gives layoutMode 4 and
                            // the empty page.
                            if (customList == null || customList.size() <= 0) {
                                layoutMode = 4;
                            }
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the success view is not showing, the whole page is rebuilt through createLoader;
        // otherwise only the list is reloaded.
        if (layoutMode != 5) {
            loadPage.reload();
        } else {
            reloadList();
        }
        super.onNewIntent(intent);
    }

    /**
     * 取消定制
     */
    private void cancelCustom(int customizeId) {
        FinalHttp ajax = new FinalHttp();
        // The customize id goes in the query string, and no form parameters are sent.
        ajax.post("http://api.shop.example/api/Customize/Cancel"
                + "?customize_id=" + customizeId, UserSession.getToken(), null,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        LoadingDialog.show(CustomOrderActivity.this);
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
                    public void onSuccess(Object t) {
                        LoadingDialog.dismiss();
                        if (t == null) {
                            AppUtils.toast("取消定制失败！");
                        } else {
                            ResultMessage2 result = ResponseParser.fromJson(t,
                                    ResultMessage2.class);
                            // Only a code of 0 reloads the list, but the server's message is shown
                            // either way.
                            if (result.getCode() == 0) {
                                reloadList();
                            }
                            AppUtils.toast(result.getMessage() + "");
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    public void onCustomClick(Custom custom) {
        // Offline blocks opening the order details.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("order_id", custom.getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onCancelClick(final Custom custom) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // The cancel request runs only after the user confirms with the positive button.
        new ConfirmDialog(context).builder()
                .setTitle("确定取消该定制？")
                .setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cancelCustom(custom.getCustomize_id());
                    }
                })
                .show();

    }

    /**
     * item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CustomOrderActivity.this, OrderInfoActivity.class);
            // The clicked position is used directly as an index into customList.
            intent.putExtra("order_id", customList.get(position).getOrder_id());
            startActivity(intent);
        }
    };

}
