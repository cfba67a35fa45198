/*
 * Shows the user's warehouse goods as a paged, pull-to-refresh list that can be filtered by
 * category and an optional keyword, and lets each item be put on shelves, edited or deleted.
 * createLoader builds the first screen: it runs fetchStoreGoods, which chains fetchCategories, and
 * then maps the layoutMode they set to a load state. createSuccessView then binds the fetched
 * products. Later loads go through loadStores, whose type (0, refreshMode or loadMoreMode) decides
 * which spinner is closed and whether results replace or extend the list. pageIndex,
 * prevPageIndex, cateId and products are shared by every request path and callback.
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
import com.ralmerex.util.ImageLoader3;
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
 * 仓库商品
 */
public class GoodsStoreActivity extends BaseActivity implements View.OnClickListener,
		ProductAdapter.ProductActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	/**
	 * Category sent as cate_id. The first parent row sets it to 0 for the all-categories choice.
	 */
	private int cateId;
	/**
	 * List shown by productAdapter. A full load replaces it and load-more appends to it. Item
	 * clicks index it directly by position.
	 */
	private List<Product> products;
	private PullableListView goodsListView;
	private PullToRefreshLayout refreshLayout;
	private ProductAdapter productAdapter;

	private PopupWindow categoryPopup;
	private ImageLoader3 pageTracker;
	private ListView parentListView;
	private ListView childListView;
	
	private CategoryParentAdapter parentAdapter;
	private CategoryChildAdapter childAdapter;
	/**
	 * Page to fall back to when a request fails or a load-more comes back empty, so pageIndex does
	 * not stay ahead of what was actually shown.
	 */
	private int prevPageIndex;
	/**
	 * One-based page number sent as page_index.
	 */
	private int pageIndex = 1;
	/**
	 * Page length sent as page_size. A response with at least this many items is taken to mean
	 * more pages exist.
	 */
	private int pageSize = 15;
	private LinearLayout searchLayout;
	private TextView categoryLabel;
	private LinearLayout cateLayout;
	private Button sortButton;
	private Button openSearchButton;
	private String searchKeyword;
	/**
	 * Type that a pull-down refresh passes to loadStores. The third type, 0, is a fresh first-page
	 * load after a category pick or an edit broadcast.
	 */
	private final int refreshMode = -1;
	/**
	 * Type for load-more requests, whose results are appended instead of replacing the list.
	 */
	private final int loadMoreMode = -2;
	private int loadType;
	/**
	 * Filled by fetchCategories during the first load. The category popup will not open while this
	 * is null or empty.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Parent row last tapped. childCategoryClickListener reads its children from this entry.
	 */
	private int selectedParentIndex;

	/**
	 * Wires the success view: the refresh and load-more listeners, the adapter bound to the
	 * products fetched by createLoader, and the item click handler. Load-more is enabled only if
	 * that first page was full; with pageSize 15, 15 items enable it and 14 do not.
	 */
	@Override
	protected void handleClick(View contentView) {
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		goodsListView = (PullableListView) contentView.findViewById(R.id.content_view);
		goodsListView.setOnLoadListener(this);
		if (products != null && products.size() >= pageSize) {
			goodsListView.setHasMoreData(true);
		} else {
			goodsListView.setHasMoreData(false);
		}
		pageTracker = new ImageLoader3();
		productAdapter = new ProductAdapter(this);
		goodsListView.setAdapter(productAdapter);
		productAdapter.setProducts(products);
		goodsListView.setOnItemClickListener(productClickListener);
	}
	
	/**
	 * Opens the detail screen for the tapped product and passes its name and id. With no network
	 * the click only shows a toast.
	 */
	private AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			Intent intent = new Intent(GoodsStoreActivity.this,GoodsInfoActivity.class);
			intent.putExtra("goods_name", products.get(position).getGoods_name());
			intent.putExtra("goods_id", products.get(position).getGoods_id());
			startActivity(intent);
		}
	};

	/**
	 * Builds the two-list category popup on the first tap of the category bar. The parent list
	 * starts with id 0 marked, and the child list stays empty until a parent row is tapped. The
	 * transparent background drawable, together with outside-touchable, lets a tap outside close
	 * the popup. Dismissal clears the selected state of the category label.
	 */
	private void createCategoryPopup() {
		View contentView = AppUtils.inflateLayout(R.layout.double_list);
		categoryPopup = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		categoryPopup.setAnimationStyle(R.style.menuAnimBottom);
		parentListView = (ListView) (contentView.findViewById(R.id.parentList));
		childListView = (ListView) (contentView.findViewById(R.id.childrenList));
		parentAdapter = new CategoryParentAdapter(this);
		parentAdapter.setData(categories, 0);
		parentListView.setAdapter(parentAdapter);
		parentListView.setOnItemClickListener(parentCategoryClickListener);
		childAdapter = new CategoryChildAdapter(this);
		childListView.setOnItemClickListener(childCategoryClickListener);
		childListView.setAdapter(childAdapter);

		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		categoryPopup.setBackgroundDrawable(dw);
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				categoryLabel.setSelected(false);
			}
		});

	}
	
	/**
	 * Marks the tapped parent, loads its children with none selected and scrolls the child list to
	 * the top. Only the first row reloads at once: it clears the category to 0, resets to page 1
	 * and closes the popup. Any other row keeps the popup open for a child pick.
	 */
	private AdapterView.OnItemClickListener parentCategoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			selectedParentIndex = position;
			parentAdapter.setData(categories, categories.get(position).getCate_id());
			childAdapter.setData(categories.get(position).getChildren(), 0);
			if (categories.get(position).getChildren() != null && categories.get(position).getChildren().size() > 0)
				childListView.setSelection(0);
			if (position == 0) {// 全部
				categoryLabel.setText("全部");
				categoryPopup.dismiss();
				loadType = 0;
				cateId = 0;
				pageIndex = 1;
				prevPageIndex = pageIndex;
				// 5: 页面已加载成功
				if (layoutMode != 5) {
					// Outside the success state the whole load page is reloaded. Otherwise only
					// the list is refetched with a type 0 request.
					loadPage.reload();
				} else {
					loadStores(loadType);
				}
			}
		}
	};

	/**
	 * Applies the tapped child of the remembered parent: marks it selected, closes the popup,
	 * shows its name on the label and reloads page 1 of that category. The whole load page is
	 * rebuilt unless it is in state 5.
	 */
	private AdapterView.OnItemClickListener childCategoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			childAdapter.setData(categories.get(selectedParentIndex).getChildren(), categories.get(selectedParentIndex)
					.getChildren().get(position).getCate_id());
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
			}
			categoryLabel.setText(categories.get(selectedParentIndex).getChildren().get(position).getCate_name());
			cateId = categories.get(selectedParentIndex).getChildren().get(position).getCate_id();
			loadType = 0;
			pageIndex = 1;
			prevPageIndex = pageIndex;
			if (layoutMode != 5) {
				loadPage.reload();
			} else {
				loadStores(loadType);
			}
		}
	};


	//	请求参数:user_id,page_index,page_size,cate_id,goods_name(可选)
	private void loadStores(final int type) {
		// Fetches one page for the current filters. Type 0 shows and later hides a loading dialog
		// while the app is in the foreground, refreshMode closes the pull-down header, and
		// loadMoreMode closes the footer and appends. Without network it only shows a toast,
		// leaving pageIndex as the caller set it.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		params.put("cate_id", "" + cateId);
		if(!TextUtils.isEmpty(searchKeyword))
			params.put("goods_name", searchKeyword);
		FinalHttp loadInfo = new FinalHttp();
		loadInfo.get("http://api.store.example/api/Goods/GetStores", UserSession.getToken(), params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				if (type == 0 && !AppUtils.isAppInBackground(context)) {
					LoadingDialog.show(context);
				}
				super.onStart();
			}

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				// Restores the page saved before the request. For example, a load-more that moved
				// pageIndex from 2 to 3 sets it back to 2, so the next pull asks for page 3 again.
				// A 401 goes to TokenManager.refreshTokenLogout.
				pageIndex = prevPageIndex;
				if (type == 0 && !AppUtils.isAppInBackground(context)) {
					LoadingDialog.dismiss();
				}
				if (type == refreshMode) {
					refreshLayout.refreshFinish(1);
				}
				if (type == loadMoreMode)
					goodsListView.finishLoading();
				if (errorNo == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.abnormal_network);
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(final Object result) {
				if (type == 0 && !AppUtils.isAppInBackground(context)) {
					LoadingDialog.dismiss();
				}
				if (type == refreshMode) {
					refreshLayout.refreshFinish(0);
				}
				if (result != null) {

					AppUtils.logDebug("返回结果：" + result.toString());
					if (type == loadMoreMode) {
						// Appending is deferred 1.5 seconds through a Handler; only then is the
						// footer closed and the new page merged in.
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								goodsListView.finishLoading();
								List<Product> readProducts = ResponseParser.parseProducts(result.toString());
								// An empty page ends paging: load-more is turned off and pageIndex
								// rolls back, so the page number counts only pages that held
								// items.
								if (readProducts != null && readProducts.size() != 0) {
									products.addAll(readProducts);
									productAdapter.setProducts(products);
									if (readProducts != null && readProducts.size() >= pageSize)
										goodsListView.setHasMoreData(true);
									else
										goodsListView.setHasMoreData(false);
								} else {
									goodsListView.setHasMoreData(false);
									pageIndex = prevPageIndex;
									AppUtils.toast("已经加载完全部商品");
								}
							};
						}.sendEmptyMessageDelayed(0, 1500);
					} else {
						// Refresh and type 0 loads replace the whole list with the first page. An
						// empty result sets layoutMode to 4 (no data) and calls retryLoad.
						products = ResponseParser.parseProducts(result.toString());
						if (products != null && products.size() != 0) {
							if (products != null && products.size() >= pageSize)
								goodsListView.setHasMoreData(true);
							else
								goodsListView.setHasMoreData(false);
							AppUtils.logDebug("返回：" + products.size());
							productAdapter.setProducts(products);
						} else {
							layoutMode = 4;
							retryLoad();
							AppUtils.toast("没有相关商品");
						}
					}
					
					
				} else {
					AppUtils.toast("没有相关商品");
				}
				super.onSuccess(result);
			}
		});
	}

	/**
	 * Sends the same request as loadStores, but through getSync during createLoader and with no
	 * dialog or toasts. Its outcome is recorded only in products and in layoutMode (5 for items, 4
	 * for none, 3 for failure). Only on success does it chain fetchCategories. A 401 asks
	 * TokenManager for an async token refresh rather than logging out.
	 */
	private void fetchStoreGoods() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		params.put("cate_id", "" + cateId);
		if(!TextUtils.isEmpty(searchKeyword))
			params.put("goods_name", searchKeyword);
		FinalHttp loadInfo = new FinalHttp();
		loadInfo.getSync("http://api.store.example/api/Goods/GetStores", UserSession.getToken(), params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				if (errorNo == 401) {
					TokenManager.refreshTokenAsync(context);
				}
				// 3: 加载失败
				layoutMode = 3;
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object result) {
				layoutMode = 5;
				if (result != null) {

					AppUtils.logDebug("返回结果：" + result.toString());
					products = ResponseParser.parseProducts(result.toString());
					// 4: 无数据
					if (products == null || products.size() == 0)
						layoutMode = 4;
				} else {
					layoutMode = 4;
				}
				fetchCategories();
				super.onSuccess(result);
			}
		});
	}
	
	/**
	 * Replaces categories with the parsed list. A failed request leaves the earlier list in place,
	 * while a null parse result keeps the category popup from opening.
	 */
	private void fetchCategories() {
		AjaxParams params = new AjaxParams();
		AppUtils.logDebug(">>>" + params.toString());
		FinalHttp loadInfo = new FinalHttp();
		loadInfo.getSync("http://api.store.example/api/Category/GetList", UserSession.getToken(), null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				AppUtils.logDebug("返回code：" + errorNo);
				if (errorNo == 401) {
					TokenManager.refreshTokenAsync(context);
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (result != null) {

					AppUtils.logDebug("返回结果：" + result.toString());
					categories = ResponseParser.parseCategories(result.toString());
					if (categories != null)
						AppUtils.logDebug("返回：" + categories.size());
				}
				super.onSuccess(result);
			}
		});
	}

	/**
	 * Reloads page 1 with a type 0 request when a goods edit is broadcast, keeping the current
	 * category and keyword.
	 */
	private BroadcastReceiver goodsEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("czy.ACTION_GOODS_EDIT")) {
				loadType = 0;
				pageIndex = 1;
				prevPageIndex = pageIndex;
				loadStores(loadType);
			}
		}
	};

	/**
	 * Opens the category popup under the category bar, offset by the tapped view's screen x
	 * position. The popup is created once and shown again on later taps. The search button starts
	 * GoodsSearchActivity.
	 */
	@Override
	public void onClick(View v) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		int id = v.getId();
		if (id == R.id.llGoodsCate) {
			if (categories == null || categories.size() == 0)
				return;
			categoryLabel.setSelected(true);
			if (categoryPopup == null) {
				createCategoryPopup();
			}
			categoryPopup.showAsDropDown(cateLayout, location[0], 0);
		} else if (id == R.id.btnGoodsSearch) {
			startActivity(new Intent(this, GoodsSearchActivity.class));
		}
		
	}
	@Override
	public void onShelves(Product product) {
		updateGoodsState(product);
	}
	
	//	参数:goods_id=11&ctype=1
	private void updateGoodsState(final Product product) {
		// Puts one product on shelves by posting goods_id with ctype 1 in the query string. A
		// Success reply removes the product from the local list rather than reloading, and if that
		// empties the list, layoutMode becomes 4 and retryLoad runs. Any other reply type shows
		// the server's content text.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("goods_id", "" + product.getGoods_id());
		params.put("ctype", "1");
		AppUtils.logDebug(">>>" + params.toString());
		FinalHttp loadInfo = new FinalHttp();
		loadInfo.post("http://api.store.example/api/Goods/UpdateCstate?" + params.toString(), UserSession.getToken(), null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				LoadingDialog.show(GoodsStoreActivity.this);
				super.onStart();
			}

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				LoadingDialog.dismiss();
				if (errorNo == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.abnormal_network);
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object result) {
				LoadingDialog.dismiss();
				if (result != null) {

					AppUtils.logDebug("返回结果：" + result.toString());
					ResultMessage rm = ResponseParser.fromJson(result, ResultMessage.class);
					if (rm.getType().equals("Success")) {
						AppUtils.toast("商品已上架");
						products.remove(product);
						productAdapter.setProducts(products);
						if (products == null || products.size() == 0) {
							layoutMode = 4;
							retryLoad();
						}
					} else {
						AppUtils.toast(rm.getContent());
					}
				}
				super.onSuccess(result);
			}
		});
	}

	@Override
	public void onDelete(Product product) {
		// Reserved products cannot be deleted; this check runs before any network call.
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法删除");
			return;
		}
		deleteGoods(product);
	}

	@Override
	public void onEdit(Product product) {
		// Reserved products cannot be edited. Otherwise EditGoodsActivity opens with the goods id.
		if (product.isIs_reserved()) {
			AppUtils.toast("商品处在待定状态下，无法编辑");
			return;
		}
		Intent intent = new Intent(this, EditGoodsActivity.class);
		intent.putExtra("goods_id", product.getGoods_id());
		startActivity(intent);
	}

	@Override
	public void onWarehouse(Product product) {
	}

	// 参数:user_id,goods_id
	private void deleteGoods(final Product product) {
		// Deletes one product for the current user. It uses the same query-string request shape as
		// updateGoodsState and the same local removal on a Success reply.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_id", UserSession.getUserId());
		params.put("goods_id", "" + product.getGoods_id());
		AppUtils.logDebug(">>>" + params.toString());
		FinalHttp loadInfo = new FinalHttp();
		loadInfo.post("http://api.store.example/api/Goods/Delete?" + params.toString(), UserSession.getToken(), null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				LoadingDialog.show(GoodsStoreActivity.this);
				super.onStart();
			}

			@Override
			public void onFailure(int errorNo, Object strMsg) {
				LoadingDialog.dismiss();
				if (errorNo == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.abnormal_network);
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object result) {
				LoadingDialog.dismiss();
				if (result != null) {

					AppUtils.logDebug("返回结果：" + result.toString());
					ResultMessage rm = ResponseParser.fromJson(result, ResultMessage.class);
					if (rm.getType().equals("Success")) {
						AppUtils.toast("已删除该商品");
						products.remove(product);
						productAdapter.setProducts(products);
						if (products == null || products.size() == 0) {
							layoutMode = 4;
							retryLoad();
						}
					} else {
						AppUtils.toast(rm.getContent());
					}
				}
				super.onSuccess(result);
			}
		});
	}

	/**
	 * Called from initViews so the edit broadcast is received while the activity lives. onDestroy
	 * undoes it.
	 */
	public void registerGoodsEditReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_GOODS_EDIT");
		registerReceiver(goodsEditReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// The catch covers unregistering a receiver that was never registered. Nulling the field
		// turns a second call into a no-op.
		if (goodsEditReceiver != null) {
			try {
				unregisterReceiver(goodsEditReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			goodsEditReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// pageTracker exists only after the success view is built, hence the null check.
		if (pageTracker != null) {
			pageTracker.release();
		}
		super.onPause();
	}

	/**
	 * Registers the edit receiver first, then shows the search bar and routes the category bar and
	 * search button to onClick.
	 */
	@Override
	protected void initViews() {
		registerGoodsEditReceiver();
		UserSession.putInt("goods_admin_type", -2);
		titleView.setText("仓库商品");
		searchLayout = (LinearLayout) findViewById(R.id.llSearch);
		searchLayout.setVisibility(View.VISIBLE);
		cateLayout = (LinearLayout) findViewById(R.id.llGoodsCate);
		categoryLabel = (TextView) findViewById(R.id.tvGoodsCate);
		openSearchButton = (Button) findViewById(R.id.btnGoodsSearch);
		cateLayout.setOnClickListener(this);
		openSearchButton.setOnClickListener(this);
	}
	
	
	@Override
	protected View createSuccessView() {
		// Inflates the list layout and wires it through handleClick.
		View loadingView = AppUtils.inflateLayout(R.layout.aty_goods_share);
		handleClick(loadingView);
		return loadingView;
	}

	@Override
	protected View createEmptyView() {
		View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关商品~");
		return emptyView;
	}

	/**
	 * Without network it reports ERROR at once. Otherwise it reads layoutMode right after
	 * fetchStoreGoods returns, so the result depends on that call's callbacks having already run:
	 * 5 gives SUCCESS, 4 EMPTY, and anything else ERROR.
	 */
	@Override
	protected LoadPageView.LoadState createLoader() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return LoadPageView.LoadState.ERROR;
		} else {
			// 获取数据
			fetchStoreGoods();
			if (layoutMode == 5) {
				return LoadPageView.LoadState.SUCCESS;
			} else if (layoutMode == 4) {
				return LoadPageView.LoadState.EMPTY;
			} else {
				return LoadPageView.LoadState.ERROR;
			}
		}
	}

	@Override
	public void onLoadMore(PullableListView pullToRefreshView) {
		// Saves the current page and requests the next one; for example, pageIndex 1 becomes 2
		// with prevPageIndex 1. Without network the footer is closed at once so it does not keep
		// spinning.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			goodsListView.finishLoading();
		} else {
			loadType = loadMoreMode;
			prevPageIndex = pageIndex;
			pageIndex++;
			loadStores(loadType);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pull) {
		// Jumps back to page 1 but keeps the old page in prevPageIndex, so a failed refresh
		// returns pageIndex to where paging left off. Without network the header is closed with
		// code 1.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			pull.refreshFinish(1);
		} else {
			prevPageIndex = pageIndex;
			pageIndex = 1;
			loadType = refreshMode;
			loadStores(loadType);
		}
	}
}
