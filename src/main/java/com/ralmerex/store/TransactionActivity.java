/*
 * Shows the user's balance log. onRetry checks the network and calls loadDetails, which sends a
 * Volley request with the bearer token and parses the JSON array into TransactionDetail objects.
 * It then switches between the success, empty and error pages. The parsed list is kept in details
 * and also handed to TransactionAdapter, so a tapped row's position indexes both. That row opens
 * TransactionDetailActivity with the record's mlog_id.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.home.TransactionDetailActivity;
import com.ralmerex.home.adapter.TransactionAdapter;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易明细: the balance log of the user; a row opens its detail.
 */
public class TransactionActivity extends BaseActivity2 {
	private ListView listView;
	private TransactionAdapter adapter;
	/**
	 * The list last shown; set only by a successful response and read by the item click listener.
	 */
	private List<TransactionDetail> details;

	@Override
	protected void initViews() {
		titleView.setText("交易明细");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_transaction);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		listView = (ListView) view.findViewById(R.id.lvTransaction);
		adapter = new TransactionAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, TransactionDetailActivity.class);
				// Positions match details because the adapter was given this same list.
				intent.putExtra("mlog_id", details.get(position).getMlog_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
		((TextView) view.findViewById(R.id.tvEmpty)).setText("暂无交易记录~");
		return view;
	}

	@Override
	protected void onRetry() {
		// Hidden before the network check, which switches straight to the error page when the
		// device is offline.
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		loadDetails();
	}

	private void loadDetails() {
		String url = "https://api.shop.example/api/Money/GetList?user_id=" + UserSession.getUserId();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The success page is shown first; the checks below replace it with the error or
				// empty page when the body is blank or holds no records.
				showSuccessPage();
				if (TextUtils.isEmpty(response)) {
					showErrorPage();
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				AppUtils.logDebug("返回结果：" + response);
				details = new Gson().fromJson(response, new TypeToken<List<TransactionDetail>>() {
				}.getType());
				if (details == null || details.size() == 0) {
					showEmptyPage();
				} else {
					adapter.setDetails(details);
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorPage();
				// A 401 goes to TokenManager.refreshTokenLogout instead of the failure toast; any
				// other error, or one without a network response, only toasts.
				if (error != null && error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				} else {
					AppUtils.toastRes(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley asks for headers, so the request carries the
				// session token current at sending time.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
}
