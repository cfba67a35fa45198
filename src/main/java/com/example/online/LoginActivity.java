/*
 * Two flows share the account field. login() checks the input, posts the password grant and, when
 * success is "true", saves the session and returns result 1. sendSmsCode() signs a request from a
 * timestamp and the account, asks for the reset code, and opens the reset screen when the reply
 * type is "Success". Each flow disables its trigger and shows the loading dialog until one of its
 * listeners runs, so a second tap cannot start a parallel request. initData() can use titleView
 * and backButton because BaseFragmentActivity binds them before it calls initData().
 */
package com.example.online;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: the account and password go to /token with the password grant. On success the session is
 * stored (ResponseParser.parseLoginInfo, plus the account and password), the screens that wait
 * for a login are told by broadcast, and the result is 1. "忘记密码" sends the SMS code and opens
 * ResetPasswordActivity for the account.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ClearEditText userNameInput;
	private ClearEditText passwordInput;
	private Button loginButton;
	private TextView forgetPasswordText;

	/**
	 * Sent as the smstype query value; this screen only uses it for the reset-code request.
	 */
	private int smsType = 2; //短信验证码类型

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_login);
	}

	@Override
	protected void initData() {
		titleView.setText("登录");
		backButton.setVisibility(View.VISIBLE);

		userNameInput = (ClearEditText) findViewById(R.id.etUserName);
		passwordInput = (ClearEditText) findViewById(R.id.etPassword);
		loginButton = (Button) findViewById(R.id.btnLogin);
		forgetPasswordText = (TextView) findViewById(R.id.tvForgetPwd);
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);

		// Logout and a password reset keep the account here for the next login.
		String userName = UserSession.getString("userName");
		if (!TextUtils.isEmpty(userName)) {
			userNameInput.setText(userName);
			// Puts the cursor after the restored account, so typing continues it.
			userNameInput.setSelection(userName.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.tvForgetPwd:
			sendSmsCode();
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// Only the account is trimmed; the password is sent exactly as typed, spaces included.
		final String userName = userNameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			AppUtils.toast("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			AppUtils.toast("请输入密码");
			return;
		}

		// Re-enabled in both listeners, whichever one Volley calls.
		loginButton.setEnabled(false);
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.mall.example/token", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loginButton.setEnabled(true);
				LoadingDialog.dismiss();
				// An empty body is reported as a failed read, not as a refused login.
				if (TextUtils.isEmpty(response)) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				LoginInfo loginInfo = ResponseParser.parseLoginInfo(response);
				// parseLoginInfo has toasted a reply it could not read.
				if (!"true".equals(loginInfo.getSuccess())) {
					if (!TextUtils.isEmpty(loginInfo.getMessage())) {
						AppUtils.toast(loginInfo.getMessage());
					}
					return;
				}
				// The account and password stored are the ones captured when the request was
				// built, not what the fields hold now.
				UserSession.setLoginUser(userName);
				UserSession.putString("userName", userName);
				UserSession.putString("password", password);

				sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
				sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
				sendBroadcast(new Intent("czy.ACTION_SET"));
				if (!TextUtils.isEmpty(loginInfo.getMessage())) {
					AppUtils.toast(loginInfo.getMessage());
				}
				// Result 1 lets the caller tell a finished login from a back press, which leaves
				// RESULT_CANCELED.
				setResult(1);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loginButton.setEnabled(true);
				LoadingDialog.dismiss();
				// With no server body there is nothing to parse, so the failure is reported as a
				// network problem.
				if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
					AppUtils.toastRes(R.string.abnormal_network);
					return;
				}
				// A refused grant carries error_description, e.g. a wrong password.
				ResponseParser.handleLoginError(new String(error.networkResponse.data));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("grant_type", "password");
				params.put("username", userName);
				params.put("password", password);
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * 忘记密码: sends the reset code to the account's phone, then opens ResetPasswordActivity,
	 * whose resend countdown starts at once.
	 */
	private void sendSmsCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		final String userName = userNameInput.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			AppUtils.toast("请输入用户名");
			return;
		}

		long currentTimeMillis = System.currentTimeMillis();
		// The signed text is the keys and values run together in the order appkey, timestamp,
		// user_name, followed by the app secret. The query sends the same timestamp, so both sides
		// agree.
		String sign = SignUtils.sign("appkey"+"YOUR_APP_KEY"+"timestamp"+currentTimeMillis+"user_name"+userName+"YOUR_APP_SECRET");
		// Only the account is URL-encoded, and the signature covers the raw text. For example, "a
		// b" is signed as typed but sent as a%20b.
		String urlParam = "?user_name="+Uri.encode(userName)+"&appkey="+"YOUR_APP_KEY"+"&timestamp="+currentTimeMillis+"&sign="+sign.toUpperCase()+"&smstype="+smsType;

		forgetPasswordText.setEnabled(false);
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/Smsverify/SendVerifyCode"+urlParam, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				forgetPasswordText.setEnabled(true);
				LoadingDialog.dismiss();
				ResultMessage dataObject = ResponseParser.fromJson(response, ResultMessage.class);
				if (dataObject == null) {
					AppUtils.toast("请求发送验证码失败！");
					return;
				}
				// The reset screen opens only on "Success", but the server's content is toasted
				// whenever the reply parses, so a refusal also shows its reason.
				if ("Success".equals(dataObject.getType())) {
					startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("user_name", userName));
				}
				AppUtils.toast(""+dataObject.getContent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				forgetPasswordText.setEnabled(true);
				LoadingDialog.dismiss();
				// A 500 gets its own message; every other failure, including no response at all,
				// falls to the generic one.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 500) {
					AppUtils.toastRes(R.string.fwqyc_500);
					return;
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		});
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
}
