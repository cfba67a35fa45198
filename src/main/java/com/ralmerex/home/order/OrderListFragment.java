/*
 * Lists the user's orders page by page, with pull-to-refresh and load-more. loadData, the
 * broadcast receiver, ensureLoadPageView, onRefresh and onLoadMore each set the shared pageIndex,
 * lastPageIndex and loadMode, then call requestOrders. Its one response handler branches on
 * loadMode: load-more appends a page to orders, and every other mode replaces the list. The
 * adapter's action callbacks open detail screens. For session type -4 they can instead post a
 * delivery, which on success reloads from page 1.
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
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.RequestParams;
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.home.ApplycheckedEditActivity;
import com.ralmerex.home.CompleteRepairActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends LazyLoadFragment implements OrderListAdapter.OrderActionListener,PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener {
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private OrderListAdapter orderAdapter;

	/**
	 * Set to whatever the parser returns, which may be null. On a load-more page it is appended
	 * to, so a load-more relies on an earlier load having filled it.
	 */
	private List<OrderListModel> orders;
	// 页码
	private int pageIndex = 1;
	/**
	 * Page index before the latest change. A failed request or an empty load-more page restores
	 * it, so the failed page is tried again rather than skipped. Example: on page 2, load-more
	 * sets page 3, and an error puts it back to 2.
	 */
	private int lastPageIndex;
	/**
	 * Sent as page_size and also compared with each returned count. A page of 15 or more rows
	 * means more may follow.
	 */
	private int pageSize = 15;// 每页的记录数

	/**
	 * Set by the adapter callbacks and read later by deliverOrder from the confirm dialog's click,
	 * so they always hold the last order acted on.
	 */
	private int selectedOrderId;
	private int selectedItemId;
	
	private View rootView;
	/**
	 * Starts at 0, which matches none of the three modes. The first response therefore takes the
	 * same path as initMode: showContent or showError, and a full list replace.
	 */
	private int loadMode;
	//刷新模式-1
	private final int refreshMode = -1;
	//加载模式-2
	private final int loadMoreMode = -2;
	private final int initMode = -3;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only registers the receiver; no request is made here.
		loadDataIfVisible();
	}

	@Override
	protected View createSuccessView() {
		rootView=AppUtils.inflateLayout(R.layout.fragment_order_all);
		// initViews reads rootView, so rootView must be assigned first.
		initViews();
		return rootView;
	}

	private void initViews() {
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		
		listView = (PullableListView) rootView.findViewById(R.id.content_view);
		// The fragment itself receives the adapter's order actions.
		orderAdapter = new OrderListAdapter(OrderListFragment.this); 
		listView.setAdapter(orderAdapter);
		listView.setOnLoadListener(this);
		
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		if (!AppUtils.isNetworkAvailable()) {
			 AppUtils.toastRes(R.string.not_network);
			 showError();
			 return;
		}
		requestOrders();
	}

	private void requestOrders() {
		RequestParams params=new RequestParams();
		params.put("page_size", pageSize+"");
		params.put("page_index", pageIndex+"");
		params.put("user_id", UserSession.getUserId()+"");
		params.put("cstate", "1");
		AppUtils.logDebug(">>>"+params.toString());
		
		String url="";
		// The stored session type picks the endpoint, and a missing type counts as -1 (own
		// orders). Any type outside -1 to -5 leaves url empty.
		switch (UserSession.getInt("type", -1)) {
		case -5:
			//辖区内的门店订单
			url="http://api.shop.example/api/NOrders/GetStoreInAreaPage";
			break;
		case -4:
			url="http://api.shop.example/api/NOrders/GetSalesPage";
			break;
		case -3:
			url="http://api.shop.example/api/NOrders/GetDistributorPage";
			break;
		case -2:
			//门店订单查询
			url="http://api.shop.example/api/NOrders/GetShopPage";
			break;
		case -1:
			//我的订单列表
			url="http://api.shop.example/api/NOrders/GetMyPage";
			break;
		default:
			break;
		}
		
		StringRequest request = new StringRequest(url+"?"+params.toString(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// Closes whichever indicator started this request before the body is parsed.
				if (loadMode == refreshMode) {
					refreshLayout.refreshFinish(0);
				} else if(loadMode == loadMoreMode){
					listView.finishLoading();
				}else{
					showContent();
				}
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logDebug(">>>" + response);
					// An empty load-more page restores the previous index and turns off further
					// loading.
					if(loadMode==loadMoreMode){
						List<OrderListModel> mOrders=ResponseParser.parseOrderLists(response);
						if (mOrders == null || mOrders.size() == 0) {
							listView.setHasMoreData(false);
							pageIndex=lastPageIndex;
							AppUtils.toast("已经加载完全部订单");
							return ;
						}
						orders.addAll(mOrders);
						// Example: 15 rows leaves load-more on; 9 rows turns it off and shows the
						// end-of-list toast.
						if(mOrders.size()>=pageSize){
							listView.setHasMoreData(true);
						}else{
							listView.setHasMoreData(false);
							AppUtils.toast("已经加载完全部订单");
						}
						orderAdapter.setOrders(orders);
					}else{
						orders = ResponseParser.parseOrderLists(response);
						if (orders == null || orders.size() == 0) {
							// Hides the list and shows the empty view. The adapter still gets the
							// null or empty list, so old rows are cleared.
							refreshLayout.setVisibility(View.GONE);
							AppUtils.toast("没有找到符合条件的订单");
							showEmpty();
							orderAdapter.setOrders(orders);
							return;
						}
						// Shows the list again, since an earlier empty result may have hidden it.
						refreshLayout.setVisibility(View.VISIBLE);
						if(orders.size()>=pageSize){
							listView.setHasMoreData(true);
						}else{
							listView.setHasMoreData(false);
						}
						AppUtils.logDebug("返回："+orders.size());
						orderAdapter.setOrders(orders);
					}
				} else {
					AppUtils.toastRes(R.string.data_fail);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				 // Same page rollback as the empty load-more case.
				 pageIndex = lastPageIndex;
				 if(loadMode==refreshMode){
				 // Passes 1 here, the value also used when there is no network; the success path
				 // passes 0.
				 refreshLayout.refreshFinish(1);
				 }else if(loadMode==loadMoreMode){
				 listView.finishLoading();
				 }else{
					 showError();
				 }
				 if(error!=null && error.networkResponse!=null){
					 // A 401 goes to TokenManager with the context. Every other failure only shows
					 // a toast.
					 if(error.networkResponse.statusCode==401){
						 TokenManager.refreshTokenLogout(context); 
					 }else{
						 AppUtils.toastRes(R.string.data_fail);
					 }
				 }else{
					 AppUtils.toastRes(R.string.data_fail);
				 }
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}
		};
		MyApplication.getRequestQueue().add(request);
	}
	
	 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
			// position indexes orders directly, so orders must match what the adapter shows.
			intent.putExtra("order_id", orders.get(position).getOrder_id());
			// The same action string the receiver listens for.
			intent.putExtra("action", "czy.ACTION_DELIVER_WAIT");
			// Only types -4 and -5 also pass the item id.
			if(UserSession.getInt("type", -1)==-4||UserSession.getInt("type", -1)==-5){
				intent.putExtra("item_id", orders.get(position).getItem_id());
			}
			startActivity(intent);
		}
	};
	
	/**
	 * Posts the selected order and item as query parameters behind a loading dialog. A "Success"
	 * result reloads the list from page 1, and the server's message is shown whatever the result.
	 */
	private void deliverOrder(){
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		RequestParams params=new RequestParams();
		params.put("user_id", UserSession.getUserId()+"");
		params.put("orderid", selectedOrderId+"");
		params.put("itemid", selectedItemId+"");
		
		AppUtils.logDebug(">>>"+params.toString());
		LoadingDialog.show(context);
		// 1 = POST
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.shop.example/api/NOrders/SuppliesDelivery?"+params.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				 LoadingDialog.dismiss();
					if (!TextUtils.isEmpty(response)) {
						AppUtils.logDebug("返回结果：" + response);
						ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
						if (result.getType().equals("Success")) {
							ensureLoadPageView();
						}
						AppUtils.toast(result.getContent());
					} else {
						AppUtils.toastRes(R.string.data_fail);
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				 LoadingDialog.dismiss();
				 if(error!=null && error.networkResponse!=null){
					 // A 401 triggers the token handling and still falls through to the data_fail
					 // toast. A failure without any network response shows abnormal_network
					 // instead.
					 if(error.networkResponse.statusCode==401){
						 TokenManager.refreshTokenLogout(context); 
					 }
						 AppUtils.toastRes(R.string.data_fail);
						 return;
				 }
				 AppUtils.toastRes(R.string.abnormal_network);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<>();
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}
		};
		MyApplication.getRequestQueue().add(request);
	}
	
	/**
	 * Registers the receiver that reloads on the delivery action; onDestroy removes it.
	 */
	public void loadDataIfVisible() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("czy.ACTION_DELIVER_WAIT");
		getActivity().registerReceiver(deliverReceiver, filter);
	}
	
	private BroadcastReceiver deliverReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("czy.ACTION_DELIVER_WAIT")){
				// Restarts at page 1 in initMode, so the response replaces the list rather than
				// appending.
				lastPageIndex = pageIndex;
				pageIndex = 1;
				loadMode=initMode;
				loadData();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		if(deliverReceiver!=null){
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught here. Setting the field to null stops a second attempt.
			try {
				getActivity().unregisterReceiver(deliverReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			deliverReceiver=null;
		}
		super.onDestroy();
	}
	
	public void ensureLoadPageView() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// orders is null until a first response has been parsed.
		if(orders!=null){
			orders.clear();
		}
		// Clears the visible rows before the new request.
		orderAdapter.setOrders(orders);
		lastPageIndex = pageIndex;
		pageIndex = 1;
		loadMode=initMode;
		requestOrders();
	}

	@Override
	protected View createEmptyView() {
		View loading=AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView tvEmpty=(TextView) loading.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关订单~");
		return loading;
	}

	@Override
	public void onCheckGoods(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// A non-empty message on the order blocks the action and is shown instead.
		if(!TextUtils.isEmpty(order.getMsg())){
			AppUtils.toast(order.getMsg());
			return;
		}
	   selectedOrderId=order.getOrder_id();
	   selectedItemId=order.getItem_id();
		Intent intent=new Intent(getActivity(),ApplycheckedEditActivity.class);
		intent.putExtra("order_id", selectedOrderId);
		intent.putExtra("item_id", selectedItemId);
		startActivity(intent);
	}
	
	@Override
	public void onCustService(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		selectedOrderId=order.getOrder_id();
		selectedItemId=order.getItem_id();
		
		// Type -4 users confirm and post a delivery. Everyone else opens after-sales with the
		// item's state.
		if(UserSession.getInt("type", -1)==-4){
			ConfirmDialog dialog=new ConfirmDialog(getActivity());
			dialog.builder().setMessage("确认发货？").setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deliverOrder();
				}
			}).show();
		}else{
		   Intent intent=new Intent(getActivity(),AfterSalesActivity.class);
		   intent.putExtra("order_id", selectedOrderId);
		   intent.putExtra("item_id", selectedItemId);
		   intent.putExtra("cstate", order.getOitem_state());
		   startActivity(intent);
		}
	}
	
	@Override
	public void onReturn(OrderListModel order) {
	}

	@Override
	public void onConfirm(OrderListModel order) {
	}

	/**
	 * 维修完成
	 * 
	 * @param order
	 */
	@Override
	public void onCompleteRepair(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		Intent intent = new Intent(getActivity(),CompleteRepairActivity.class);
		intent.putExtra("repair_id",order.getRepair_id());
		startActivity(intent);
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			// Closes the load-more indicator, which would otherwise stay open with no request
			// pending.
			listView.finishLoading();
			return;
		}
		// Example: from page 2, lastPageIndex becomes 2 and the request asks for page 3.
		lastPageIndex = pageIndex;
		pageIndex++;
		loadMode=loadMoreMode;
		requestOrders();
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			// Closes the refresh with code 1 when there is no network, leaving pageIndex
			// unchanged.
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		lastPageIndex = pageIndex;
		pageIndex = 1;
		loadMode=refreshMode;
		requestOrders();
	}

}
