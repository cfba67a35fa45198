/*
 * Sends the entered invite code behind a loading dialog, as a POST carrying the user id and a
 * bearer token. A response typed Success stores is_inviteCode as "1", broadcasts czy.ACTION_SET
 * and closes the screen. The server's message is toasted whatever the type. A 401 logs the user
 * out through the token manager; other errors and empty bodies toast a generic failure.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 填写邀请码: a user who has not given the invite code of whoever invited them (is_inviteCode "0",
 * the settings list then shows this row) enters it here. On success the row goes away:
 * is_inviteCode becomes "1" and czy.ACTION_SET tells the settings list.
 */
public class IncodeSetActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText inviteCodeEdit;

	@Override
	protected void initViews() {
		titleView.setText("填写邀请码");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_incode_set);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View v) {
		inviteCodeEdit = (EditText) v.findViewById(R.id.etInviteCode);
		v.findViewById(R.id.btnOk).setOnClickListener(this);
	}

	@Override
	protected void onRetry() {
		// Nothing is loaded for this screen, so a retry only shows the form again.
		showSuccessPage();
	}

	@Override
	protected View createEmptyView() {
		// No empty page is offered; the form is the only content.
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			submitInviteCode();
		}
	}

	private void submitInviteCode() {
		// The network is checked before the input is read, so an offline tap toasts and sends
		// nothing.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// The code is trimmed, so input of only spaces counts as empty and is rejected below. It
		// is final because getParams reads it later, when Volley builds the body.
		final String code = inviteCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			AppUtils.toast("请输入邀请码");
			return;
		}
		// Both listeners dismiss this dialog first, on every path.
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Method.POST,
				"http://api.sample-shop.example/api/" + "Users/SetInviteCode", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
							// Any other type leaves the screen open with the server's message, so
							// the user can correct the code.
							if ("Success".equals(result.getType())) {
								UserSession.putString("is_inviteCode", "1");
								sendBroadcast(new Intent("czy.ACTION_SET"));
								// finish does not end this method, so the server's message below
								// is toasted after success as well.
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
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
							TokenManager.refreshTokenLogout(context);
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserSession.getUserId());
				map.put("invite_code", code);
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
}
