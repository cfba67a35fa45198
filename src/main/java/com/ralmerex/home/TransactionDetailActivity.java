/*
 * Shows one balance-change record fetched by the mlog_id intent extra. onRetry checks the network,
 * reads the id and calls loadDetail, which sends an authorized Volley GET; its success listener
 * parses a TransactionDetail and ensureLoadPage writes it into the text views that handleClick
 * bound during createSuccessView, while failures switch to the error page or, on HTTP 401, hand
 * over to TokenManager.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：交易记录明细页<br>
 */
public class TransactionDetailActivity extends BaseActivity2 {
	private int mlogId;

	private TextView tMoneyText, introText, moneyText, createTimeText, typeText;

	private TransactionDetail detail;

	@Override
	protected void initViews() {
		titleView.setText("资产记录明细");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(com.example.online.R.layout.aty_transaction_detail);
		// Binding the views here, as the success view is built, is what lets ensureLoadPage write
		// to them later.
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		tMoneyText = (TextView) view.findViewById(com.example.online.R.id.tvTMoney);
		introText = (TextView) view.findViewById(com.example.online.R.id.tvIntro);
		moneyText = (TextView) view.findViewById(com.example.online.R.id.tvMoney);
		createTimeText = (TextView) view.findViewById(com.example.online.R.id.tvCreateTime);
		typeText = (TextView) view.findViewById(com.example.online.R.id.tvType);
	}

	private void ensureLoadPage() {
		if (detail != null) {
			// Income wins over expense: the expense amount shows only when import_money is 0, and
			// when both are 0 the text is left as laid out.
			if (detail.getImport_money() != 0) {
				tMoneyText.setText("+￥" + AppUtils.formatPrice(detail.getImport_money()));
			} else if (detail.getExplode_money() != 0) {
				tMoneyText.setText("-￥" + AppUtils.formatPrice(detail.getExplode_money()));
			}
			introText.setText("" + detail.getIntro());
			// A zero balance leaves moneyText unchanged.
			if (detail.getMoney() != 0) {
				moneyText.setText("￥" + AppUtils.formatPrice(detail.getMoney()));
			}
			createTimeText.setText("" + detail.getCreate_time());

			// Type codes 0 to 12 and 20 map to labels; any other code leaves typeText as laid out.
			switch (detail.getCtype()) {
			case 0:
				typeText.setText("订单收款");
				break;
			case 1:
				typeText.setText("分润收益");
				break;
			case 2:
				typeText.setText("退款成功");
				break;
			case 3:
				typeText.setText("余额存款");
				break;
			case 4:
				typeText.setText("订单付款");
				break;
			case 5:
				typeText.setText("提现成功");
				break;
			case 6:
				typeText.setText("充值成功");
				break;
			case 7:
				typeText.setText("返点");
				break;
			case 8:
				typeText.setText("包装费");
				break;
			case 9:
				typeText.setText("返修费");
				break;
			case 10:
				typeText.setText("手续费");
				break;
			case 11:
				typeText.setText("扣款");
				break;
			case 12:
				typeText.setText("手工充值");
				break;
			case 20:
				typeText.setText("佣金");
				break;

			default:
				break;
			}
		} 
	}

	@Override
	protected void onRetry() {
		// The loading page is hidden first; each later branch then shows the error, success or
		// empty page.
		hideLoadPage();
		// 检查网络是否可用
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(com.example.online.R.string.not_network);
			showErrorPage();
			return;
		}

		mlogId = getIntent().getIntExtra("mlog_id", 0);
		loadDetail();

	}

	private void loadDetail() {
		String paramIdStr = "?mlog_id=" + mlogId;
		StringRequest request = new StringRequest("https://api.shop.example/api/Money/GetEntity" + paramIdStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The success page is shown first; an empty body or a null parse result
						// then replaces it with the error or empty page.
						showSuccessPage();
						if (TextUtils.isEmpty(response)) {
							showErrorPage();
							AppUtils.toastRes(com.example.online.R.string.data_fail);
							return;
						}
						AppUtils.logDebug("返回结果：" + response);
						detail = ResponseParser.fromJson(response,TransactionDetail.class);
						if (detail == null) {
							showEmptyPage();
						} else {
							ensureLoadPage();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						// A response with a status code means the server answered: 401 goes to
						// TokenManager.refreshTokenLogout and other codes toast data_fail, while
						// no response at all is treated as no network.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(com.example.online.R.string.data_fail);
							}
						} else {
							AppUtils.toastRes(com.example.online.R.string.not_network);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				// The token is read when Volley builds the request headers, not when the request
				// object is made.
				mapHeader.put("Authorization", "Bearer " + UserSession.getToken());

				return mapHeader;
			};
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(com.example.online.R.layout.loadpage_empty);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
