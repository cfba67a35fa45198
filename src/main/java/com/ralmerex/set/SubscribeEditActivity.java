/*
 * Edits the markup of one subscription, identified by the "subscribe_id" intent extra.
 * createLoader fetches that subscription with getSync, whose callbacks fill subscribe and
 * layoutMode before the page state is chosen. handleClick then pre-fills the amount and unit from
 * it and builds the unit popup. Picking "%" or "元" in the popup sets addPriceMode. The save button
 * posts the id, the subscription's user and category, that mode and the typed amount, and closes
 * the page when the server answers Success.
 */
package com.ralmerex.set;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmerex.adapter.CommonDialog;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 所添加商品的加减价设置
 */
public class SubscribeEditActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Filled by loadSubscribe; it stays null when the load failed or parsed to nothing, which both
     * createLoader and saveSubscribe check.
     */
    private Subscribe subscribe;
    /**
     * Taken from the intent, 0 when the extra is absent; both the load and the save send it
     * unchanged.
     */
    private int subscribeId;

    private int addPriceMode; // 代理加价模式(0-百分比，1-固定)

    private EditText addPriceInput;
    private TextView addPriceView;

    /**
     * Created in showModePopup, which handleClick calls, and shown from onClick, so the success
     * view must be built before the unit label can be tapped.
     */
    private PopupWindow modePopup;

    @Override
    protected void initViews() {
        titleView.setText("加价设置");
        // The title-bar save button uses this activity as its listener, so onClick handles it
        // alongside the unit label.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    public void showModePopup() {
        // A pop_model view is inflated and filled on each call, while the PopupWindow itself is
        // created only on the first call.
        View popview = AppUtils.inflateLayout(R.layout.pop_model);
        if (modePopup == null) {
            modePopup = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        modePopup.setAnimationStyle(R.style.menuAnimBottom);

        ListView mListView;
        CommonDialog adapter;
        mListView = (ListView) popview.findViewById(R.id.listView);
        adapter = new CommonDialog(this);

        // Item order fixes the mapping in modeItemListener: position 0 is "%" and mode 0, position
        // 1 is "元" and mode 1.
        adapter.setItems(new String[]{"%", "元"});
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(modeItemListener);

        // Being focusable and outside-touchable lets a tap elsewhere close the popup.
        modePopup.setFocusable(true);
        modePopup.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        modePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Closes the popup first, then stores the chosen mode and shows its unit; any other position
     * changes nothing.
     */
    private AdapterView.OnItemClickListener modeItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            if (modePopup.isShowing()) {
                modePopup.dismiss();
            }
            switch (position) {
                case 0:
                    addPriceMode = 0;
                    addPriceView.setText("%");
                    break;
                case 1:
                    addPriceView.setText("元");
                    addPriceMode = 1;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_subscribe_edit);
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        addPriceInput = (EditText) view.findViewById(R.id.etAddPrice);
        addPriceView = (TextView) view.findViewById(R.id.tvAddPrice);
        addPriceView.setOnClickListener(this);

        if (subscribe != null) {
            // The stored amount is written into the field in its string form, ready for editing.
            addPriceInput.setText(subscribe.getAddprice() + "");
            // Mode 0 is shown as percent, and every other stored mode is treated as fixed and set
            // to 1, so a save only ever sends 0 or 1.
            if (subscribe.getAddprice_mode() == 0) {
                addPriceMode = 0;
                addPriceView.setText("%");
            } else {
                addPriceMode = 1;
                addPriceView.setText("元");
            }
        }
        // The popup is built here so that onClick can show it later.
        showModePopup();
    }

    @Override
    protected LoadPageView.LoadState createLoader() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return LoadPageView.LoadState.ERROR;
        }
        // Read before loadSubscribe, which sends it as the subscribe_id parameter.
        subscribeId = getIntent().getIntExtra("subscribe_id", 0);
        loadSubscribe();

        // No subscription (a failed load or an empty body) leaves nothing to edit or save
        if (layoutMode == 3 || subscribe == null) {
            return LoadPageView.LoadState.ERROR;
        } else if (layoutMode == 4) {
            return LoadPageView.LoadState.EMPTY;
        }

        // Reached only with a loaded subscription and a layoutMode other than 3 or 4.
        return LoadPageView.LoadState.SUCCESS;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveSubscribe();
                break;
            case R.id.tvAddPrice:
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup drops down directly below the unit label, with no offset.
                modePopup.showAsDropDown(addPriceView, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one subscription by id in blocking form; createLoader reads subscribe and layoutMode
     * straight after this returns.
     */
    private void loadSubscribe() {
        AjaxParams params = new AjaxParams();
        // 创建form表单对象，相当于form表单，并加入数据，后面可以追加其它参数
        params.put("subscribe_id", subscribeId + "");
        AppUtils.logDebug("subscribe_id>>>" + subscribeId);

        FinalHttp fh = new FinalHttp();

        fh.getSync("http://api.shop.example/api/Subscribe/GetEntity", UserSession.getToken(), params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        AppUtils.logDebug(">>>开始");
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object err_msg) {
                        // A 401 starts an asynchronous token refresh and sets nothing else, so
                        // subscribe keeps its value (null on a first load) and createLoader
                        // returns ERROR.
                        if (errorNo == 401) {
                            TokenManager.refreshTokenAsync(context);
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Starts at 5, and a parse that yields null lowers it to 3; a null body
                        // keeps 5 but leaves subscribe null, which createLoader also maps to
                        // ERROR.
                        layoutMode = 5;
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            subscribe = ResponseParser.fromJson(t, Subscribe.class);
                            if (subscribe == null) {
                                layoutMode = 3;
                            }
                        }
                        super.onSuccess(t);
                    }

                });
    }

    private void saveSubscribe() {
        // The title bar's save shows on the error page too, where there is no subscription
        if (subscribe == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        AjaxParams params = new AjaxParams();
        // 创建form表单对象，相当于form表单，并加入数据，后面可以追加其它参数
        params.put("subscribe_id", subscribeId + "");
        // user_id and cate_id come from the loaded subscription, not from the session.
        params.put("user_id", subscribe.getUser_id() + "");
        params.put("cate_id", subscribe.getCate_id() + "");
        params.put("addprice_mode", addPriceMode + "");
        // The typed text is sent as it is, with no number check; an empty field sends an empty
        // string.
        params.put("addprice", addPriceInput.getText().toString() + "");
        AppUtils.logDebug(">>>" + params.toString());
        AppUtils.logDebug(">>>" + params.getParamString());

        FinalHttp fh = new FinalHttp();

        fh.post("http://api.shop.example/api/Subscribe/Edit", UserSession.getToken(), params, new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        // The loading dialog opened here is closed in both onFailure and
                        // onSuccess.
                        LoadingDialog.show(context);
                        AppUtils.logDebug(">>>开始");
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int errorNo, Object err_msg) {
                        LoadingDialog.dismiss();
                        AppUtils.logDebug("返回code：" + errorNo);
                        if (errorNo == 401) {
                            // A 401 while saving uses the logout variant of the token refresh and
                            // still shows the network-error toast.
                            TokenManager.refreshTokenLogout(context);
                        }
                        AppUtils.toastRes(R.string.abnormal_network);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        LoadingDialog.dismiss();
                        if (t != null) {
                            AppUtils.logDebug("返回结果：" + t.toString());
                            ResultMessage result = ResponseParser.fromJson(t,
                                    ResultMessage.class);
                            // Only a result whose type is exactly "Success" shows the toast and
                            // closes the page; any other answer just drops the loading dialog and
                            // leaves the form open.
                            if (result != null && "Success".equals(result.getType())) {
                                AppUtils.toast("修改成功！");
                                finish();
                            }
                        }
                        super.onSuccess(t);
                    }

                });
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }
}
