/*
 * Collects a reason and submits an after-sales application for one order item, or hands off to the
 * shipment screen instead. onRetry reads order_id, item_id and cstate from the intent before
 * showSuccessPage, and handleClick uses cstate to show or hide the ship row and pick the type
 * label. Submitting checks the network and a non-blank reason, then applyRefund posts the fields
 * in the query string with a bearer token. On success it broadcasts the order-list refreshes and
 * closes; the server's message is toasted in every answered case.
 */
package com.ralmerex.home;

import android.content.Intent;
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
 * 申请售后 for one order item (order_id, item_id): a refund with its reason, and for an item
 * awaiting shipment the ship application (SubmitShipmentActivity). cstate is the item's state: an
 * item awaiting shipment (1) is refunded only, a shipped one is returned and refunded.
 */
public class AfterSalesActivity extends BaseActivity2 implements View.OnClickListener {

	private View shipLayout;
	private TextView typeText;
	private EditText reasonEdit;
	private Button submitButton;

	private int orderId;
	private int itemId;
	/**
	 * cstate defaults to 0 when the extra is missing, which is shown as return-and-refund.
	 */
	private int cstate;

	@Override
	protected void initViews() {
		titleView.setText("申请售后");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_after_sales);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		shipLayout = view.findViewById(R.id.rlShip);
		shipLayout.setOnClickListener(this);
		// Only state 1 can still ask for shipment; any other value, including the default 0, hides
		// the row.
		shipLayout.setVisibility(cstate == 1 ? View.VISIBLE : View.GONE);
		typeText = (TextView) view.findViewById(R.id.tvType);
		reasonEdit = (EditText) view.findViewById(R.id.etReason);
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		typeText.setText(cstate == 1 ? "仅退款" : "退货退款");
	}

	@Override
	protected void onRetry() {
		orderId = getIntent().getIntExtra("order_id", 0);
		itemId = getIntent().getIntExtra("item_id", 0);
		cstate = getIntent().getIntExtra("cstate", 0);
		showSuccessPage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlShip: // 申请发货
			Intent intent = new Intent(context, SubmitShipmentActivity.class);
			intent.putExtra("order_id", orderId);
			intent.putExtra("item_id", itemId);
			startActivity(intent);
			// finish closes this screen, so backing out of the shipment screen does not return
			// here.
			finish();
			break;
		case R.id.btnSubmit:
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			// The text is trimmed first, so a reason of only spaces counts as empty.
			if (TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
				AppUtils.toast("请填写售后原因");
				return;
			}
			applyRefund();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交售后申请
	 */
	private void applyRefund() {
		// The dialog is shown before the request and dismissed by both the response and the error
		// listener.
		LoadingDialog.show(context);
		RequestParams params = new RequestParams();
		params.put("user_id", UserSession.getUserId() + "");
		params.put("order_id", orderId + "");
		params.put("item_id", itemId + "");
		params.put("cstate", cstate + "");
		// Only the reason is URL-encoded because it is free text in the query string; the other
		// values are numbers.
		params.put("intro", encode(reasonEdit.getText().toString().trim()));
		AppUtils.logDebug(">>>" + params.toString());
		// The POST carries every field in the query string and has no body; the token travels in
		// the headers built below.
		StringRequest request = new StringRequest(Method.POST, "http://api.shop.example/api/NOrders/ApplyRefund?" + params.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
							// Only the Success type refreshes the lists and closes the screen; any
							// other type leaves the form open for another try.
							if ("Success".equals(resultMessage.getType())) {
								// 订单列表刷新
								sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
								sendBroadcast(new Intent("czy.ACTION_DELIVER_WAIT"));
								sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
								sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
								finish();
							}
							AppUtils.toast(resultMessage.getContent() + "");
						} else {
							AppUtils.toast("申请售后失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// A status code means the server answered: 401 also triggers token refresh
						// or logout, and every answered error toasts data_fail. No response at all
						// is reported as a network problem.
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
				// The token is read when Volley asks for headers, so it is the session's current
				// token.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/** A query-string value: the typed text, URL-encoded. */
	private static String encode(String text) {
		try {
			// For example, "late parcel" becomes "late+parcel".
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback to the raw
			// text is not expected to run.
			return text;
		}
	}
}
