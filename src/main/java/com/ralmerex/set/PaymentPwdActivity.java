/*
 * Resets the payment password using an SMS verification code. The send label requests a code for
 * the current user and, on success, starts a 60-second countdown that keeps the label disabled.
 * Confirm checks that the password is six digits and matches the repeat, and that the code is
 * digits only, then posts user_id, newpwd and verifycode with a bearer token. The countdown
 * counter and handler are shared by sendVerifyCode and the tick runnable, and onDestroy removes
 * any pending tick.
 */
package com.ralmerex.set;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class PaymentPwdActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText smsCodeEdit;
	private TextView sendCodeText;
	private EditText newPwdEdit;
	private EditText rePwdEdit;
	private Button confirmButton;

	@Override
	protected void handleClick(View v) {
		smsCodeEdit = (EditText) v.findViewById(R.id.etSmsverify);
		sendCodeText = (TextView) v.findViewById(R.id.tvSmsverify);
		newPwdEdit = (EditText) v.findViewById(R.id.etNewPassword);
		rePwdEdit = ((EditText) v.findViewById(R.id.etRePassword));
		sendCodeText.setOnClickListener(this);
		confirmButton = (Button) v.findViewById(R.id.btnOk);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 密码修改
	 */
	private void ensureLoadPage() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// The password must be exactly six characters, all digits. "123456" passes, while "12345a"
		// and "1234567" are rejected.
		if (newPwdEdit.getText().toString().length() != 6
				|| !TextUtils.isDigitsOnly(newPwdEdit.getText().toString())) {
			AppUtils.toast("请输入6位数字作为密码！");
			return;
		}
		if (!rePwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
			AppUtils.toast("两次输入的密码不一样！");
			return;
		}
		// isDigitsOnly returns true for an empty string, so an empty code passes this check and is
		// posted as an empty verifycode.
		if (!TextUtils.isDigitsOnly(smsCodeEdit.getText().toString())) {
			AppUtils.toast("输入验证码格式错误");
			return;
		}
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Method.POST,
				"http://api.sample-shop.example/api/" + "Users/ModifyCashPwd",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage result = ResponseParser
									.fromJson(response, ResultMessage.class);
							// Only a "Success" type closes the screen, and the server's message is
							// toasted in every case.
							if ("Success".equals(result.getType())) {
								finish();
							}
							AppUtils.toast(result.getContent());
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) { // 未授权
								TokenManager.refreshTokenLogout(context);
							} else { // 服务错误
								AppUtils.toastRes(R.string.data_fail);
							}
						} else
							AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserSession.getUserId());
				map.put("newpwd", newPwdEdit.getText().toString());
				map.put("verifycode", smsCodeEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * 获取短信验证码
	 */
	private void sendVerifyCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		// The user id travels in the query string; this POST sends no form parameters.
		String params = "?user_id=" + UserSession.getUserId();
		StringRequest request = new StringRequest(Method.POST,
				"http://api.sample-shop.example/api/" + "Smsverify/SendVerifyCode" + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage result = ResponseParser
									.fromJson(response, ResultMessage.class);
							if ("Success".equals(result.getType())) {
								// The label first shows 60. After one second the first tick lowers
								// it to 59, and so on.
								sendCodeText.setText(countdown + "秒后重发");
								// The label is disabled so it cannot be tapped again while a
								// countdown is running.
								sendCodeText.setEnabled(false);
								sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.white));
								sendCodeText.setBackgroundResource(R.color.txt_xian_gray);
								handler.postDelayed(countdownTask, 1000);
							}
							AppUtils.toast(result.getContent());
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) { // 未授权
								TokenManager.refreshTokenLogout(context);
							} else { // 服务错误
								AppUtils.toastRes(R.string.data_fail);
							}
						} else
							AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnOk:
			ensureLoadPage();
			break;
		// Requests a new SMS code; the label stays disabled until the countdown ends.
		case R.id.tvSmsverify:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Seconds left before the code can be requested again. It is reset to 60 when it reaches zero
	 * so the next countdown starts in full.
	 */
	private int countdown = 60;

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so ticks
	 * run on that thread's looper and can update views.
	 */
	Handler handler = new Handler();
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Decremented before display, so sixty ticks one second apart take the label from 60
			// down to 0.
			countdown--;
			sendCodeText.setText(countdown + "秒后重发");
			// At zero the label is re-enabled and restyled, and no further tick is posted, which
			// ends the loop.
			if (countdown == 0) {
				sendCodeText.setEnabled(true);
				sendCodeText.setText("获取验证码");
				sendCodeText.setTextColor(ContextCompat.getColor(context, R.color.txt_red));
				sendCodeText.setBackgroundResource(R.drawable.bg_selector);
				countdown = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void initViews() {
		titleView.setText("重置支付密码");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_payment_pwd);
		handleClick(view);
		return view;
	}

	@Override
	protected void onRetry() {
		showSuccessPage();
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

}
