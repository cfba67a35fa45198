/*
 * Collects a complaint about one goods item and posts it to the server. handleClick binds the
 * views and reads the goods and supplier ids from the launching intent. Tapping the type label
 * opens an action sheet that sets complaintType from 0 to 3, and only the last choice shows the
 * free-text box. Tapping submit checks the network and calls ensureLoadPage, which copies the text
 * into intro and queues a form POST built from these fields. A "Success" reply closes the screen;
 * a 401 reply triggers a token refresh or logout.
 */
package com.ralmerex.goods;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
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

public class PublishedEvaluationActivity extends BaseActivity2 implements View.OnClickListener{

	private TextView typeText;
	private Button submitButton;
	private TextView contentLabel;
	private EditText contentInput;
	/**
	 * Defaults to 0 when the intent has no goods_id extra.
	 */
	private int goodsId;
	/**
	 * Null when the intent has no supplier_id extra; it is still put into the form as is.
	 */
	private String supplierId;
	/**
	 * Starts at 0, the same value as the first sheet item, so a submit made without opening the
	 * sheet sends ctype 0.
	 */
	private int complaintType = 0;
	/**
	 * Reassigned from the input box on every submit, so the clearing done in the sheet handlers
	 * matters only between submits.
	 */
	private String intro = "";

	@Override
	protected void initViews() {
		titleView.setText("投诉建议");
	}

	@Override
	protected View createSuccessView() {
		// handleClick runs here, so every view field and both intent ids are set before any click
		// can reach onClick.
		View rootView = AppUtils.inflateLayout(R.layout.aty_published_evaluation);
		handleClick(rootView);
		return rootView;
	}

	@Override
	protected void handleClick(View rootView) {
		typeText = (TextView) rootView.findViewById(R.id.tvType);
		submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
		contentLabel = (TextView) rootView.findViewById(R.id.tvContent);
		contentInput = (EditText) rootView.findViewById(R.id.etContent);

		typeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		goodsId = getIntent().getIntExtra("goods_id", 0);
		supplierId = getIntent().getStringExtra("supplier_id");
	}

	@Override
	protected void onRetry() {
		// Retry only switches back to the success page; it sends no request.
		showSuccessPage();
	}

	@Override
	protected View createEmptyView() {
		return  AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.btnSubmit:
				// Without a network no request is queued and the loading dialog is never shown.
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.toastRes(R.string.not_network);
					break;
				}
                ensureLoadPage();
                break;
			case R.id.tvType:
				new ActionSheetDialog(this)
				.builder().setTitle("请选择操作")
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("价格太高", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The first three choices hide and empty the text box, so their submits
						// send an empty intro.
						complaintType = 0;
						typeText.setText("价格太高");
						contentLabel.setVisibility(View.GONE);
						contentInput.setVisibility(View.GONE);
						contentInput.setText("");
						intro = "";
					}
				})
				.addSheetItem("价格太低", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								complaintType = 1;
								typeText.setText("价格太低");
								contentLabel.setVisibility(View.GONE);
								contentInput.setVisibility(View.GONE);
								contentInput.setText("");
								intro = "";
							}
						})
				.addSheetItem("描述不符", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								complaintType = 2;
								typeText.setText("描述不符");
								contentLabel.setVisibility(View.GONE);
								contentInput.setVisibility(View.GONE);
								contentInput.setText("");
								intro = "";
							}
						})
				.addSheetItem("其他", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The last choice only shows the box and keeps any text already
								// typed.
								complaintType = 3;
								typeText.setText("其他");
								contentLabel.setVisibility(View.VISIBLE);
								contentInput.setVisibility(View.VISIBLE);
							}
						}).show();
				break;
            default:
	            break;
        }
    }

	private void ensureLoadPage(){
		// Read even when the box is hidden; because the other choices empty it, those submits send
		// "".
		intro = contentInput.getText().toString();
		// Both the success and the error listener dismiss this dialog before doing anything else.
		LoadingDialog.show(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.shop.example/api/GoodsComplaints/Add",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						// An empty body counts as bad data: a toast is shown and the screen stays
						// open.
						if (TextUtils.isEmpty(response)) {
							AppUtils.toast("数据异常");
							return;
						}
						ResultMessage resultMessage = ResponseParser.fromJson(response,
								ResultMessage.class);
						// The literal is on the left, so a null type falls into the failure branch
						// rather than throwing.
						if ("Success".equals(resultMessage.getType())){
							PublishedEvaluationActivity.this.finish();
							AppUtils.toast("投诉已提交");
						}else{
							AppUtils.toast("投诉失败");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				// A 401 triggers the token refresh or logout, and the generic failure toast is
				// still shown after it.
				if (error != null && error.networkResponse != null &&
						error.networkResponse.statusCode == 401){
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String>  params = new HashMap<String, String>();
				// The token is read when Volley builds the headers, not when the request object is
				// created.
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it encodes the body, so it reads the field values current
				// at send time. Numbers become strings by concatenation, for example goodsId 12
				// gives "12" and complaintType 3 gives "3".
				Map<String, String>  params = new HashMap<String, String>();
				params.put("user_id", "" + UserSession.getUserId());
				params.put("supplier_id", supplierId);
				params.put("goods_id", "" + goodsId);
				params.put("ctype", "" + complaintType);
				params.put("intro", intro);
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}
}
