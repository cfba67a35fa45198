/*
 * Fetches one page of designers with an authorised Volley request and reports the outcome through
 * an optional LoadCallback. On success onDataLoaded gets the parsed list; when parsing or the
 * request fails, onLoadFailed is called. The callback field is read only when the reply arrives,
 * so it may still be set after load is called.
 */
package com.ralmerex.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Designer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of the shop's designers (a JSON array of Designer) and calls back on the UI
 * thread.
 */
public class DesignerLoader {
	private Context context;
	private LoadCallback loadCallback;

	public DesignerLoader(Context context) {
		this.context = context;
	}

	public interface LoadCallback {
		void onDataLoaded(List<Designer> list);

		void onLoadFailed();
	}

	public void setLoadCallback(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	public void load(int pageIndex, int pageSize) {
		// pageIndex and pageSize go straight into the query; for example, load(2, 10) asks for
		// pageIndex=2&pageSize=10.
		String url = "https://api.shop.example/api/Designer/GetList?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppUtils.logDebug(">>>" + response);
				List<Designer> list = null;
				// A body Gson cannot parse reports onLoadFailed and skips onDataLoaded.
				try {
					// A blank body is not a failure: list stays null and onDataLoaded receives
					// null.
					if (!TextUtils.isEmpty(response)) {
						list = new Gson().fromJson(response, new TypeToken<List<Designer>>() {
						}.getType());
					}
				} catch (Exception e) {
					if (loadCallback != null) {
						loadCallback.onLoadFailed();
					}
					return;
				}
				if (loadCallback != null) {
					loadCallback.onDataLoaded(list);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 401 goes to refreshTokenLogout without the toast; in both branches the
				// callback still hears onLoadFailed.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				} else {
					AppUtils.toastRes(com.example.online.R.string.data_fail);
				}
				if (loadCallback != null) {
					loadCallback.onLoadFailed();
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
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
}
