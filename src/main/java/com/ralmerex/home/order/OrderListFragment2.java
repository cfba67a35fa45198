/*
 * Lists the logged-in user's orders in one state, picking the endpoint by the stored user type,
 * with pull-to-refresh, load-more and a confirm-receipt action. loadData, onRefresh, onLoadMore,
 * refreshOrders and the broadcast receiver all set pageIndex, previousPage and requestMode before
 * calling requestOrders. Its response handler either replaces or extends orderList according to
 * requestMode. Confirming receipt posts to the server and, on success, clears and reloads the list
 * through refreshOrders. The receiver is registered in onActivityCreated and removed in onDestroy,
 * and reloads the list whenever its action string is broadcast.
 */
package com.ralmerex.home.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.RerunGoodsActivity;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待收货
 * 
 */
public class OrderListFragment2 extends LazyLoadFragment implements
		 OrderListAdapter.OrderActionListener,
		PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {
	private View rootView;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private OrderListAdapter orderAdapter;
	/**
	 * Replaced wholesale by first loads and refreshes and extended on load-more; it can be null
	 * when parsing yields nothing.
	 */
	private List<OrderListModel> orderList;
	private int pageIndex = 1, pageSize = 15;
	/**
	 * Page before the last change, used to roll pageIndex back when a request fails or returns
	 * nothing.
	 */
	private int previousPage;
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	/**
	 * Used for reloads after confirmation and broadcasts; like the initial 0, it falls into the
	 * branches that are neither refresh nor load-more.
	 */
	private final int MODE_INIT = -3;
	private int requestMode;
	/**
	 * Order and item of the last row acted on; confirmReceive reads these fields instead of taking
	 * parameters, so they must be set first.
	 */
	private int orderId,itemId;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver stays registered from here until onDestroy.
		registerReceiver();
	}
	@Override
	protected View createSuccessView() {
		rootView = AppUtils.inflateLayout(R.layout.fragment_order_all);
		initViews();
		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) rootView.findViewById(R.id.content_view);
		orderAdapter = new OrderListAdapter(this);
		listView.setAdapter(orderAdapter);
		listView.setOnLoadListener(this);
		// When the view is rebuilt around an earlier list, load-more is enabled only if that list
		// held a full page.
		if ((orderList != null) && (orderList.size() >= pageSize))
			listView.setHasMoreData(true);
		else
			listView.setHasMoreData(false);
		orderAdapter.setOrders(orderList);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 获取列表内容
	 */
	@Override
	protected void loadData() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showError();
			return;
		}
		requestOrders();
	}

	/**
	 * ListView item监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
							Intent intent = new Intent(getActivity(),
									OrderInfoActivity.class);
							// Passes the same action string that this fragment's receiver listens
							// for.
							intent.putExtra("action", "czy.ACTION_RECEIVED_WAIT");
							intent.putExtra("order_id", orderList.get(position)
									.getOrder_id());
							// Only user types -4 and -5 also get the item id along with the order
							// id.
							if (UserSession.getInt("type", -1) == -4
									|| UserSession.getInt("type", -1) == -5)
								intent.putExtra("item_id", orderList.get(position)
										.getItem_id());
							startActivity(intent);

		}
	};

	// 获取订单列表
	private void requestOrders() {
		RequestParams params = new RequestParams();
		params.put("page_size", pageSize + "");
		params.put("page_index", pageIndex + "");
		params.put("user_id", UserSession.getUserId() + "");
		// Fixed order-state filter for this list; the same params go to every endpoint.
		params.put("cstate", "2");
		AppUtils.logDebug(">>>" + params.toString());
		String url = "";
		// The stored user type, defaulting to -1, picks the endpoint; a type outside -5 to -1
		// leaves url empty, so the request becomes just the query string.
		switch (UserSession.getInt("type", -1)) {
		case -5:
			url = "https://api.shop.example/api/NOrders/GetStoreInAreaPage";
			break;
		case -4:
			url = "https://api.shop.example/api/NOrders/GetSalesPage";
			break;
		case -3:
			url = "https://api.shop.example/api/NOrders/GetDistributorPage";
			break;
		case -2:
			url = "https://api.shop.example/api/NOrders/GetShopPage";
			break;
		case -1:
			url = "https://api.shop.example/api/NOrders/GetMyPage";
			break;

		default:
			break;
		}
		StringRequest request = new StringRequest(url + "?"
				+ params.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The pull-to-refresh or load-more indicator is closed before parsing.
				// refreshFinish takes 0 here on success and 1 in the error path.
				if (requestMode == MODE_REFRESH)
					refreshLayout.refreshFinish(0);
				else if (requestMode == MODE_LOAD_MORE)
					listView.finishLoading();
				else
					showContent();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logDebug(">>>" + response);
					List<OrderListModel> models;
					if (requestMode == MODE_LOAD_MORE) {
						models = ResponseParser.parseOrderLists(response);
						// An empty extra page turns load-more off and rolls pageIndex back, e.g.
						// from 4 to 3.
						if ((models == null) || (models.size() == 0)) {
							listView.setHasMoreData(false);
							pageIndex = previousPage;
							AppUtils.toast("已经加载完全部订单");
						} else {
							orderList.addAll(models);
							// A full page of 15 keeps load-more on; a short page turns it off and
							// reports that every order is loaded.
							if (models.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								listView.setHasMoreData(false);
								AppUtils.toast("已经加载完全部订单");
							}
							orderAdapter.setOrders(orderList);
						}
					} else {
						orderList = ResponseParser.parseOrderLists(response);
						// With no orders the list layout is hidden and the empty view shown; a
						// later non-empty response makes the layout visible again.
						if ((orderList == null) || (orderList.size() == 0)) {
							refreshLayout.setVisibility(View.GONE);
							AppUtils.toast("没有找到符合条件的订单");
							showEmpty();
						} else {
							refreshLayout.setVisibility(View.VISIBLE);
							if (orderList.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								listView.setHasMoreData(false);
							}
							AppUtils.logDebug("返回：" + orderList.size());
						}
						// The adapter is handed the new list even when it is null.
						orderAdapter.setOrders(orderList);
					}
				} else
					AppUtils.toastRes(R.string.data_fail);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pageIndex = previousPage;
				if (requestMode == MODE_REFRESH)
					refreshLayout.refreshFinish(1);
				else if (requestMode == MODE_LOAD_MORE)
					listView.finishLoading();
				else
					showError();
				// A 401 goes to the token logout path instead of the failure toast; any other
				// failure only toasts.
				if ((error != null) && (error.networkResponse != null)) {
					if (error.networkResponse.statusCode == 401)
						TokenManager.refreshTokenLogout(context);
					else
						AppUtils.toastRes(R.string.data_fail);
				} else
					AppUtils.toastRes(R.string.data_fail);

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * 确认收货
	 */
	private void confirmReceive() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", UserSession.getUserId() + "");
		// Uses the orderId and itemId that onConfirm stored just before this call.
		params.put("order_id", orderId + "");
		params.put("item_id", itemId + "");
		AppUtils.logDebug(">>>" + params.toString());
		// Both listeners dismiss the loading dialog, so each outcome clears it.
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/NOrders/Received" +"?"+params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage msg = ResponseParser.fromJson(response, ResultMessage.class);
							// Only a Success type reloads the list; any other type restores the
							// page index set aside in onConfirm, and the server message shows
							// either way.
							if (msg.getType().equals("Success")) {
								refreshOrders();
							} else {
								pageIndex = previousPage;
							}
								AppUtils.toast(msg.getContent());
						} else {
							pageIndex = previousPage;
							AppUtils.toast("确认收货失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						pageIndex = previousPage;
						if ((error != null) && (error.networkResponse != null)) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
							AppUtils.toastRes(R.string.data_fail);
						} else
							AppUtils.toastRes(R.string.abnormal_network);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching action resets to page 1 and goes through loadData, so the network check
			// runs first.
			if (intent.getAction().equals("czy.ACTION_RECEIVED_WAIT")) {
				previousPage = pageIndex;
				pageIndex = 1;
				requestMode = MODE_INIT;
				loadData();
			}
		}
	};

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_RECEIVED_WAIT");
		// getActivity must be non-null here, so this only works once the fragment is attached.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is caught; the field is then nulled so a second call skips this.
				getActivity().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 清空并重新加载订单列表
	 */
	public void refreshOrders() {
		// The list is emptied in place and given to the adapter before the request, so old rows
		// vanish while the reload runs; orderAdapter must already exist, meaning the view was
		// built.
		if (orderList != null)
			orderList.clear();
		orderAdapter.setOrders(orderList);
		previousPage = pageIndex;
		pageIndex = 1;
		requestMode = MODE_INIT;
		requestOrders();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		previousPage = pageIndex;
		pageIndex = 1;
		requestMode = MODE_REFRESH;
		requestOrders();
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			listView.finishLoading();
			return;
		}
		// For example from page 2, previousPage becomes 2 and the request asks for page 3.
		previousPage = pageIndex;
		pageIndex++;
		requestMode = MODE_LOAD_MORE;
		requestOrders();
	}

	@Override
	public void onConfirm(final OrderListModel model) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		new ConfirmDialog(getActivity()).builder()
				.setMessage("确定已收货？")
				.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Page state changes only once the user accepts the dialog; a failed
						// confirm puts pageIndex back to previousPage.
						previousPage = pageIndex;
						pageIndex = 1;
						requestMode = MODE_INIT;
						orderId = model.getOrder_id();
						itemId = model.getItem_id();
						confirmReceive();
					}
				}).show();

	}

	@Override
	public void onCustService(final OrderListModel model) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// Stored in the fields as well as passed to the after-sales screen.
		orderId = model.getOrder_id();
		itemId = model.getItem_id();
		Intent intent = new Intent(getActivity(), AfterSalesActivity.class);
		intent.putExtra("order_id",orderId);
		intent.putExtra("item_id",itemId);
		intent.putExtra("cstate",model.getOitem_state());
		startActivity(intent);
	}

	@Override
	public void onReturn(final OrderListModel model) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		Intent intent = new Intent(getActivity(), RerunGoodsActivity.class);
		intent.putExtra("return_id", model.getReturn_id());
		AppUtils.logDebug("return_id>>>"+model.getReturn_id());
		startActivity(intent);
	}

	@Override
	public void onCompleteRepair(OrderListModel model) {

	}

	@Override
	public void onCheckGoods(OrderListModel model) {

	}

	@Override
	protected View createEmptyView() {
		// Swaps in an empty page whose text says there are no related orders.
		View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关订单~");
		return view;
	}

}
