/*
 * Shows one category's group-buy products as a paged list and lets the user open a product or
 * start a group-buy order. onCreate picks the category id from the id list and index that
 * newInstance stores in the arguments. loadData, onRefresh and onLoadMore each set pageIndex,
 * previousPage and requestMode before calling requestProducts, whose response handler uses
 * requestMode to either replace or extend productList and hand it to the adapter. An empty or
 * failed extra page rolls pageIndex back to previousPage, and onGroupBuy packs one product into an
 * order-submit screen.
 */
package com.ralmerex.home.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.goods.adapter.GroupBuyAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductModel;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类拼团商品列表
 * 
 */
public class CollectionFragment extends LazyLoadFragment implements
		 GroupBuyAdapter.GroupBuyListener,PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener {

	/**
	 * Rows shown by the adapter; replaced on a first load or refresh and appended to on load-more,
	 * so it is null until the first parsed response.
	 */
	private List<Product> productList;
	/**
	 * pageIndex is 1-based; previousPage keeps the page before the last change so failures can
	 * roll back; requestMode starts at 0, which matches neither mode constant, so the first load
	 * takes the plain branches of the response handler.
	 */
	private int pageIndex = 1,previousPage, pageSize = 15,requestMode;
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private GroupBuyAdapter productAdapter;
	private int tabIndex;
	private List<Integer> tabIds = new ArrayList<Integer>();
	private int goodsNavId;


	// Read in onCreate: the first load runs from onCreateView, before onActivityCreated.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			tabIds = bundle.getIntegerArrayList("content");
			tabIndex = bundle.getInt("flag");
		}
		AppUtils.logDebug("onActivityCreatedflag>>>"+tabIndex);
		// Arguments from newInstance are required: with none, tabIds stays empty and get(0)
		// throws, and flag must be a valid index into the list.
		goodsNavId = tabIds.get(tabIndex);
	}
	@Override
	protected View createSuccessView() {
		View rootView = AppUtils.inflateLayout(R.layout.aty_collection);
		initViews(rootView);
		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View rootView) {
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) rootView
				.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		productAdapter = new GroupBuyAdapter(context);
		productAdapter.setListener(this);
		listView.setAdapter(productAdapter);
		// Load-more stays off until a response returns a full page.
		listView.setHasMoreData(false);
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, GoodsInfoActivity.class);
			// Position indexes productList directly, so the adapter rows must keep the same order
			// as this list.
			intent.putExtra("goods_name", productList.get(position)
					.getGoods_name());
			intent.putExtra("goods_id", productList.get(position).getGoods_id());
			intent.putExtra("activity_id", productList.get(position).getActivityId());
			startActivity(intent);
		}
	};

	// 获取商品列表
	private void requestProducts() {
		// The query carries page size, 1-based page index and the category id chosen in onCreate;
		// for example page 2 of category 7 asks for page_index=2&cateId=7.
		String url = "https://api.shop.example/api/Goods/GetNavigateList" + "?page_size=" + pageSize
				+ "&page_index=" + pageIndex + "&cate=10&cateId="+ goodsNavId;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						AppUtils.logDebug("返回：" + response);
						// Content is shown before branching, so an empty first page switches to
						// the empty view right afterwards.
						showContent();
						if (requestMode == MODE_REFRESH)
							refreshLayout.refreshFinish(0);
						List<Product> products;
						if (!TextUtils.isEmpty(response)) {
							if (requestMode == MODE_LOAD_MORE) {
								// The footer is released once the response arrives.
								listView.finishLoading();
								products = ResponseParser
										.parseProducts(response);
								// An empty extra page means the end was reached: the footer shows
								// the end text and pageIndex rolls back, e.g. from 4 to 3, so a
								// later pull asks for page 4 again.
								if ((products == null)
										|| (products.size() == 0)) {
									listView.setMore("没有更多拼团了");
									pageIndex = previousPage;
								} else {
									productList.addAll(products);
									// 设置都如是否需要继续加载
									if (products.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setHasMoreData(false);
									}
									productAdapter.setProducts(productList);
									productAdapter.notifyDataSetChanged();
								}
							} else {
								productList = ResponseParser
										.parseProducts(response);
								if ((productList == null)
										|| (productList.size() == 0)) {
									// A fresh empty list keeps productList non-null, so a later
									// load-more append has a target and the adapter drops old
									// rows.
									productList = new ArrayList<Product>();
									productAdapter.setProducts(productList);
									productAdapter.notifyDataSetChanged();
									showEmpty();
								} else {
									// A full page of 15 or more rows hints that more may exist; a
									// shorter page sets the end text on the footer.
									if (productList.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setMore("没有更多拼团了");
									}
									AppUtils.logDebug("返回："
											+ productList.size());
									productAdapter.setProducts(productList);
									productAdapter.notifyDataSetChanged();
								}
							}
						} else {
							// An empty body shows the empty view, or on load-more releases the
							// footer and restores the page. A parsed empty list shows the
							// content view instead.
							if (requestMode == MODE_LOAD_MORE) {
								listView.finishLoading();
								pageIndex = previousPage;
							} else
								showError();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Every failure rolls pageIndex back first; refreshFinish takes 1 here
						// against 0 on success.
						pageIndex = previousPage;
						if (requestMode == MODE_REFRESH)
							refreshLayout.refreshFinish(1);
						else if (requestMode == MODE_LOAD_MORE)
							listView.finishLoading();
						else
							showError();
						if ((error != null) && (error.networkResponse != null)) {
							if (error.networkResponse.statusCode == 401) {
								// A 401 goes through the token logout path, and the failure toast
								// below still shows afterwards.
								TokenManager.refreshTokenLogout(context);
							}
						}
						AppUtils.toastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The bearer token is read each time the request asks for headers, not when the
				// request object is built.
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	protected void loadData() {
		showLoading();
		// Without a network the loading view gives way to the error view and no request is queued.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showError();
			return;
		}
			requestProducts();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		// Refresh restarts at page 1 but remembers the old page, so a failed refresh returns
		// pageIndex to where the list was.
		previousPage = pageIndex;
		pageIndex = 1;
		requestMode = MODE_REFRESH;
		requestProducts();
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			listView.finishLoading();
			return;
		}
		// Load-more moves one page on, e.g. 2 to 3; the handlers restore previousPage if the page
		// is empty or the request fails.
		previousPage = pageIndex;
		pageIndex++;
		requestMode = MODE_LOAD_MORE;
		requestProducts();
	}

	@Override
	public void onGroupBuy(Product product) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// An empty user id means no one is logged in, so the login screen opens instead of an
		// order.
		if (TextUtils.isEmpty(UserSession.getUserId())) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			// The product's user id is compared with the logged-in id to block buying one's own
			// goods.
			if (Integer.valueOf(UserSession.getUserId()) == product.getUser_id()) {
				AppUtils.toast("不能购买自己的商品~");
				return;
			}
			// The order screen receives a one-item list built from the product's default product
			// id, prices and minimum buy count.
			List<ProductModel> products = new ArrayList<ProductModel>();
			ProductModel model = new ProductModel();
			model.setGoods_name(product.getGoods_name());
			model.setGoods_id(product.getGoods_id());
			model.setProduct_id(product.getDefaultProductId());
			model.setSaleprice(product.getSaleprice());
			model.setCost_price(product.getCost_price());
			model.setActivityNums(product.getMinbuy_num());
			model.setImg_default(product.getImg_default());
			model.setSupplier_id(product.getUser_id());
			model.setProduct_sn(product.getGoods_sn());
			model.setPcate_id(product.getPcate_id());
			products.add(model);
			Intent intent = new Intent(context, OrderSubmitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("source", 3);
			// Amount is the unit sale price times the minimum buy count, e.g. 12.5 × 2 = 25.0.
			bundle.putDouble("amount", product.getSaleprice()*product.getMinbuy_num());
			bundle.putInt("activity_id", product.getActivityId());
			bundle.putInt("activity_type",3);
			bundle.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) products);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		MyApplication.getAppInstance().cancelDefaultRequests();
		super.onDestroy();
	}

	public static CollectionFragment newInstance(List<Integer> tabIds, int index) {
		Bundle args = new Bundle();
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		args.putIntegerArrayList("content", (ArrayList<Integer>) tabIds);
		args.putInt("flag", index);
		CollectionFragment fragment = new CollectionFragment();
		fragment.setArguments(args);
		return fragment;

	}

}
