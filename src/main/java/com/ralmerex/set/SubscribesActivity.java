/*
 * Lists categories with their subscription entries and lets the user subscribe to a child or
 * cancel an existing subscription. createLoader fetches the full list with getSync, whose
 * callbacks fill subscribes and layoutMode before the page state is chosen, and createSuccessView
 * hands that list to SubscribeAdapter2. A child with subscribe_id 0 opens the markup dialog, whose
 * confirm calls addSubscribe. Any other child asks for confirmation and then calls
 * deleteSubscribe. After a successful add or delete, loadAllSubscribes reloads the same endpoint
 * asynchronously and swaps the adapter's groups.
 */
package com.ralmerex.set;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.set.adapter.SubscribeAdapter2;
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
 * 商品代理列表，可添加代理或取消代理
 */
public class SubscribesActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, SubscribeAdapter2.SubscribeAdapterListener {

    /**
     * Groups of the current list; onChildClick reads it by index, and both loaders replace it.
     */
    private List<Subscribe> subscribes;
    private ExpandableListView expandListView;
    /**
     * Built with this activity, which also implements SubscribeAdapterListener through
     * deleteSubscribe and onAddPrice.
     */
    private SubscribeAdapter2 adapter;

    @Override
    protected void initViews() {
        titleView.setText("商品代理");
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
        // subscribes must be set by createLoader before this, as the adapter starts with the list
        // as it is now.
        adapter = new SubscribeAdapter2(this, subscribes);
        expandListView.setAdapter(adapter);
        expandListView.setOnChildClickListener(this);
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        // layoutMode is read right after this call, so the page state relies on the callbacks
        // having run before loadSubscribes returns.
        loadSubscribes();

        // A parsed list, even an empty one, gives SUCCESS, and only a null body or a null parse
        // gives EMPTY; a failed request sets neither, so the earlier value decides.
        if (layoutMode == 5) {
            return LoadPageView.LoadState.SUCCESS;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        }
        return LoadPageView.LoadState.ERROR;
    }

    /**
     * Refresh used after add and delete: the same user_id request as loadSubscribes, but
     * asynchronous, and it updates the adapter in place.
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
                            // Parsed into a local first, so a null result keeps the list already
                            // on screen.
                            List<Subscribe> list = ResponseParser.parseSubscribes(t.toString());
                            if (list != null) {
                                subscribes = list;
                                adapter.setGroups(subscribes);
                                adapter.notifyDataSetChanged();
                                AppUtils.logDebug("返回：" + subscribes.size());
                            } else {
                                // The user gets a toast, and the visible list stays as it was.
                                layoutMode = 4;
                                AppUtils.toast("数据不存在！");
                            }
                        } else {
                            layoutMode = 4;
                            AppUtils.toast("数据不存在！");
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

        // Same endpoint as loadAllSubscribes, but the blocking call lets createLoader read the
        // outcome right after it returns.
        fh.getSync("http://api.shop.example/api/Subscribe/GetAllList", UserSession.getToken(), params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(int errorNo, Object err_msg) {
                        AppUtils.logDebug("返回code：" + errorNo);
                        if (errorNo == 401) {
                            // A 401 here starts an asynchronous token refresh with no toast,
                            // unlike the logout variant the add and delete requests use.
                            TokenManager.refreshTokenAsync(context);
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Starts at 5 and drops to 4 for a null body or a null parse; an empty
                        // list keeps 5.
                        layoutMode = 5;
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            subscribes = ResponseParser.parseSubscribes(t.toString());
                            if (subscribes != null) {
                                AppUtils.logDebug("返回：" + subscribes.size());

                            } else {
                                layoutMode = 4;
                            }
                        } else {
                            layoutMode = 4;
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    public void deleteSubscribe(final int subscribeId) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        FinalHttp fh = new FinalHttp();
        // The id travels in the query string, and the form params are null.
        fh.post("http://api.shop.example/api/Subscribe/Delete" + "?subscribe_id=" + subscribeId,
                UserSession.getToken(), null,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        AppUtils.logDebug(">>>开始");
                        super.onStart();
                    }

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
                            ResultMessage result = ResponseParser.fromJson(t, ResultMessage.class);
                            // There are three outcomes: a null parse gives the network-error
                            // toast, type "Success" reloads and confirms, and anything else shows
                            // the server's content text, or "null" when it has none.
                            if (result == null) {
                                AppUtils.toastRes(R.string.abnormal_network);
                            } else if ("Success".equals(result.getType())) {
                                // loadAllSubscribes runs asynchronously, so this toast appears
                                // before the refreshed list does.
                                loadAllSubscribes();
                                AppUtils.toast("代理已取消");
                            } else {
                                AppUtils.toast(result.getContent() + "");
                            }
                        } else {
                            AppUtils.toastRes(R.string.abnormal_network);
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    public void onAddPrice(int cateId) {
        showAddPriceDialog(cateId);
    }

    private void addSubscribe(int cateId, float addPrice) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        AjaxParams params = new AjaxParams();
        // 创建form表单对象，相当于form表单，并加入数据，后面可以追加其它参数
        params.put("user_id", UserSession.getUserId() + "");
        params.put("cate_id", cateId + "");
        // New subscriptions always use mode 0, which SubscribeEditActivity shows as "%".
        params.put("addprice_mode", "0");
        // The float is sent in Java's string form; e.g. 5f becomes "5.0".
        params.put("addprice", addPrice + "");
        Log.e("dev", ">>>" + params.toString());

        FinalHttp fh = new FinalHttp();

        fh.post("http://api.shop.example/api/Subscribe/Add", UserSession.getToken(), params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                AppUtils.logDebug(">>>开始");
                super.onStart();
            }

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
                    ResultMessage result = ResponseParser.fromJson(t,
                            ResultMessage.class);
                    if (result == null) {
                        AppUtils.toastRes(R.string.abnormal_network);
                    } else if ("Success".equals(result.getType())) {
                        AppUtils.toast("已成功代理");
                        loadAllSubscribes();
                    } else {
                        AppUtils.toast(result.getContent() + "");
                    }
                } else {
                    AppUtils.toastRes(R.string.abnormal_network);
                }
                super.onSuccess(t);
            }

        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, final View v,
                                final int groupPosition, final int childPosition, long id) {
        AppUtils.logDebug(">>>>sonChildClick：");

        // subscribe_id 0 marks a child that has no subscription yet.
        if(subscribes.get(groupPosition).getChildren().get(childPosition).getSubscribe_id() == 0){
            onAddPrice(subscribes.get(groupPosition).getChildren().get(childPosition).getCate_id());
        }else {
            // The indexes are read again when the positive button is pressed, so they refer to
            // whatever list subscribes holds at that moment.
            new ConfirmDialog(this).builder().setMessage("确定取消代理？")
                    .setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteSubscribe(subscribes.get(groupPosition).getChildren().get(childPosition).getSubscribe_id());
                        }
                    }).show();
        }

        // Returning true consumes the click in both branches.
        return true;
    }

    /**
     * 弹出自定义的dialog
     */
    private void showAddPriceDialog(final int cateId) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.add_price_dialog, null);
        final EditText priceInput = (EditText) layout.findViewById(R.id.etNumber);
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The dialog is shown before its window is sized and given its content.
        dialog.show();
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 85% of the display, truncated to int; e.g. 1080 px gives 918 and 720 gives
        // 612.
        params.width = (int) (display.getWidth() * 0.85);
        dialog.getWindow().setAttributes(params);
        // 为确认按钮添加事件
        dialog.getWindow().setContentView(layout);
        layout.findViewById(R.id.btnOk).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Empty input returns without closing the dialog so the user can type
                        // again, and so does text that Float cannot parse.
                        if (TextUtils.isEmpty(priceInput.getText().toString()))
                            return;
                        float addPrice;
                        try {
                            addPrice = Float.valueOf(priceInput.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The dialog is dismissed before the value is checked, so entering 0
                        // closes it and only shows the toast.
                        dialog.dismiss();
                        // Only a value of exactly zero is stopped here; any other parsed value,
                        // e.g. "2.5", goes to addSubscribe as 2.5.
                        if(addPrice == 0){
                            AppUtils.toast("加价百分比必须大于0");
                        }else {
                            addSubscribe(cateId, addPrice);
                        }
                    }
                });

        // 为取消按钮添加事件
        layout.findViewById(R.id.btnCanl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        // Puts the cursor in the amount field as soon as the dialog opens.
        priceInput.requestFocus();
        priceInput.setFocusable(true);
    }

    @Override
    protected View createEmptyView() {
        // Uses the shared empty layout with its default text.
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

}
