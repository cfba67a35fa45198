/*
 * Shows the current user's subscriptions as an expandable group and child list, and opens
 * SubscribeEditActivity for the tapped child. createLoader runs loadSubscribes, whose callbacks
 * store the parsed list in subscribes and set layoutMode, and then maps layoutMode to a page
 * state. createSuccessView then builds the adapter from that list. A child tap passes the child's
 * subscribe_id as the "subscribe_id" extra, which SubscribeEditActivity reads with a default of 0.
 * loadAllSubscribes fetches the list from a second endpoint and refreshes the adapter in place.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.set.adapter.SubscribeAdapter;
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
 * 所添加商品的加减价设置
 */
public class PriceSetActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Groups from the last parse, each holding the children whose subscribe_id a tap forwards; the
     * loader callbacks, the adapter and onChildClick all share it.
     */
    private List<Subscribe> subscribes;
    private ExpandableListView expandListView;
    private SubscribeAdapter adapter;

    @Override
    protected void initViews() {
        titleView.setText("加价设置");
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_subscribes);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {

        expandListView = (ExpandableListView) view
                .findViewById(R.id.expanListview);

        expandListView.setGroupIndicator(null);
        // subscribes must already be filled by createLoader here, since the adapter starts with
        // the list as it stands now.
        adapter = new SubscribeAdapter(this, subscribes);
        expandListView.setAdapter(adapter);
        expandListView.setOnChildClickListener(this);
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        // With no network the request is never sent and the page goes straight to the error state.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        // layoutMode is read right after this call, so the page state depends on the callbacks
        // having set it before loadSubscribes returns.
        loadSubscribes();

        // onSuccess keeps 5 only when the list parsed with at least one entry, and sets 4 for a
        // null body or a null or empty list; onFailure sets neither, so the earlier value decides.
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        }
        return LoadPageView.LoadState.ERROR;
    }

    /**
     * Sends the same user_id request to the full-list endpoint through get with a callback; on
     * success it swaps the adapter's groups and redraws, and on failure a 401 triggers
     * refreshTokenLogout before the network-error toast.
     */
    public void loadAllSubscribes() {
        AjaxParams params = new AjaxParams();
        // 创建form表单对象，相当于form表单，并加入数据，后面可以追加其它参数
        params.put("user_id", UserSession.getUserId() + "");
        AppUtils.logDebug(">>>" + params.toString());

        FinalHttp fh = new FinalHttp();

        fh.get("http://api.shop.example/api/Subscribe/GetAllList", UserSession.getToken(), params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(int errorNo, Object err_msg) {
                        AppUtils.logDebug("返回code：" + errorNo);
                        if (errorNo == 401) {
                            TokenManager.refreshTokenLogout(context);
                        }
                        AppUtils.toastRes(R.string.abnormal_network);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            subscribes = ResponseParser.parseSubscribes(t.toString());
                            if (subscribes != null) {
                                // The adapter takes the new list, and notifyDataSetChanged redraws
                                // the expandable list.
                                adapter.setGroups(subscribes);
                                adapter.notifyDataSetChanged();
                                AppUtils.logDebug("返回：" + subscribes.size());
                            }else {
                                layoutMode = 4;
                            }
                        }else {
                            layoutMode = 4;
                        }
                        super.onSuccess(t);
                    }

                });
    }

    private void loadSubscribes() {
        AjaxParams params = new AjaxParams();
        // 创建form表单对象，相当于form表单，并加入数据，后面可以追加其它参数
        params.put("user_id", UserSession.getUserId() + "");
        AppUtils.logDebug(">>>" + params.toString());

        FinalHttp fh = new FinalHttp();

        fh.getSync("http://api.shop.example/api/Subscribe/GetList", UserSession.getToken(), params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(int errorNo, Object err_msg) {
                        AppUtils.logDebug("返回code：" + errorNo);
                        if (errorNo == 401) {
                            // A 401 during loading calls refreshTokenAsync rather than the logout
                            // variant, and no toast is shown.
                            TokenManager.refreshTokenAsync(context);
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Starts at 5 and is lowered to 4 below; e.g. a body that parses to an
                        // empty list ends at 4, which gives the empty view.
                        layoutMode = 5;
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            subscribes = ResponseParser.parseSubscribes(t.toString());
                            if (subscribes != null && subscribes.size() > 0) {
                                AppUtils.logDebug("返回：" + subscribes.size());

                            }else {
                                layoutMode = 4;
                            }
                        }else {
                            layoutMode = 4;
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        AppUtils.logDebug(">>>>sonChildClick：");

        Intent intent = new Intent(this, SubscribeEditActivity.class);
        // groupPosition and childPosition index straight into subscribes, so the list must match
        // what the adapter shows.
        intent.putExtra("subscribe_id", subscribes.get(groupPosition)
                .getChildren().get(childPosition).getSubscribe_id());
        startActivity(intent);
        // Returning true consumes the click.
        return true;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        ((TextView) view.findViewById(R.id.tvEmpty)).setText("暂无商品代理~");
        return view;
    }

}
