/*
 * Changes the account's login password. The confirm button runs ensureLoadPage, which validates
 * the fields locally and posts user_id, oldpwd and newpwd with a bearer token. A "Success" result
 * finishes the activity, the server message is toasted either way, and a 401 response goes to the
 * token refresh or logout path.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ModifypwdActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText rePwdEdit;
	private Button confirmButton;

	@Override
	protected void handleClick(View v) {
		oldPwdEdit = (EditText) v.findViewById(R.id.etPassword);
		newPwdEdit = (EditText) v.findViewById(R.id.etNewPassword);
		rePwdEdit = ((EditText) v.findViewById(R.id.etRePassword));
		confirmButton = (Button) v.findViewById(R.id.btnOk);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 密码修改（向服务器提交数据）
	 */
	private void ensureLoadPage() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		if (newPwdEdit.getText().toString().length() < 6) {
			AppUtils.toast("请输至少6个字符长度的密码！");
			return;
		}
		if (newPwdEdit.getText().toString().length() > 18) {
			AppUtils.toast("设置的密码过长，请控制在18个字符以内");
			return;
		}
		// Exact, case-sensitive comparison, reached only after the length checks pass.
		if (!rePwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
			AppUtils.toast("两次输入的新密码不一样！");
			return;
		}
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Method.POST, "http://api.sample-shop.example/api/" + "Users/Modifypwd",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed first in both listeners so the dialog never outlives the
						// request.
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
							if ("Success".equals(result.getType())) {
								finish();
							}
							AppUtils.toast(result.getContent());
						}else
							AppUtils.toast("修改密码失败");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				// A 401 hands off to TokenManager. Other statuses, or errors with no network
				// response such as a failed connection, show the generic failure text.
				if (error != null && error.networkResponse != null)
					if (error.networkResponse.statusCode == 401) { // 未授权
						TokenManager.refreshTokenLogout(context);
					} else { // 服务错误
						AppUtils.toastRes(R.string.data_fail);
					}
				else
					AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserSession.getUserId());
				map.put("oldpwd", oldPwdEdit.getText().toString());
				map.put("newpwd", newPwdEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Carries the current session token on each request.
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
		default:
			break;
		}

	}

	@Override
	protected void initViews() {
		titleView.setText("密码修改");
		backButton.setVisibility(View.VISIBLE);
	}


	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_modify_pwd);
		handleClick(view);
		return view;
	}

	/**
	 * Nothing is fetched for this screen, so retry just shows the form again.
	 */
	@Override
	protected void onRetry() {
		showSuccessPage();
	}

	@Override
	protected View createEmptyView() {
		return null;
	}
}
