/*
 * Shows the signed-in user's orders as a paged list, fetching each page from an endpoint chosen by
 * the session's user type and handing the rows to OrderListAdapter. Three fields drive every
 * fetch: pageIndex, lastPageIndex and loadType. Pull-to-refresh, load-more, the broadcast receiver
 * and the post-action reload each set them before a request goes out. The response and error
 * callbacks then read loadType to pick which loading UI to finish and whether to replace or append
 * rows, and they roll pageIndex back to lastPageIndex when a page could not be used. Row actions
 * from the adapter either open another activity with the order's ids or send a POST and then
 * reload from page 1.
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
import com.ralmerex.home.ApplycheckedEditActivity;
import com.ralmerex.home.CompleteRepairActivity;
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
 * 订单管理的全部订单
 */
public class OrderAllFragment extends LazyLoadFragment implements OrderListAdapter.OrderActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private View rootView;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private OrderListAdapter orderAdapter;
    private List<OrderListModel> orderList;
    
    /**
     * pageIndex is 1-based and is sent as page_index. pageSize is both sent as page_size and used
     * to decide whether more pages may exist: a page of 15 or more rows keeps load-more enabled.
     */
    private int pageIndex = 1, pageSize = 15;

    /**
     * orderId and itemId hold the row chosen by the last action, because the request methods take
     * no arguments and read them from here. lastPageIndex saves pageIndex before each change so
     * failure paths can restore it. loadType is 0 until some trigger sets one of the mode
     * constants.
     */
    private int orderId, itemId, loadType, lastPageIndex;
    private String orderState, orderType;
    /**
     * Only modeRefresh and modeLoadMore are tested by the callbacks. Any other loadType, including
     * modeInit and the initial 0, takes the show-content or show-error branch.
     */
    private final int modeRefresh =-1, modeLoadMore = -2, modeInit = -3;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDataIfVisible();
    }

    @Override
    protected View createSuccessView() {
        rootView = AppUtils.inflateLayout(R.layout.fragment_order_all);
        initViews();
        return rootView;
    }

    /**
     * This fragment is the refresh listener, the load-more listener and the adapter's action
     * listener, so every callback below changes the same paging fields.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = rootView.findViewById(R.id.content_view);
        orderAdapter = new OrderListAdapter(this);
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
        requestOrderList();
    }

    /**
     * Builds a GET URL with page_size, page_index and user_id in the query string and queues it on
     * the application-wide Volley queue. The result is applied in onResponse according to the
     * loadType in effect when the response arrives.
     */
    private void requestOrderList() {
        RequestParams params = new RequestParams();
        params.put("page_size", "" + pageSize);
        params.put("page_index", "" + pageIndex);
        params.put("user_id", "" + UserSession.getUserId());
        AppUtils.logDebug(">>>" + params.toString());      
        String reqURL = "";
        // A missing "type" value defaults to -1, so it uses the first endpoint. Any value outside
        // -1 to -5 leaves reqURL empty, and the request URL is then just "?" plus the params.
        switch (UserSession.getInt("type", -1)) {
			case -1: //用户
				reqURL = "http://api.shop.example/api/NOrders/GetMyPage";
				break;
			case -2: //门店
				reqURL = "http://api.shop.example/api/NOrders/GetShopPage";
				break;
			case -3: //经销商
				reqURL = "http://api.shop.example/api/NOrders/GetDistributorPage";
				break;				
			case -4: //导购
				reqURL = "http://api.shop.example/api/NOrders/GetSalesPage";
				break;
			case -5: //区域经理
				reqURL = "http://api.shop.example/api/NOrders/GetStoreInAreaPage";
				break;
			default:
				break;
		}

        StringRequest sr = new StringRequest(reqURL + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// The pending spinner or footer is finished before the body is looked at, so it
            	// stops even when the body is empty.
            	if (loadType == modeRefresh) {
            		refreshLayout.refreshFinish(0);
                } else if (loadType == modeLoadMore) {
                	listView.finishLoading();
                }else {
                	showContent();
                }
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug(">>>" + response);
                    // Load-more appends. For example, with pageSize 15, a page of 7 rows is added,
                    // hasMoreData goes false and the toast shows. An empty page instead restores
                    // pageIndex: after onLoadMore moved it from 2 to 3, it goes back to 2, so the
                    // next load-more asks for page 3 again.
                    if(loadType == modeLoadMore){
                    	List<OrderListModel> orders = ResponseParser.parseOrderLists(response);
                    	 if(orders != null && orders.size() != 0){
                          orderList.addAll(orders);
                          if(orders.size() >= pageSize){
                          	listView.setHasMoreData(true);
                          }else{
                          	listView.setHasMoreData(false);
                          	AppUtils.toast("已经加载完全部订单");
                          }
                          orderAdapter.setOrders(orderList);
                       }else{
                      	listView.setHasMoreData(false);
                      	pageIndex = lastPageIndex;
                      	AppUtils.toast("已经加载完全部订单");
                      }
                   }else{
                   	// Every mode other than load-more replaces orderList with the parsed page. A
                   	// null or empty result hides the list layout and shows the empty view. The
                   	// adapter receives the list in both cases.
                   	orderList = ResponseParser.parseOrderLists(response);
                   	if (orderList != null && orderList.size() != 0) {
                   		refreshLayout.setVisibility(View.VISIBLE);
                   		if(orderList.size() >= pageSize){
                   			listView.setHasMoreData(true);
                   		}else{
                   			listView.setHasMoreData(false);
                   		}
            		   AppUtils.logDebug("返回：" + orderList.size());
                   }else{
                	   refreshLayout.setVisibility(View.GONE);
                       AppUtils.toast("没有找到符合条件的订单");
                       showEmpty();
                   }
                   orderAdapter.setOrders(orderList);
                   }
                } else {
                    // An empty body only shows a toast; the list and pageIndex are left as they
                    // were.
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Every failure undoes the page step first. refreshFinish gets 1 here and 0 on
            	// success as its result code.
            	pageIndex = lastPageIndex;
            	if (loadType == modeRefresh) {
            		refreshLayout.refreshFinish(1);
                } else if (loadType == modeLoadMore) {
                	listView.finishLoading();
                } else {
                	showError();
                }
                // A 401 status goes to TokenManager.refreshTokenLogout without a toast. Other
                // statuses, or errors with no HTTP response such as timeouts, show data_fail.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    } else {
                        AppUtils.toastRes(R.string.data_fail);
                    }
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(sr);
    }

    /**
     * Sends a POST to the cancel endpoint with user_id and order_id in the query string, so
     * orderId must be set before the call. The loading dialog opened here is dismissed in both
     * callbacks.
     */
    private void cancelOrder() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);
        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "http://api.shop.example/api/NOrders/Cancel" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage rs = ResponseParser.fromJson(response, ResultMessage.class);
                    // The result type must equal "Success" exactly; only then is the list reloaded
                    // from page 1 and the server's message shown.
                    if (rs.getType().equals("Success")) {
                    	//重新加载订单列表
                    	ensureLoadPageView();
                        AppUtils.toast(rs.getContent());
                    } else {
                        AppUtils.toast("取消订单失败！");
                    }
                } else {
                    AppUtils.toast("取消订单失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // On 401 the logout hand-off runs and data_fail is still shown. With no HTTP
                // response, abnormal_network is shown instead.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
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
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(sr);
    }

    /**
     * Same request shape as cancelOrder, posted to the delete endpoint. The server's content
     * message is shown whether or not the type is "Success".
     */
    private void deleteOrder() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);
        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "http://api.shop.example/api/NOrders/Delete" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage rs = ResponseParser.fromJson(response, ResultMessage.class);
                    if (rs.getType().equals("Success")) {
                        ensureLoadPageView();
                    }
                    AppUtils.toast(rs.getContent());
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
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
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(sr);
    }

    /**
     * Posts order_id and item_id to the received endpoint. onConfirm has already set pageIndex to
     * 1 and loadType to modeInit before calling it. For that reason each failure path here puts
     * pageIndex back to lastPageIndex, while success reloads through ensureLoadPageView.
     */
    private void confirmReceived() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);
        params.put("item_id", "" + itemId);
        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "http://api.shop.example/api/NOrders/Received" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage rs = ResponseParser.fromJson(response, ResultMessage.class);
                    if (rs.getType().equals("Success")) {
                        ensureLoadPageView();
                    } else {
                        pageIndex = lastPageIndex;
                    }
                    AppUtils.toast(rs.getContent());
                } else {
                    pageIndex = lastPageIndex;
                    AppUtils.toast("确认收货失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                pageIndex = lastPageIndex;
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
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
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(sr);
    }
    
    /**
     * Posts the ids under the keys "orderid" and "itemid", without underscores, unlike the other
     * calls. Its caller does not move pageIndex, so no failure path restores it.
     */
    private void confirmDelivery() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("orderid", "" + orderId);
        params.put("itemid", "" + itemId);
        AppUtils.logDebug(">>>" + params.toString());
        LoadingDialog.show(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "http://api.shop.example/api/NOrders/SuppliesDelivery" + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logDebug("返回结果：" + response);
                    ResultMessage rs = ResponseParser.fromJson(response, ResultMessage.class);
                    if (rs.getType().equals("Success")) {
                        ensureLoadPageView();
                    }
                    AppUtils.toast(rs.getContent());
                } else {
                    AppUtils.toastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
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
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + UserSession.getToken());
                return map;
            }
        };

        MyApplication.getAppInstance().addToRequestQueue(sr);
    }

    /**
     * The same action string is passed to OrderInfoActivity as its "action" extra. On receipt the
     * list restarts at page 1 in init mode and goes through loadData, so with no network the error
     * page appears.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_ORDER_ALL")) {
            	lastPageIndex = pageIndex;
            	pageIndex = 1;
            	loadType = modeInit;
                loadData();
            }
        }
    };

    /**
     * Registers with the activity rather than the fragment, so the unregister in onDestroy must
     * use getActivity() as well.
     */
    public void loadDataIfVisible() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_ALL");
        getActivity().registerReceiver(orderReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which is caught here. Nulling the field makes any later call skip the block.
     */
    @Override
    public void onDestroy() {
        if (orderReceiver != null) {
            AppUtils.logDebug(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            orderReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckGoods(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (!TextUtils.isEmpty(model.getMsg())) {
            AppUtils.toast(model.getMsg());
            return;
        }
        orderId = model.getOrder_id();
        itemId = model.getItem_id();
        Intent intent = new Intent(getActivity(), ApplycheckedEditActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("item_id", itemId);
        startActivity(intent);
    }

    @Override
    public void onConfirm(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        new ConfirmDialog(getActivity()).builder().setMessage("确定已收货？").setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	lastPageIndex = pageIndex;
            	pageIndex = 1;
            	loadType = modeInit;
                orderId = model.getOrder_id();
                itemId = model.getItem_id();
                confirmReceived();
            }
        }).show();
    }

    @Override
    public void onCustService(OrderListModel model) { //确认出货
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        orderId = model.getOrder_id();
        itemId = model.getItem_id();
        
        // Type -4 gets a confirm dialog and then confirmDelivery. Every other type, including an
        // unset one read as -1, opens AfterSalesActivity with the ids and the row's oitem_state
        // under "cstate".
        switch (UserSession.getInt("type", -1)) {
		case -4: //导购确认出货
			
			 new ConfirmDialog(getActivity()).builder().setMessage("确认发货？").setPositiveButton(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	confirmDelivery();
		            }
		        }).show();
			
			break;

		default: //其它用户类型进入售后
			 Intent intent = new Intent(getActivity(), AfterSalesActivity.class);
		        intent.putExtra("order_id", orderId);
		        intent.putExtra("item_id", itemId);
		        intent.putExtra("cstate", model.getOitem_state());
		        startActivity(intent);
			break;
		}
       
       
    }

    /**
     * position indexes the current orderList, so it relies on the adapter showing that same list.
     * item_id is added only for types -4 and -5, while order_id and the reload action are always
     * sent.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.toastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
            intent.putExtra("order_id", orderList.get(position).getOrder_id());
            intent.putExtra("action", "czy.ACTION_ORDER_ALL");
            
            switch (UserSession.getInt("type",-1)) {
			case -4: //导购
				intent.putExtra("item_id", orderList.get(position).getItem_id());
				break;
			case -5: //区域经理
				intent.putExtra("item_id", orderList.get(position).getItem_id());
				break;
			default:
				break;
			}
            
            startActivity(intent);
        }
    };

    /**
     * Clears the list and pushes it to the adapter so old rows disappear at once, then fetches
     * page 1 in init mode. With no network it only shows a toast and leaves the list as it is.
     */
    public void ensureLoadPageView() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (orderList != null) {
            orderList.clear();
            orderAdapter.setOrders(orderList);
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadType = modeInit;
        requestOrderList();       
    }

    @Override
    protected View createEmptyView() {
        View empty_view = AppUtils.inflateLayout(R.layout.loadpage_empty);
        ((TextView) empty_view.findViewById(R.id.tvEmpty)).setText("暂无相关订单~");
        return empty_view;
    }

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            listView.finishLoading();
            return;
        }
		lastPageIndex = pageIndex;
        pageIndex++;
        loadType = modeLoadMore;
        requestOrderList();
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
		lastPageIndex = pageIndex;
        pageIndex = 1;
        loadType = modeRefresh;
        requestOrderList();
	}

	@Override
	public void onCompleteRepair(OrderListModel model) {
		if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
		  Intent intent = new Intent(getActivity(), CompleteRepairActivity.class);
		  intent.putExtra("repair_id", model.getRepair_id());
	      startActivity(intent);
	}

	@Override
	public void onReturn(OrderListModel model) {
		if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
		  Intent intent = new Intent(getActivity(), RerunGoodsActivity.class);
		  intent.putExtra("return_id", model.getReturn_id());
	      startActivity(intent);
	}
}
