/*
 * Loads the signed-in user's cart from the ShopCart/GetList endpoint and shows it in a ListView
 * through CartAdapter. On a bad response it shows an error page; on a list with no lines it shows
 * an empty page. A receiver registered in onCreate and removed in onDestroy calls loadData again
 * on each czy.ACTION_CART broadcast. Every request sends the session token as a Bearer
 * Authorization header.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.model.Cart;
import com.ralmerex.set.adapter.CartAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车: the user's cart lines (the cart tab of MainActivity, and the content of CartActivity).
 * Loaded again on czy.ACTION_CART, which is sent after an order is placed.
 */
public class ShopCartFragment extends LazyLoadFragment {

	private ListView cartListView;
	private CartAdapter cartAdapter;
	/**
	 * This receiver is created and registered in onCreate, so it exists for the fragment's whole
	 * life until onDestroy.
	 */
	private BroadcastReceiver cartReceiver;

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.fragment_shop_cart);
		cartListView = (ListView) view.findViewById(R.id.lvCart);
		// The adapter starts with no carts; loadData hands it the list when the response arrives.
		cartAdapter = new CartAdapter(getActivity());
		cartListView.setAdapter(cartAdapter);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cartReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast runs the full load again, including the loading page and the
				// network check.
				loadData();
			}
		};
		getActivity().registerReceiver(cartReceiver, new IntentFilter("czy.ACTION_CART"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	@Override
	protected void loadData() {
		// The loading page shows first, so a failed network check below swaps it for the error
		// page.
		showLoading();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showError();
			return;
		}
		// The cart is requested for the user id stored in the session.
		String url = "https://api.mall.example/api/ShopCart/GetList?user_id=" + UserSession.getUserId();
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body or a body that does not parse gives null and then the error page.
				// A parsed list with no lines gives the empty page instead.
				List<Cart> carts = TextUtils.isEmpty(response) ? null : ResponseParser.parseCarts(response);
				if (carts == null) {
					showError();
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				if (carts.size() == 0) {
					showEmpty();
					return;
				}
				showContent();
				cartAdapter.setCarts(carts);
				// The adapter gets the new list before it is told to redraw, so the ListView binds
				// the fresh lines.
				cartAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError();
				// An HTTP 401 is passed to TokenManager.refreshTokenLogout. Any other failure only
				// shows the error page and the toast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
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

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
		((TextView) view.findViewById(R.id.tvEmpty)).setText("购物车还是空的~");
		return view;
	}
}
