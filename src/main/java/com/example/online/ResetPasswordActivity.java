/*
 * Lets a user set a new login password with an SMS verification code. initData reads the user name
 * from the launching intent, wires the two clickable views, and starts the 60-second resend
 * countdown at once. sendSmsCode posts a signed request for a code and restarts that countdown
 * when the reply type is "Success". resetPassword checks the inputs and posts user name, new
 * password and code; on "Success" it clears the session, stores the user name and opens
 * LoginActivity. countdownRunnable, handler and countdownSeconds are shared by initData, the
 * send-code callback and onDestroy.
 */
package com.example.online;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UserSession;

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	
	private Button nextStepButton;
	
	private ClearEditText smsCodeInput;
	private ClearEditText newPasswordInput;
	private ClearEditText rePasswordInput;
	private TextView sendSmsButton;
	
	private String userName;
	
	/**
	 * Sent unchanged as the smstype query parameter of the send-code request.
	 */
	private int smsType = 2; //短信验证码类型
	
	/**
	 * Created while the activity is constructed, so countdownRunnable runs on that thread's
	 * looper, where the views may be touched.
	 */
	Handler handler = new Handler();
	/**
	 * Counts down once per tick and is set back to 60 when it reaches 0, so each new countdown
	 * starts from 60.
	 */
	private int countdownSeconds = 60;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_reset_pwd);
	}
	
	@Override
	protected void initData() {
		titleView.setText("重置登录密码");
		backButton.setVisibility(View.VISIBLE);
		
		// Used both as the user_name request parameter and inside the signed string, so the caller
		// must supply the "user_name" extra.
		userName = getIntent().getStringExtra("user_name");
		
		smsCodeInput = (ClearEditText) findViewById(R.id.etSmsverify);
		sendSmsButton = (TextView) findViewById(R.id.tvSmsverify);
		newPasswordInput = (ClearEditText) findViewById(R.id.etNewPassword);
		rePasswordInput = (ClearEditText) findViewById(R.id.etRePassword);
		nextStepButton = (Button) findViewById(R.id.btnNextStep);
		
		nextStepButton.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);
		// The resend view opens in its waiting state and is not clickable; the first tick runs one
		// second later and shows 59.
		sendSmsButton.setText(countdownSeconds+"秒后重发");
		sendSmsButton.setClickable(false);
		sendSmsButton.setTextColor(ContextCompat.getColor(context, R.color.white));
		sendSmsButton.setBackgroundResource(R.color.txt_xian_gray);
		handler.postDelayed(countdownRunnable, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending tick so the runnable does not run against the views after the activity
		// is destroyed.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			resetPassword();
			break;
		case R.id.tvSmsverify:
			sendSmsCode();
			break;
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		
		// Bounds are inclusive: 5 characters is rejected, 6 and 18 are accepted, 19 is rejected.
		if (newPasswordInput.getText().toString().length() < 6 || newPasswordInput.getText().toString().length() > 18) {
			AppUtils.toast("请输入6~18位的登录密码！");
			return;
		}
		if (!rePasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
			AppUtils.toast("两次输入的密码不一样！");
			return;
		}
		// TextUtils.isDigitsOnly returns true for an empty string, so an empty code passes this
		// check.
		if (!TextUtils.isDigitsOnly(smsCodeInput.getText().toString())) {
			AppUtils.toast("输入验证码格式错误");
			return;
		}
		// All three values go in the query string of the POST, each URL-encoded.
		String urlParam = "?user_name="+Uri.encode(userName)+"&user_pwd="+Uri.encode(newPasswordInput.getText().toString())+"&verifycode="+Uri.encode(smsCodeInput.getText().toString());
		
		// Stays disabled until one of the two callbacks re-enables it, which blocks duplicate
		// submits while the request is pending.
		nextStepButton.setEnabled(false);
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/Users/ForgetPassword"+urlParam, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();
				AppUtils.logDebug(">>>成功...."+response);
				if (TextUtils.isEmpty(response)) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				
				ResultMessage dataObject = ResponseParser.fromJson(response, ResultMessage.class);
				if (dataObject == null) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				// clear runs before putString, so the user name is the only value written here
				// after the reset. finish only schedules the close, so startActivity still runs.
				// The server's content message is shown on both success and failure.
				if ("Success".equals(dataObject.getType())) {
					UserSession.clear();
					finish();
					UserSession.putString("userName", userName);
	        		Intent intent = new Intent(context, LoginActivity.class);
	        		startActivity(intent);
				} 
				AppUtils.toast(dataObject.getContent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();
				if (error == null) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				
				// A missing networkResponse (no reply at all) and a reply without a body get the
				// network message; any other error gets data_fail.
				if (error.networkResponse == null) {
					AppUtils.toastRes(R.string.abnormal_network);
					return;
				}
				if (error.networkResponse.data == null) {
					AppUtils.toastRes(R.string.abnormal_network);
					return;
				}
				
				AppUtils.toastRes(R.string.data_fail);
			}
		});
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
	
	/**
	 * 请求发送验证码
	 */
	private void sendSmsCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// The signed string joins appkey, timestamp and user_name with their values in that order,
		// followed by the secret. It uses the same timestamp that goes in the query, and the
		// signature is sent upper-cased.
		String sign = SignUtils.sign("appkey"+"YOUR_APP_KEY"+"timestamp"+currentTimeMillis+"user_name"+userName+"YOUR_APP_SECRET");
		String urlParam = "?user_name="+Uri.encode(userName)+"&appkey="+"YOUR_APP_KEY"+"&timestamp="+currentTimeMillis+"&sign="+sign.toUpperCase()+"&smstype="+smsType;
		AppUtils.logDebug(">>>"+urlParam);
		
		// Uses setEnabled, while the countdown uses setClickable, so the two states are separate.
		sendSmsButton.setEnabled(false);
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/Smsverify/SendVerifyCode"+urlParam, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				sendSmsButton.setEnabled(true);
				LoadingDialog.dismiss();
				AppUtils.logDebug(">>>成功...."+response);
				if (TextUtils.isEmpty(response)) {
					AppUtils.toast("请求发送验证码失败！");
					return;
				}
				
				ResultMessage dataObject = ResponseParser.fromJson(response, ResultMessage.class);
				if (dataObject == null) {
					AppUtils.toast("请求发送验证码失败！");
					return;
				}
				if ("Success".equals(dataObject.getType())) {
					// countdownSeconds is 60 here because the view only becomes clickable once a
					// finished countdown has reset it.
					sendSmsButton.setText(countdownSeconds+"秒后重发");
					sendSmsButton.setClickable(false);
					sendSmsButton.setTextColor(ContextCompat.getColor(context, R.color.white));
					sendSmsButton.setBackgroundResource(R.color.txt_xian_gray);
					
					handler.postDelayed(countdownRunnable, 1000);
				} 
				AppUtils.toast(""+dataObject.getContent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sendSmsButton.setEnabled(true);
				LoadingDialog.dismiss();
				if (error == null) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				
				if (error.networkResponse == null) {
					AppUtils.toastRes(R.string.not_network);
					return;
				}
				// A 500 reply gets its own message and is checked before the missing-body case.
				if (error.networkResponse.statusCode == 500) {
					AppUtils.toastRes(R.string.fwqyc_500);
					return;
				}
				if (error.networkResponse.data == null) {
					AppUtils.toastRes(R.string.abnormal_network);
					return;
				}
				
				AppUtils.toastRes(R.string.data_fail);
			}
		});
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
	
	/**
     * 倒计时
     */
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before displaying: 60 shows 59 after one second. At 0 it restores the
			// clickable "get code" state, resets to 60 and stops rescheduling.
			countdownSeconds--;
			sendSmsButton.setText(countdownSeconds+"秒后重发");
			if (countdownSeconds == 0) {
				sendSmsButton.setClickable(true);
				sendSmsButton.setText("获取验证码");
				sendSmsButton.setTextColor(ContextCompat.getColor(context, R.color.txt_red));
				sendSmsButton.setBackgroundResource(R.drawable.bg_selector);
				countdownSeconds = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

}
