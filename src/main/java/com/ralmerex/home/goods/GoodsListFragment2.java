/*
 * Lists products from a server page by page, in one of four lists chosen by the goods_admin_type
 * session value, and lets the user put items on sale, move them to storage, delete, edit or open
 * them. Every list request is sent by ensureLoadPageView. onRefresh, onLoadMore, loadFirstPage and
 * loadData set pageIndex, savedPageIndex and loadMode before it runs, and its response handler
 * reads loadMode to choose between finishing a pull gesture and switching the page state, and
 * between appending and replacing products. State changes and deletions go to the server, and on
 * success the item is removed from the shared products list. A broadcast on the edit action
 * reloads the first page.
 */
package com.ralmerex.home.goods;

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
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.EditGoodsActivity;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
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

public class GoodsListFragment2 extends LazyLoadFragment implements
		ProductAdapter.ProductActionListener,
		PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private ProductAdapter adapter;
	/**
	 * Current rows, handed to the adapter through setProducts. A first-page load replaces this
	 * list and a load-more appends to it.
	 */
	private List<Product> products;
	private IntentFilter receiverFilter;
	/**
	 * pageIndex is 1-based. savedPageIndex holds the page from before a request so a failed or
	 * empty request can restore it. loadMode is MODE_REFRESH, MODE_LOAD_MORE, or any other value
	 * for a plain load.
	 */
	private int goodsType, pageIndex = 1, pageSize = 15, savedPageIndex,
			loadMode;
	/**
	 * Plain loads use 0, as set by loadFirstPage and by the field's default.
	 */
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only registers the edit broadcast receiver here.
		loadDataIfVisible();
	}

	@Override
	protected View createSuccessView() {
		View rootView = AppUtils
				.inflateLayout(R.layout.aty_goods_share);
		initViews(rootView);

		return rootView;
	}

	protected void initViews(View view) {
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		adapter = new ProductAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		// Resets the stored store_area to 0 before reading which list to show. List requests also
		// send store_area 0.
		UserSession.putInt("store_area", 0);
		// goods_admin_type picks the endpoint in ensureLoadPageView, from -1 to -4, and -1 is used
		// when nothing is stored.
		goodsType = UserSession.getInt("goods_admin_type", -1);

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showError();
			return;
		}
		// loadMode is left unchanged here, so with its default of 0 the response switches the page
		// to content, empty or error state.
		ensureLoadPageView();
	}

	private void ensureLoadPageView() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		String url = "";
		switch (goodsType) {
		case -1:
			url = "https://api.market.example/api/Goods/GetShares";
			break;
		case -2:
			url = "https://api.market.example/api/Goods/GetStores";
			break;
		case -3:
			url = "https://api.market.example/api/Goods/GetOffs";
			break;
		case -4:
			url = "https://api.market.example/api/Goods/ReservedList";
			break;
		}

		RequestParams params = new RequestParams();
		// The reserved list (-4) is requested without user_id.
		if (goodsType != -4) {
			params.put("user_id", UserSession.getUserId());
		}
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		params.put("store_area", "0");
		AppUtils.logDebug(">>>" + params.toString());

		// Parameters travel in the query string of a GET request, which is the default method for
		// this StringRequest constructor.
		StringRequest request = new StringRequest(url + "?" + params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// The gesture or page state is finished before the body is checked, so
						// even an empty response stops the spinner or shows content.
						if (loadMode == MODE_REFRESH) {
							refreshLayout.refreshFinish(0);
						} else if (loadMode == MODE_LOAD_MORE) {
							listView.finishLoading();
						} else {
							showContent();
						}

						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug(">>>" + response);
							// 上拉加载更多
							if (loadMode == -2) {
								// Example with pageSize 15: 15 new products keep load-more
								// enabled, 9 are appended and disable it, and 0 disable it and
								// roll pageIndex back to savedPageIndex so the next load-more asks
								// for the same page again.
								List<Product> p = ResponseParser
										.parseProducts(response);
								if (null != p && p.size() != 0) {
									products.addAll(p);
									if (p.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setHasMoreData(false);
										AppUtils.toast("已经加载完全部商品");
									}
									adapter.setProducts(products);
								} else {
									listView.setHasMoreData(false);
									pageIndex = savedPageIndex;
									AppUtils.toast("已经加载完全部商品");
								}
							}
							// 刚进界面加载数据 或者下拉刷新
							else {
								// Refresh and plain loads replace products entirely with the
								// parsed first page, and an empty result switches to the empty
								// view.
								products = ResponseParser
										.parseProducts(response);
								if (null != products && products.size() != 0) {
									if (products.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setHasMoreData(false);
									}
									AppUtils.logDebug("返回："
											+ products.size());
									adapter.setProducts(products);
								} else {
									showEmpty();
								}
							}
						} else {
							// An empty body restores the page index that was current before the
							// request.
							pageIndex = savedPageIndex;
							AppUtils.toastRes(R.string.data_fail);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Rolling back first means a retry asks for the same page: a failed
						// load-more from page 3 to 4 leaves pageIndex at 3.
						pageIndex = savedPageIndex;
						if (loadMode == MODE_REFRESH) {
							refreshLayout.refreshFinish(1);
						} else if (loadMode == MODE_LOAD_MORE) {
							listView.finishLoading();
						} else {
							showError();
						}

						if (null == error || error.networkResponse == null) {
							AppUtils.toastRes(R.string.data_fail);
						} else {
							// A 401 hands off to TokenManager instead of showing the generic
							// failure toast.
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(R.string.data_fail);
							}
						}
					}

				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);

	}

	/**
	 * 上架 state=1/下架 state=0
	 * 
	 * @param product
	 */
	private void updateGoodsState(final Product product, final int state) {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		RequestParams params = new RequestParams();
		// ctype carries the target state: 1 from onShelves, 0 from onWarehouse.
		params.put("goods_id", "" + product.getGoods_id());
		params.put("ctype", "" + state);
		AppUtils.logDebug(">>>" + params.toString());

		// The blocking dialog is dismissed in both the response and the error listener.
		LoadingDialog.show(context);

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.market.example/api/Goods/UpdateCstate?" + params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						LoadingDialog.dismiss();

						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage message = ResponseParser
									.fromJson(response, ResultMessage.class);
							// The ResultMessage type must equal Success exactly. Any other type
							// shows the message content instead.
							if (message.getType().equals("Success")) {
								if (state == 0) {
									AppUtils.toast("商品已放入仓库");
								} else {
									AppUtils.toast("商品已上架");
								}

								// 更新列表
								products.remove(product);
								adapter.setProducts(products);
								// When the last row goes, the pull layout is hidden and the empty
								// view is shown. Any remaining rows make it visible again.
								if (products == null || products.size() == 0) {
									refreshLayout.setVisibility(View.GONE);
									showEmpty();
								} else {
									refreshLayout.setVisibility(View.VISIBLE);
								}
							} else {
								AppUtils.toast(message.getContent());
							}
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LoadingDialog.dismiss();
						if (null == error || error.networkResponse == null) {
							AppUtils.toastRes(R.string.abnormal_network);
						} else {
							// Here a 401 both triggers the token handler and shows the failure
							// toast.
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);

	}

	/**
	 * 删除商品
	 * 
	 * @param product
	 */
	private void deleteGoods(final Product product) {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		RequestParams params = new RequestParams();
		// Unlike the state update, deletion sends user_id together with goods_id.
		params.put("user_id", UserSession.getUserId());
		params.put("goods_id", "" + product.getGoods_id());
		AppUtils.logDebug(">>>" + params.toString());

		LoadingDialog.show(context);

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.market.example/api/Goods/Delete?" + params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						LoadingDialog.dismiss();

						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage message = ResponseParser
									.fromJson(response, ResultMessage.class);
							if (message.getType().equals("Success")) {

								AppUtils.toast("已删除该商品");

								// 更新列表
								products.remove(product);
								adapter.setProducts(products);
								if (products == null || products.size() == 0) {
									refreshLayout.setVisibility(View.GONE);
									showEmpty();
								} else {
									refreshLayout.setVisibility(View.VISIBLE);
								}
							}
							else {
								AppUtils.toast(message.getContent());
							}
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LoadingDialog.dismiss();
						if (null == error || error.networkResponse == null) {
							AppUtils.toastRes(R.string.abnormal_network);
						} else {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
							AppUtils.toastRes(R.string.data_fail);
						}
					}

				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);

	}

	public void loadDataIfVisible() {
		// receiverFilter serves as the registered flag, so repeated calls register the receiver
		// only once.
		if (null == receiverFilter) {
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("czy.ACTION_GOODS_EDIT");
			getActivity().registerReceiver(editReceiver, receiverFilter);
		}
	}

	private BroadcastReceiver editReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// An edit broadcast reloads page 1 as a plain load, which replaces the list.
			if (intent.getAction().equals("czy.ACTION_GOODS_EDIT")) {

				loadFirstPage();
			}
		}

	};

	@Override
	public void onDestroy() {
		if (editReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException if the receiver was never
				// registered, for example when loadDataIfVisible never ran, and that exception is
				// caught and printed.
				getActivity().unregisterReceiver(editReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Setting the field to null skips unregistering on any later call.
			editReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
		((TextView) view.findViewById(R.id.tvEmpty)).setText("暂无相关商品~");

		return view;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		savedPageIndex = pageIndex;
		// A refresh always fetches page 1 again. The old index is kept so a failure can roll back
		// to it.
		pageIndex = 1;
		loadMode = MODE_REFRESH;
		ensureLoadPageView();
	}

	private void loadFirstPage() {
		savedPageIndex = pageIndex;
		pageIndex = 1;
		// 0 matches neither mode constant, so the response handler treats this as a plain load.
		loadMode = 0;
		ensureLoadPageView();
	}

	@Override
	public void onLoadMore(PullableListView pullableView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			listView.finishLoading();
			return;
		}
		loadMode = MODE_LOAD_MORE;
		savedPageIndex = pageIndex;
		// Example: from page 2 this requests page 3, with savedPageIndex set to 2.
		pageIndex++;
		ensureLoadPageView();
	}

	@Override
	public void onShelves(Product product) {
		updateGoodsState(product, 1);
	}

	@Override
	public void onWarehouse(Product product) {
		updateGoodsState(product, 0);
	}

	@Override
	public void onDelete(Product product) {
		// Reserved products can be neither deleted nor edited. The check uses only the product's
		// own flag, with no server call.
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法删除");
		} else {
			deleteGoods(product);
		}
	}

	@Override
	public void onEdit(Product product) {
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法编辑");
		} else {
			Intent intent = new Intent(getActivity(), EditGoodsActivity.class);
			intent.putExtra("goods_id", product.getGoods_id());
			startActivity(intent);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
			// position is used directly as an index into products, the same list the adapter was
			// given.
			intent.putExtra("goods_name", products.get(position).getGoods_name());
			intent.putExtra("goods_id", products.get(position).getGoods_id());
			startActivity(intent);

		}
	};
}
