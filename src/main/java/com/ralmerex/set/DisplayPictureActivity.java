/*
 * Loads the posted pictures into a list. createSuccessView builds the list and its adapter, and
 * onRetry checks the network before sending the list request. A response shows the empty page when
 * it has no text or no parsed posts; otherwise it shows the success page and hands the posts to
 * the adapter. A 401 error logs the user out through the token manager, and other errors toast a
 * failure; both show the error page.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Xspace;
import com.ralmerex.set.adapter.XspaceAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 晒图: the posted pictures a splash ad of target type 4 opens, each post with its poster, votes,
 * text and up to four photos.
 */
public class DisplayPictureActivity extends BaseActivity2 implements XspaceAdapter.OnItemSelectedListener {

	private XspaceAdapter adapter;
	private List<Xspace> xspaces;

	@Override
	protected void initViews() {
		titleView.setText("晒图");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_display_pictures);
		// The adapter is created only in handleClick, and onResponse writes the posts into it.
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		ListView listView = (ListView) view.findViewById(R.id.lvXspace);
		adapter = new XspaceAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onRetry() {
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// On the network path the request is sent only after the check passes; the offline path
		// returns after showing the error page.
		fetchXspaces();
	}

	private void fetchXspaces() {
		StringRequest request = new StringRequest("http://api.shop.example/api/Xspace/GetList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body is not parsed. A null or empty parsed list both lead to
						// the empty page below.
						xspaces = TextUtils.isEmpty(response) ? null : ResponseParser.parseXspaces(response);
						if (xspaces == null || xspaces.size() == 0) {
							showEmptyPage();
							return;
						}
						showSuccessPage();
						adapter.setXspaces(xspaces);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						// Only an HTTP 401 from the server counts as a lost login. A failure with
						// no network response falls to the generic toast.
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
							TokenManager.refreshTokenLogout(context);
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The session token is read when Volley builds the headers and is sent as a bearer
				// token.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * XspaceAdapter takes its host as this listener; no row reports a selection.
	 */
	@Override
	public void onItemSelected(Xspace xspace) {
	}
}
