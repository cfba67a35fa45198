/*
 * Shows a paged, pull-to-refresh list of products from the GetShares endpoint for the session
 * user, filtered by category, and lets the user edit a row, delete it or move it to the warehouse.
 * The first load runs through createLoader, which calls fetchShareState and then fetchCategories,
 * and turns the resulting layoutMode into success, empty or error; createSuccessView then binds
 * the fetched products to the list. Later loads go through requestShares, whose mode decides which
 * indicator is closed and whether the page replaces or extends products. pageIndex moves before
 * each request, and savedPageIndex holds the value to roll back to on failure or on an empty
 * load-more page. A receiver registered in initViews and released in onDestroy reloads page one
 * after an edit broadcast.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmerex.adapter.CategoryChildAdapter;
import com.ralmerex.adapter.CategoryParentAdapter;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * Acts as its own click, row-action, pull-to-refresh and load-more listener, so list and button
 * events all land in methods of this class.
 */
public class GoodsShareActivity extends BaseActivity implements View.OnClickListener,
		ProductAdapter.ProductActionListener, PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {
	/**
	 * One-based page number sent as page_index; reset to 1 for a normal load or refresh and
	 * incremented for load more.
	 */
	private int pageIndex = 1;
	/**
	 * Items requested per page; also the threshold for deciding whether another page may exist.
	 */
	private int pageSize = 15;
	// request modes: 0 = normal load, -1 = pull to refresh, -2 = load more
	private final int refreshMode = -1;
	private final int loadMoreMode = -2;

	/**
	 * Page number to restore when a request fails or a load-more page comes back empty.
	 */
	private int savedPageIndex;
	/**
	 * Mode of the latest request, one of 0, refreshMode or loadMoreMode, passed on to
	 * requestShares.
	 */
	private int loadMode;

	private TextView categoryLabel;
	private Button filterButton, openSearchButton;
	private LinearLayout searchLayout, categoryLayout;
	private String keyword;
	/**
	 * Category filter sent as cate_id; the first parent entry sets it to 0.
	 */
	private int cateId;

	private PopupWindow categoryPopup;
	private List<Category> categories = new ArrayList<Category>();
	private CategoryParentAdapter parentAdapter;
	private CategoryChildAdapter childAdapter;
	private ListView parentList;
	private ListView childList;

	/**
	 * Position of the parent category last tapped; the child handler reads its children from this
	 * entry.
	 */
	private int selectedParentIndex;

	private PullToRefreshLayout refreshLayout;
	private PullableListView contentList;

	/**
	 * Current list contents; replaced by a normal load or refresh, appended to by load more, and
	 * null when parsing yields nothing.
	 */
	private List<Product> products;
	private ProductAdapter productAdapter;

	/**
	 * Opens the detail screen with the name and id of the product at the tapped index; the index
	 * lines up because the adapter is given this same list.
	 */
	private AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			Intent intent = new Intent(GoodsShareActivity.this,
					GoodsInfoActivity.class);
			intent.putExtra("goods_name", products.get(position).getGoods_name());
			intent.putExtra("goods_id", products.get(position).getGoods_id());
			startActivity(intent);
		}
	};

	/**
	 * Marks the tapped parent and shows its children with none selected. Position 0 acts as the
	 * all-categories entry: it closes the popup, clears the filter and reloads page one, while
	 * other positions keep the popup open so a child can be picked.
	 */
	private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectedParentIndex = position;
			parentAdapter.setData(categories, categories.get(position).getCate_id());
			childAdapter.setData(categories.get(position).getChildren(), 0);
			if (categories.get(position).getChildren() != null
					&& categories.get(position).getChildren().size() > 0) {
				childList.setSelection(0);
			}
			if (position == 0) {
				categoryLabel.setText("全部");
				categoryPopup.dismiss();
				loadMode = 0;
				cateId = 0;
				pageIndex = 1;
				savedPageIndex = 1;
				// 5 = page loaded successfully
				if (layoutMode != 5) {
					// When the success view is not showing, the whole load page is rerun so that
					// view gets created; otherwise a plain request updates the existing list.
					loadPage.reload();
				} else {
					requestShares(loadMode);
				}
			}
		}
	};

	/**
	 * Applies the tapped child of the selected parent as the filter, shows its name in the label
	 * and reloads page one the same way the all-categories entry does.
	 */
	private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			childAdapter.setData(categories.get(selectedParentIndex).getChildren(),
					categories.get(selectedParentIndex).getChildren().get(
							position).getCate_id());

			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
			}
			categoryLabel.setText(categories.get(selectedParentIndex)
					.getChildren().get(position).getCate_name());
			cateId = categories.get(selectedParentIndex).getChildren()
					.get(position).getCate_id();
			loadMode = 0;
			pageIndex = 1;
			savedPageIndex = 1;

			if (layoutMode != 5) {
				loadPage.reload();
			} else {
				requestShares(loadMode);
			}

		}
	};

	/**
	 * Wires up the success view: binds the refresh layout and pullable list to this activity and
	 * seeds the adapter with the products from fetchShareState. Load more starts enabled only for
	 * a full first page, e.g. 15 items with pageSize 15 enables it, 9 items disables it.
	 */
	@Override
	protected void handleClick(View view) {
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);

		contentList = (PullableListView) view.findViewById(R.id.content_view);
		contentList.setOnLoadListener(this);

		if (this.products == null || this.products.size() < pageSize) {
			contentList.setHasMoreData(false);
		} else {
			contentList.setHasMoreData(true);
		}
		productAdapter = new ProductAdapter(GoodsShareActivity.this);
		contentList.setAdapter(productAdapter);
		productAdapter.setProducts(products);
		contentList.setOnItemClickListener(productClickListener);
	}

	/**
	 * Builds the category popup on the first tap of the category area; the parent adapter starts
	 * with categories as they are then, with no selection.
	 */
	private void setupCategoryPopup() {
		View contentView = AppUtils.inflateLayout(R.layout.double_list);
		categoryPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		categoryPopup.setAnimationStyle(R.style.menuAnimBottom);

		parentList = (ListView) contentView.findViewById(R.id.parentList);
		childList = (ListView) contentView.findViewById(R.id.childrenList);

		parentAdapter = new CategoryParentAdapter(this);
		parentAdapter.setData(categories, 0);
		parentList.setAdapter(parentAdapter);
		parentList.setOnItemClickListener(parentItemClickListener);

		childAdapter = new CategoryChildAdapter(this);
		childList.setOnItemClickListener(childItemClickListener);
		childList.setAdapter(childAdapter);

		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);
		// A transparent background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		ColorDrawable dwColor = new ColorDrawable(0x00000000);
		categoryPopup.setBackgroundDrawable(dwColor);
		// Clears the selected state set on the label when the popup opened, however the popup is
		// closed.
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				categoryLabel.setSelected(false);
			}
		});
	}

	/**
	 * Fetches one page for the current pageIndex, cateId and keyword. Mode 0 shows a loading
	 * dialog, refreshMode finishes the pull-to-refresh, loadMoreMode appends to products, and the
	 * other modes replace the list.
	 */
	private void requestShares(final int mode) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		params.put("cate_id", "" + cateId);

		// A null or empty keyword sends no name filter.
		if (!TextUtils.isEmpty(keyword)) {
			params.put("goods_name", keyword);
		}

		FinalHttp fh = new FinalHttp();
		fh.get("http://api.shop.example/api/Goods/GetShares", UserSession.getToken(), params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						// Only a normal load shows the blocking dialog, and not while the app is
						// in the background; refresh and load more use their own indicators.
						if (mode == 0 && !AppUtils.isAppInBackground(context)) {
							LoadingDialog.show(context);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						if (mode == 0) {
							LoadingDialog.dismiss();
						}
						if (mode == refreshMode) {
							// refreshFinish(0) reports success to the layout; the failure path
							// passes 1.
							refreshLayout.refreshFinish(0);
						}
						if (t != null) {
							AppUtils.logDebug("返回结果：" + t.toString());
							if (mode == loadMoreMode) {
								// append the next page after a short delay
								Handler handler = new Handler() {

									@Override
									public void handleMessage(Message msg) {
										// The footer closes only when the delayed message runs,
										// 1500 ms later, and the page is parsed then. An empty
										// page rolls pageIndex back, e.g. page 4 empty returns it
										// to 3 so the next load more asks for 4 again; a page
										// shorter than pageSize turns load more off.
										contentList.finishLoading();
										List<Product> product_s = ResponseParser.parseProducts(t
												.toString());
										if (product_s == null
												|| product_s.size() == 0) {
											contentList
													.setHasMoreData(false);
											pageIndex = savedPageIndex;
											AppUtils.toast("已经加载完全部商品");
										} else {
											products.addAll(product_s);
											productAdapter
													.setProducts(products);
											if (product_s.size() >= pageSize) {
												contentList
														.setHasMoreData(true);
											} else {
												contentList
														.setHasMoreData(false);
											}
										}
									}
								};
								handler.sendEmptyMessageDelayed(0, 1500);
							} else {
								// A normal load or refresh replaces products; an empty result
								// switches to the empty view through retryLoad, and a non-empty
								// one keeps load more on only for a full page.
								products = ResponseParser.parseProducts(t.toString());
								if (products == null || products.size() == 0) {
									// 4 = empty page
									layoutMode = 4;
									retryLoad();
								} else {
									if (products.size() >= pageSize) {
										contentList.setHasMoreData(true);
									} else {
										contentList.setHasMoreData(false);
									}
									AppUtils.logDebug("返回："
											+ products.size());
									productAdapter.setProducts(products);
								}
							}
						} else {
							// A null body leaves the list as it was.
							AppUtils.toast("没有相关商品");
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int code, Object msg) {
						// Every failure restores the page saved before the request, so a failed
						// load more from page 3 to 4 leaves pageIndex at 3.
						pageIndex = savedPageIndex;
						if (mode == 0) {
							LoadingDialog.dismiss();
						}
						if (mode == refreshMode) {
							refreshLayout.refreshFinish(1);
						}
						if (mode == loadMoreMode) {
							contentList.finishLoading();
						}
						// HTTP 401 means the token was rejected, so the session is handed to
						// refreshTokenLogout.
						if (code == 401) {
							TokenManager.refreshTokenLogout(context);
						}
						AppUtils.toastRes(R.string.abnormal_network);
						super.onFailure(code, msg);
					}
				});
	}

	/**
	 * Loader-time form of the first page request. It sends the same query through getSync and
	 * records the outcome only in layoutMode (5 with items, 4 for an empty or null body, 3 on
	 * failure), chaining to fetchCategories on success; createLoader reads layoutMode straight
	 * after the call.
	 */
	private void fetchShareState() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		params.put("cate_id", "" + cateId);

		if (!TextUtils.isEmpty(keyword)) {
			params.put("goods_name", keyword);
		}

		FinalHttp fh = new FinalHttp();
		fh.getSync("http://api.shop.example/api/Goods/GetShares", UserSession.getToken(),
				params, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						// 5 = success, 4 = empty
						layoutMode = 5;
						if (t != null) {
							AppUtils.logDebug("返回结果：" + t.toString());
							// Stores the page in products so createSuccessView can pass it to the
							// adapter.
							products = ResponseParser.parseProducts(t.toString());
							if (products == null || products.size() == 0) {
								layoutMode = 4;
							}
						} else {
							layoutMode = 4;
						}
						fetchCategories();
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int code, Object msg) {
						if (code == 401) {
							// Unlike the list request, a 401 here refreshes the token in the
							// background instead of logging out.
							TokenManager.refreshTokenAsync(context);
						}
						// 3 = error
						layoutMode = 3;
						super.onFailure(code, msg);
					}
				});
	}

	/**
	 * Loads the category tree for the popup and replaces categories on success; it runs only after
	 * a successful fetchShareState.
	 */
	private void fetchCategories() {
		AppUtils.logDebug(">>>" + new AjaxParams().toString());
		FinalHttp fh = new FinalHttp();
		fh.getSync("http://api.shop.example/api/Category/GetList", UserSession.getToken(), null,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							AppUtils.logDebug("返回结果：" + t.toString());
							// parseCategories may yield null, in which case onClick will not open
							// the popup.
							categories = ResponseParser.parseCategories(t
									.toString());
							if (categories != null) {
								AppUtils.logDebug("返回："
										+ categories.size());
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int code, Object msg) {
						AppUtils.logDebug("返回code：" + code);
						if (code == 401) {
							TokenManager.refreshTokenAsync(context);
						}
					}
				});
	}

	/**
	 * Deletes a product on the server, sending user and goods ids in the query string of a
	 * body-less POST. A Success reply removes the same object from products, and an emptied list
	 * switches to the empty view; any other reply shows the server's message.
	 */
	private void deleteProduct(final Product product) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("goods_id",""+product.getGoods_id());

		AppUtils.logDebug(">>>" + params.toString());

		FinalHttp fh = new FinalHttp();
		fh.post("http://api.shop.example/api/Goods/Delete" + "?"
				+ params.toString(), UserSession.getToken(), null,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						LoadingDialog.show(GoodsShareActivity.this);
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						LoadingDialog.dismiss();
						if (t != null) {
							AppUtils.logDebug("返回结果：" + t.toString());
							ResultMessage result = ResponseParser.fromJson(t,
									ResultMessage.class);
							if (result.getType().equals("Success")) {
								AppUtils.toast("已删除该商品");
								products.remove(product);
								productAdapter.setProducts(products);
								if (products == null
										|| products.size() == 0) {
									layoutMode = 4;
									retryLoad();
								}
							} else {
								AppUtils.toast(result.getContent());
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int code, Object msg) {
						LoadingDialog.dismiss();
						if (code == 401) {
							TokenManager.refreshTokenLogout(context);
						}
						AppUtils.toastRes(R.string.abnormal_network);
						super.onFailure(code, msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The clicked view's screen position gives the horizontal offset for the popup.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		switch (v.getId()) {
		case R.id.llGoodsCate:
			// No popup without categories, e.g. when fetchCategories failed or has not run.
			if (categories == null || categories.size() == 0){
				return;
			}
			categoryLabel.setSelected(true);
			if (categoryPopup == null) {
				setupCategoryPopup();
			}
			categoryPopup.showAsDropDown(categoryLayout, location[0], 0);
			break;
		case R.id.btnGoodsSearch:
			startActivity(new Intent(this, GoodsSearchActivity.class));
			break;
		}
	}

	@Override
	public void onWarehouse(Product product) {
		moveToWarehouse(product);
	}

	@Override
	public void onShelves(Product product) {
		// 不需要操作
	}

	@Override
	public void onDelete(Product product) {
		// A reserved product cannot be deleted; the user gets a toast and no request is sent.
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法删除");
			return;
		}
		deleteProduct(product);
	}

	@Override
	public void onEdit(Product product) {
		// The same reserved check blocks editing before the edit screen opens.
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法编辑");
			return;
		}
		Intent intent = new Intent(GoodsShareActivity.this,
				EditGoodsActivity.class);
		intent.putExtra("goods_id", product.getGoods_id());
		startActivity(intent);
	}

	/**
	 * Reloads page one in normal mode when the edit action arrives, so the list reflects changes
	 * made on the edit screen.
	 */
	private BroadcastReceiver editReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_GOODS_EDIT")) {
				loadMode = 0;
				pageIndex = 1;
				savedPageIndex = 1;
				requestShares(loadMode);
			}
		}
	};

	public void registerEditReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_GOODS_EDIT");
		registerReceiver(editReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Unregisters once and nulls the field; IllegalArgumentException is caught in case the
		// receiver was not registered.
		if (editReceiver != null) {
			try {
				unregisterReceiver(editReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			editReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		registerEditReceiver();
		UserSession.putInt(
				"goods_admin_type", -1);
		this.titleView.setText("在售商品");

		searchLayout = (LinearLayout) findViewById(R.id.llSearch);
		searchLayout.setVisibility(View.VISIBLE);

		categoryLayout = (LinearLayout) findViewById(R.id.llGoodsCate);
		categoryLabel = (TextView) findViewById(R.id.tvGoodsCate);
		filterButton = (Button) findViewById(R.id.btnGoodsSousuo);
		openSearchButton = (Button) findViewById(R.id.btnGoodsSearch);

		categoryLayout.setOnClickListener(this);
		openSearchButton.setOnClickListener(this);
	}

	/**
	 * Called when the loader reports success; handleClick runs on the new view so the list is
	 * bound to products from fetchShareState.
	 */
	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_goods_share);
		handleClick(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关商品~");
		return view;
	}

	/**
	 * Runs the initial fetch and maps layoutMode to a state: 5 to SUCCESS, 4 to EMPTY, anything
	 * else, including the 3 set on failure, to ERROR. Without a network it reports ERROR and sends
	 * nothing.
	 */
	@Override
	protected LoadPageView.LoadState createLoader() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return LoadPageView.LoadState.ERROR;
		}
		fetchShareState();
		if (layoutMode == 5) {
			return LoadPageView.LoadState.SUCCESS;
		} else if (layoutMode == 4) {
			return LoadPageView.LoadState.EMPTY;
		}
		return LoadPageView.LoadState.ERROR;
	}

	/**
	 * Posts goods_id with ctype 0 to UpdateCstate; reply handling mirrors deleteProduct, removing
	 * the item locally on Success and showing the empty view once none are left.
	 */
	private void moveToWarehouse(final Product product) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("goods_id", ""+product.getGoods_id());
		params.put("ctype", "0");

		AppUtils.logDebug(">>>" + params.toString());

		FinalHttp fh = new FinalHttp();
		fh.post("http://api.shop.example/api/Goods/UpdateCstate"
				+ "?" + params.toString(), UserSession.getToken(), null,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						LoadingDialog.show(GoodsShareActivity.this);
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						LoadingDialog.dismiss();
						if (t != null) {
							AppUtils.logDebug("返回结果：" + t.toString());
							ResultMessage result = ResponseParser.fromJson(t,
									ResultMessage.class);
							if (result.getType().equals("Success")) {
								AppUtils.toast("商品已放入仓库");
								products.remove(product);
								productAdapter.setProducts(products);
								if (products == null
										|| products.size() == 0) {
									layoutMode = 4;
									retryLoad();
								}
							} else {
								AppUtils.toast(result.getContent());
							}
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int code, Object msg) {
						LoadingDialog.dismiss();
						if (code == 401) {
							TokenManager.refreshTokenLogout(context);
						}
						AppUtils.toastRes(R.string.abnormal_network);
						super.onFailure(code, msg);
					}
				});
	}

	/**
	 * Saves the current page and restarts from page 1 in refresh mode; a failed refresh puts
	 * pageIndex back, e.g. from 1 to 3 after three pages were loaded. Without a network the
	 * indicator is closed with the failure code.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		savedPageIndex = pageIndex;
		pageIndex = 1;
		loadMode = refreshMode;
		requestShares(loadMode);
	}

	/**
	 * Requests the next page in load-more mode and remembers the current one for rollback, e.g.
	 * pageIndex 2 becomes 3 with savedPageIndex 2. Without a network the footer is closed at once.
	 */
	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			contentList.finishLoading();
			return;
		}
		loadMode = loadMoreMode;
		savedPageIndex = pageIndex;
		pageIndex++;
		requestShares(loadMode);
	}
}
