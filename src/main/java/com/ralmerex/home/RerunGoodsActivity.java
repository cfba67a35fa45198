/*
 * Lets the user send back the goods of a refund. It reads return_id from the starting intent and
 * shows a form for the logistics company and shipment number. On submit it posts them, with the
 * user id, to the order service. createSuccessView inflates the form and hands it to handleClick,
 * so the field references are set only once that has run. A reply of type Success broadcasts three
 * refresh actions and closes the screen. Every reply or error dismisses the loading dialog and
 * ends in a toast.
 */
package com.ralmerex.home;

import android.content.Intent;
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
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 退货: sends back the goods of a refund that waits for them (return_id), with the logistics
 * company and number.
 */
public class RerunGoodsActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText companyEdit;
	private EditText shipSnEdit;
	private Button submitButton;

	/**
	 * Refund id from the intent extra "return_id". It is 0 when the extra is missing, and it is
	 * sent as the return_id parameter.
	 */
	private int returnId;

	@Override
	protected void initViews() {
		titleView.setText("退货");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_rerun_goods);
		handleClick(view);
		return view;
	}

	/**
	 * Despite its name, this only looks up the form views and wires the submit button.
	 * createSuccessView calls it with the freshly inflated layout.
	 */
	@Override
	protected void handleClick(View view) {
		companyEdit = (EditText) view.findViewById(R.id.etCompany);
		shipSnEdit = (EditText) view.findViewById(R.id.etShipSn);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onRetry() {
		// Read before the page is shown, so returnId is already set by the time the user can press
		// submit.
		returnId = getIntent().getIntExtra("return_id", 0);
		showSuccessPage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			// The checks run in this order: network, then company, then shipment number. The first
			// one that fails toasts and returns, so no dialog is shown and no request is sent.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			if (TextUtils.isEmpty(companyEdit.getText().toString().trim())) {
				AppUtils.toast("请填写物流公司");
				return;
			}
			if (TextUtils.isEmpty(shipSnEdit.getText().toString().trim())) {
				AppUtils.toast("请填写物流单号");
				return;
			}
			returnGoods();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交退货物流
	 */
	private void returnGoods() {
		// Both the success and the error listener dismiss this dialog.
		LoadingDialog.show(context);
		RequestParams params = new RequestParams();
		// The ids become strings by concatenation. The typed values are trimmed and URL-encoded
		// because every parameter goes into the query string of the POST URL rather than a body.
		params.put("user_id", UserSession.getUserId() + "");
		params.put("return_id", returnId + "");
		params.put("ship_company", encode(companyEdit.getText().toString().trim()));
		params.put("ship_sn", encode(shipSnEdit.getText().toString().trim()));
		AppUtils.logDebug(">>>" + params.toString());
		StringRequest request = new StringRequest(Method.POST, "http://api.shop.example/api/NOrders/ReturnGoods?" + params.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						// An empty body counts as failure and gets the generic failure toast.
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
							// Only type Success refreshes the lists and closes the screen; any
							// other type leaves the form open. Either way, the server's content
							// text is toasted right after.
							if ("Success".equals(resultMessage.getType())) {
								// 订单列表和退款订单刷新
								sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
								sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
								sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
								finish();
							}
							AppUtils.toast(resultMessage.getContent() + "");
						} else {
							AppUtils.toast("退货失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// A networkResponse means the server answered with a status. A 401 also
						// calls TokenManager.refreshTokenLogout, and every status gets the
						// data_fail toast. Without a response, for example on a timeout or no
						// connection, the abnormal_network toast is shown.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
							AppUtils.toastRes(R.string.data_fail);
						} else {
							AppUtils.toastRes(R.string.abnormal_network);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		// Queued on the application's shared Volley queue. The listeners above run when the reply
		// or error arrives.
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/** A query-string value: the typed text, URL-encoded. */
	private static String encode(String text) {
		// The Java platform requires UTF-8, so the raw-text fallback below applies only if the
		// charset lookup failed.
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return text;
		}
	}
}
