/*
 * Lets the user record an inspection result for one order item and post it to the server. onRetry
 * reads the order and item ids from the launching Intent and shows the form page only when a
 * network is available; createSuccessView inflates the form and hands it to handleClick, which
 * binds the views and listens on the status row, the repair row and the submit button. The status
 * dialog sets checkedStatus and repairFlag together and shows or hides the repair row and remark
 * box, while the repair dialog changes only repairFlag. Submitting sends all values with a bearer
 * token, and a "Success" reply broadcasts three refresh actions and closes the screen.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.ActionSheetDialog.OnSheetItemClickListener;
import com.ralmerex.myview.ActionSheetDialog.SheetItemColor;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.ResultMessage;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：验货编辑
 */
public class ApplycheckedEditActivity extends BaseActivity2 implements
		View.OnClickListener {

	private RelativeLayout checkedLayout;
	private RelativeLayout repairLayout;
	private TextView checkedText;
	private TextView repairText;
	private Button submitButton;
	private EditText contentEdit;

	private int orderId;
	private int itemId;
	/**
	 * Starts at 2, so submitting without opening the status dialog reports a pass with repairFlag
	 * 0.
	 */
	private int checkedStatus = 2; // 验货状态 1 不通过,2 通过
	/**
	 * Holds 0 or 1; it keeps Java's default 0 until a dialog choice sets it.
	 */
	private int repairFlag; // 是否返修

	@Override
	protected void initViews() {
		titleView.setText("我要验货");
	}

	@Override
	protected View createSuccessView() {
		View loadView = AppUtils.inflateLayout(R.layout.aty_apply_check);
		handleClick(loadView);
		return loadView;
	}

	@Override
	protected void handleClick(View loadView) {
		checkedLayout = (RelativeLayout) loadView
				.findViewById(R.id.rlChecked);
		repairLayout = (RelativeLayout) loadView
				.findViewById(R.id.rlRepair);
		checkedText = (TextView) loadView.findViewById(R.id.tvChecked);
		repairText = (TextView) loadView.findViewById(R.id.tvRepair);
		submitButton = (Button) loadView.findViewById(R.id.btnSubmit);
		contentEdit = (EditText) loadView.findViewById(R.id.etContent);
		
		checkedLayout.setOnClickListener(this);
		repairLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onRetry() {
		// A missing extra yields 0, which is then sent to the server as is.
		orderId = getIntent().getIntExtra("order_id", 0);
		itemId = getIntent().getIntExtra("item_id", 0);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}

		showSuccessPage();
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlChecked: // 验货状态
			new ActionSheetDialog(this).builder().setTitle("请选择验货状态")
					.setTitleShow(true).setCancelable(true).addSheetItem("验货通过", SheetItemColor.Black,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Choosing a pass forces repairFlag to 0 and hides the repair
									// row and remark box; any text already typed in the hidden box
									// is still read on submit.
									checkedStatus = 2;
									repairFlag = 0;
									checkedText.setText("验货通过");
									repairLayout.setVisibility(View.GONE);
									contentEdit.setVisibility(View.GONE);
								}
							}).addSheetItem("验货不通过",
							SheetItemColor.Black,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									checkedStatus = 1;
									// A failure preselects repair as yes, so the shown "是" and the
									// flag agree before the user touches the repair row.
									repairFlag = 1;
									checkedText.setText("验货不通过");
									repairText.setText("是");
									repairLayout.setVisibility(View.VISIBLE);
									contentEdit.setVisibility(View.VISIBLE);
								}
							}).show();
			break;
		case R.id.rlRepair: // 返修
			new ActionSheetDialog(this).builder().setTitle("请选择是否返修")
					.setTitleShow(true).setCancelable(true).addSheetItem("是",
							SheetItemColor.Black,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Only the repair flag and its label change here; the
									// inspection status stays as the status dialog left it.
									repairFlag = 1;
									repairText.setText("是");
								}
							}).addSheetItem("否", SheetItemColor.Black,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									repairFlag = 0;
									repairText.setText("否");
								}
							}).show();
			break;
		case R.id.btnSubmit: // 提交
			// The network check runs before the loading dialog, so no dialog is left showing when
			// offline.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			ensureLoadPage();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void ensureLoadPage() {
		// Both the success and the error listener dismiss this dialog first.
		LoadingDialog.show(context);
		RequestParams params = new RequestParams();
		// Numbers become strings by concatenation, e.g. orderId 12 becomes "12".
		params.put("orderId", orderId + "");
		params.put("itemId", itemId + "");
		params.put("isChecked", checkedStatus + "");
		params.put("isRepair", repairFlag + "");
		// Only spaces are rewritten, e.g. "box damaged" becomes "box%20damaged"; other characters
		// go into the query string unchanged.
		params.put("Intro", (contentEdit.getText().toString()).replace(" ", "%20"));
		AppUtils.logDebug(">>>" + params.toString());
		// The parameters travel in the query string of this POST request.
		StringRequest request = new StringRequest(Method.POST, "http://api.mall.example/api/NOrders/ApplycheckedEdit?" + params.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String string) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(string)) {
							AppUtils.logDebug("返回结果："+string);
							ResultMessage resultMessage = ResponseParser.fromJson(string, ResultMessage.class);
							// A reply that cannot be parsed gets the same failure toast as an
							// empty one.
							if (resultMessage == null) {
								AppUtils.toast("验货失败！");
								return;
							}
							// Only a "Success" type triggers the broadcasts and finish; the
							// server's content text is toasted after any parsed reply, success or
							// not.
							if ("Success".equals(resultMessage.getType())) {
								// 全部订单页和待收货页会刷新
								Intent refundIntent = new Intent(
										"czy.ACTION_ORDER_ALL");
								sendBroadcast(refundIntent);
								Intent waitIntent = new Intent(
										"czy.ACTION_ORDER_SEARCH");
								sendBroadcast(waitIntent);
								Intent actionWait = new Intent(
										"czy.ACTION_DELIVER_WAIT");
								sendBroadcast(actionWait);
								
								finish();
							}
							AppUtils.toast(resultMessage.getContent() + "");
						} else {
							AppUtils.toast("验货失败！");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// A 401 asks the token manager to refresh or log out and still shows the
						// data-failure toast; an error with no HTTP response, such as no
						// connection, gets the network toast instead.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								// 刷新令牌或重新登录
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
				// The token is read each time the request builds its headers, not when the request
				// object is created.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
}
