/*
 * Takes a free-text request and posts it with afinal's FinalHttp, passing the session token to its
 * post call. onClick checks the network and a non-blank text before calling addCustom. The
 * callback shows a loading dialog when the request starts and dismisses it on both failure and
 * success. A result code of 0 broadcasts the list refresh and closes the screen.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralmerex.model.ResultMessage2;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 我要定制: sends a new custom order (what is wanted, as text); the custom order list reloads on
 * czy.ACTION_ORDER_CUSTOM.
 */
public class MyCustomActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText contentEdit;
	private Button submitButton;

	@Override
	protected void initViews() {
		titleView.setText("我要定制");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_my_custom);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		contentEdit = (EditText) view.findViewById(R.id.etContent);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onRetry() {
		showSuccessPage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			// The check uses the trimmed text, which is also the text that is sent.
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
				AppUtils.toast("请填写定制需求");
				return;
			}
			addCustom();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交定制
	 */
	private void addCustom() {
		AjaxParams params = new AjaxParams();
		params.put("intro", contentEdit.getText().toString().trim());
		AppUtils.logDebug(">>>" + params.toString());
		// This post overload takes the session token as a separate argument, next to the form
		// parameters.
		new FinalHttp().post("http://api.shop.example/api/Customize/Add", UserSession.getToken(), params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						// The dialog appears only once the request actually starts.
						LoadingDialog.show(MyCustomActivity.this);
						super.onStart();
					}

					@Override
					public void onFailure(int errorNo, Object strMsg) {
						LoadingDialog.dismiss();
						// A 401 also triggers token refresh or logout, but the network-error toast
						// is shown for every failure.
						if (errorNo == 401) {
							TokenManager.refreshTokenLogout(context);
						}
						AppUtils.toastRes(R.string.abnormal_network);
						super.onFailure(errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						LoadingDialog.dismiss();
						// An empty result is reported as a failed submission.
						if (t == null) {
							AppUtils.toast("提交定制失败！");
						} else {
							ResultMessage2 result = ResponseParser.fromJson(t, ResultMessage2.class);
							// Code 0 means success; any other code keeps the screen open, and the
							// server's message is toasted in both cases.
							if (result.getCode() == 0) {
								// 定制列表刷新
								sendBroadcast(new Intent("czy.ACTION_ORDER_CUSTOM"));
								finish();
							}
							AppUtils.toast(result.getMessage() + "");
						}
						// The superclass callback still runs after this handling.
						super.onSuccess(t);
					}
				});
	}
}
