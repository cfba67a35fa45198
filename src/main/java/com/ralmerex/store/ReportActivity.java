/*
 * Shows the shop's visit, order and amount figures for yesterday and today. createLoader first
 * checks connectivity, then calls loadReport, which sends the user id and token to the stats
 * endpoint. The callbacks either store the parsed Report or set reportFailed, and createLoader
 * turns that flag into ERROR or SUCCESS. createSuccessView inflates the layout, and handleClick
 * copies the non-empty Report fields into its six labels, so the labels show whatever report holds
 * when the view is built.
 */
package com.ralmerex.store;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.model.Report;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * 报表统计
 */
public class ReportActivity extends BaseActivity {

	private TextView yesterdayFlowView;
	private TextView todayFlowView;
	private TextView yesterdayOrderView;
	private TextView todayOrderView;
	private TextView yesterdayAmountView;
	private TextView todayAmountView;
	private Report report;
	/**
	 * Set by the failure callback and reset at the start of each loadReport, so a retry does not
	 * stay stuck on an earlier failure.
	 */
	private boolean reportFailed;

	@Override
	protected void initViews() {
		titleView.setText("报表统计");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_report);
		handleClick(view);
		return view;
	}

	@Override
	protected LoadPageView.LoadState createLoader() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return LoadPageView.LoadState.ERROR;
		} else {
			loadReport();
			// reportFailed is read right after loadReport returns, so the result depends on the
			// callbacks having run by then. A null success body leaves reportFailed false, which
			// gives SUCCESS with report unchanged.
			return reportFailed ? LoadPageView.LoadState.ERROR
					: LoadPageView.LoadState.SUCCESS;
		}
	}

	@Override
	protected void handleClick(View view) {
		yesterdayFlowView = (TextView) view.findViewById(R.id.tvYestodayFlow);
		todayFlowView = (TextView) view.findViewById(R.id.tvTodayFlow);
		yesterdayOrderView = (TextView) view.findViewById(R.id.tvYestodayOtder);
		todayOrderView = (TextView) view.findViewById(R.id.tvTodayOrder);
		yesterdayAmountView = (TextView) view
				.findViewById(R.id.tvYestodayAmount);
		todayAmountView = (TextView) view.findViewById(R.id.tvTodayAmount);

		// With no report, every label keeps its layout text. Each field is also checked on its
		// own, so one empty value leaves only that label untouched.
		if (report != null) {
			if (!TextUtils.isEmpty(report.getYestoday_flow())) {
				yesterdayFlowView.setText("昨天访问量："
						+ report.getYestoday_flow());
			}
			if (!TextUtils.isEmpty(report.getToday_flow())) {
				todayFlowView.setText("今天访问量：" + report.getToday_flow());
			}
			if (!TextUtils.isEmpty(report.getYestoday_order())) {
				yesterdayOrderView.setText("昨天订单数量："
						+ report.getYestoday_order());
			}
			if (!TextUtils.isEmpty(report.getToday_order())) {
				todayOrderView
						.setText("今天订单数量：" + report.getToday_order());
			}
			if (!TextUtils.isEmpty(report.getToday_amount())) {
				todayAmountView
						.setText("今天订单金额：￥" + report.getToday_amount());
			}
			if (!TextUtils.isEmpty(report.getYestoday_amount())) {
				yesterdayAmountView.setText("昨天订单金额：￥"
						+ report.getYestoday_amount());
			}
		}
	}

	private void loadReport() {
		reportFailed = false;
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId() + "");
		AppUtils.logDebug(">>>" + params.toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.getSync("http://api.shopapp.example/api/Report/GetShopstats",
				UserSession.getToken(), params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object o) {
						if (o != null) {
							report = ResponseParser.fromJson(o,
									Report.class);
							AppUtils.logDebug("返回结果：" + o.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Object result) {
						reportFailed = true;
						AppUtils.logDebug("返回code：" + statusCode);
						// A 401 starts a token refresh in the background, but this load still ends
						// as ERROR.
						if (statusCode == 401) {
							// 刷新token
							TokenManager.refreshTokenAsync(context);
						}
					}

				});
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}


}
