/*
 * Shows the goods of one flash-sale activity in a paged grid, with a sort popup and a countdown to
 * the activity's end. Header data from the launching intent is shown first. loadGoodsList fetches
 * pages with Volley, and the first response fills the grid and, through ensureLoadPage, fills any
 * missing header fields and starts the countdown. Reaching the bottom of the scroll view asks the
 * pullable layout to start loading; onLoad, the layout's load callback, advances the page. A sort
 * choice resets paging and reloads page 1, bumping requestSeq so that callbacks from older
 * requests are ignored.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.SortOptionAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.GoodsGridAdapter;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.Product;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.PullableLinearLayout;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashSaleGoodsActivity extends BaseActivity2 implements View.OnClickListener,
		PullableLinearLayout.OnLoadListener, ListeningScrollView.ScrollYViewListener {
	private TextView sortTextBottom, sortTextTop;

	private ListeningScrollView scrollView;
	private MyGridView gridView;
	private GoodsGridAdapter goodsAdapter;
	private List<Product> productList;
	private PopupWindow sortPopup;
	private SortOptionAdapter sortAdapter;

	/**
	 * Page number before the latest advance in onLoad; copied back into pageIndex when a request
	 * for a later page fails.
	 */
	private int lastPageIndex = 1;
	/**
	 * 1-based page number sent as page_index.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as page_size and also used as the end-of-data test: a page with fewer items than this
	 * means no further pages.
	 */
	private int pageSize = 20;
	/**
	 * Both are empty for the default sort, which leaves them out of the query.
	 */
	private String sortOrder; // 排序方式：如asc、desc
	private String sortField; // 排序字段：如time

	private int activityId;
	private String activityName;
	private double discountStart;// 折起
	private String activityImageUrl;
	private OverTimeCountDown countDownTimer;
	private Animation showAnimation;

	private PullableLinearLayout pullableLayout;

	// 控件
	private ImageView picView;
	private TextView discountNameView, discountView;
	private TextView overTimeView;// 剩余时间

	/**
	 * Starts at 0, matching the adapter's initial selection, so picking the default sort first
	 * does nothing.
	 */
	private int sortIndex;// 排序索引值
	/**
	 * Last parsed response; it is replaced by every later page as well as the first.
	 */
	private FlashSale flashSale;

	@Override
	protected void initViews() {
		titleView.setText("限时抢购");
		// Without extras the fields keep their defaults (id 0, null strings, discount 0), and
		// ensureLoadPage fills the header from the first response.
		if (getIntent().getExtras() != null) {
			activityId = getIntent().getExtras().getInt("activity_id");
			activityImageUrl = getIntent().getExtras().getString("activity_imgapp");
			activityName = getIntent().getExtras().getString("activity_name");
			discountStart = getIntent().getExtras().getDouble("discount_start");
		}
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_flash_sale_goods);
		handleClick(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void handleClick(View view) {
		sortTextTop = (TextView) view.findViewById(R.id.tvOrderbyfs);
		sortTextBottom = (TextView) view.findViewById(R.id.tvOrderbyfsc);
		sortTextTop.setOnClickListener(this);
		sortTextBottom.setOnClickListener(this);
		picView = (ImageView) view.findViewById(R.id.ivPic);
		discountNameView = (TextView) view.findViewById(R.id.tvDiscountName);
		discountView = (TextView) view.findViewById(R.id.tvDiscount);
		overTimeView = (TextView) view.findViewById(R.id.tvOverTime);
		pullableLayout = (PullableLinearLayout) view.findViewById(R.id.linearLayout);
		pullableLayout.setOnLoadListener(this);
		scrollView = (ListeningScrollView) view.findViewById(cn.udesk.R.id.scrollView);
		scrollView.setScrollYViewListener(this);
		gridView = (MyGridView) view.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(goodsItemClickListener);
		goodsAdapter = new GoodsGridAdapter(context);
		gridView.setAdapter(goodsAdapter);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_alpha);

		// 优先使用传递过来的活动数据
		if (!TextUtils.isEmpty(activityImageUrl)) {
			ImageLoader2.loadImage(context, activityImageUrl, picView);
		}
		if (!TextUtils.isEmpty(activityName)) {
			discountNameView.setText(activityName);
		}
		// Set even when no extras arrived, in which case the discount shown is formatted from 0.
		discountView.setText(AppUtils.formatPrice(discountStart) + "折起");

		// Built here so onClick can show it straight away.
		initSortPopup();
	}

	/**
	 * Runs after the first page is parsed. The response's header fields are used only when the
	 * intent carried no image URL, so intent data wins.
	 */
	private void ensureLoadPage() {
		if (flashSale == null) {
			return;
		}

		if (TextUtils.isEmpty(activityImageUrl)) {
			if (!TextUtils.isEmpty(flashSale.getActivity_imgapp())) {
				ImageLoader2.loadImage(context, flashSale.getActivity_imgapp(), picView);
			}
			if (!TextUtils.isEmpty(flashSale.getActivity_name())) {
				discountNameView.setText(flashSale.getActivity_name());
			}
			discountView.setText(AppUtils.formatPrice(flashSale.getDiscount_start()) + "折起");
		}
		String[] overTimes = null;
		// over_time is expected as three colon-separated parts; any other shape leaves the
		// countdown unstarted.
		if (!TextUtils.isEmpty(flashSale.getOver_time())) {
			overTimes = flashSale.getOver_time().split(":");
		}
		// 剩余时间
		if (overTimes != null && overTimes.length == 3) {
			// Example: "2:05:30" gives 2*3600000 + 5*60000 + 30*1000 = 7,530,000 ms.
			long hour = Long.valueOf(overTimes[0]) * 1000 * 3600;
			long minute = Long.valueOf(overTimes[1]) * 1000 * 60;
			long second = Long.valueOf(overTimes[2]) * 1000;
			// Cancels the previous timer so two timers never write to the same view.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new OverTimeCountDown(hour + minute + second, 1000, overTimeView);
			countDownTimer.start();
		}
	}

	/**
	 * Returns early if already built; onClick also calls this when the popup is still null.
	 */
	private void initSortPopup() {
		if (sortPopup != null) {
			return;
		}
		View view = AppUtils.inflateLayout(context, R.layout.pop_price);
		if (sortPopup == null) {
			sortPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		sortPopup.setAnimationStyle(R.style.menuAnimBottom);// 设置动画
		ListView listView = (ListView) view.findViewById(R.id.listView);
		sortAdapter = new SortOptionAdapter(FlashSaleGoodsActivity.this);

		// Positions 0 to 2 match the three cases in sortItemClickListener.
		String[] sortTitle = { "综合排序", "上架时间 ↓", "上架时间 ↑" };
		sortAdapter.setSelectedPosition(0);
		sortAdapter.setItems(sortTitle);
		listView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(sortItemClickListener);
		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup dismiss it.
		sortPopup.setFocusable(true);// 设置Popupwindow可获得焦点
		sortPopup.setOutsideTouchable(true);// 设置Popupwindow外部区域是否可触摸
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
		sortPopup.setBackgroundDrawable(cd);
		sortPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the selected state that onClick set on the label that opened the popup.
				sortTextTop.setSelected(false);
				sortTextBottom.setSelected(false);
			}
		});
	}

	private OnItemClickListener goodsItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			Intent intent = new Intent(FlashSaleGoodsActivity.this.context, GoodsInfoActivity.class);
			// productList is the same list handed to the adapter, so grid positions index it
			// directly.
			intent.putExtra("goods_name", productList.get(position).getGoods_name());
			intent.putExtra("goods_id", productList.get(position).getGoods_id());
			startActivity(intent);
		}
	};

	private OnItemClickListener sortItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			}
			// Choosing the current sort again only closes the popup.
			if (sortIndex == position) {
				return;
			}
			sortIndex = position;
			sortAdapter.setSelectedPosition(position);
			switch (position) {
			case 0:
				sortTextTop.setText("综合排序");
				sortTextBottom.setText("综合排序");
				sortField = "";
				sortOrder = "";
				break;
			case 1:
				sortTextTop.setText("上架时间 ↓");
				sortTextBottom.setText("上架时间 ↓");
				sortOrder = "desc";
				sortField = "time";
				break;
			case 2:
				sortTextTop.setText("上架时间 ↑");
				sortTextBottom.setText("上架时间 ↑");
				sortOrder = "asc";
				sortField = "time";
				break;
			}
			// Bumping requestSeq makes any in-flight response, including a delayed page handler,
			// see a different seq and exit. loading is reset and the footer stopped because that
			// load is abandoned, and INIT mode makes the next response replace the list.
			requestSeq++;
			loading = true;
			pullableLayout.stopLoading();
			loadMode = INIT_LOAD_MODE;
			pageIndex = 1;
			lastPageIndex = 1;
			scrollView.smoothScrollTo(0, 0);
			loadGoodsList();
		}
	};

	@Override
	protected void onRetry() {
		// The network is checked again because a retry can be triggered while still offline.
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		loadGoodsList();
	}

	/**
	 * INIT replaces the list and drives the success or error page; REFRESH appends a later page
	 * after a delay.
	 */
	private final int REFRESH_LOAD_MODE = -2;
	private final int INIT_LOAD_MODE = -1;
	private int loadMode = INIT_LOAD_MODE;
	/**
	 * Becomes false once a page returns fewer than pageSize items or none; onScrollY then stops
	 * starting loads.
	 */
	private boolean hasMoreData = true;
	/**
	 * True means a new page load may start. It is cleared when loading starts and set again once a
	 * paged response or error has been handled, or when the sort order changes.
	 */
	private boolean loading = true;
	/**
	 * Incremented only on a sort change; each request captures it and compares on callback.
	 */
	private int requestSeq;

	private void loadGoodsList() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// Captured now so the callbacks can tell whether the sort changed after this request was
		// sent.
		final int seq = requestSeq;
		RequestParams params = new RequestParams();
		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);
		if (!TextUtils.isEmpty(sortField)) {
			params.put("sortfield", "" + sortField);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			params.put("orderby", "" + sortOrder);
		}
		params.put("activity_id", "" + activityId);
		AppUtils.logDebug(">>>" + params.toString());
		StringRequest request = new StringRequest(Method.GET, "https://api.shop.example/api/Goods/GetActivityGoods?" + params.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				if (seq != requestSeq) {
					return;
				}
				AppUtils.logDebug("返回结果>>>" + response);
				// Only the first load switches between the success page and the error page.
				if (loadMode == INIT_LOAD_MODE) { // 首次加载
					showSuccessPage();

					flashSale = ResponseParser.fromJson(response, FlashSale.class);
					// An unparseable first response shows the error page and leaves paging state
					// untouched.
					if (flashSale == null) {
						showErrorPage();
						return;
					}
					productList = flashSale.getList();
					goodsAdapter.setData(productList);
					goodsAdapter.notifyDataSetChanged();
					if (productList != null && productList.size() > 0) {
						AppUtils.logDebug(">>>22222");
						pullableLayout.setHasMoreData(true);
						// Example: 12 items with a page size of 20 ends paging, and the layout
						// enters load state 2, the state used whenever paging ends.
						if (productList.size() < pageSize) {
							hasMoreData = false;
							pullableLayout.setLoadState(2);
						} else {
							hasMoreData = true;
						}
					} else {
						// An empty first page shows a sold-out toast and ends paging.
						AppUtils.toast("很抱歉，商品已经售罄了");
						hasMoreData = false;
						pullableLayout.setLoadState(2);
					}

					// 商品加载完后再加载
					ensureLoadPage();
				} else {
					// Later pages are applied 1500 ms after the response arrives. The seq check is
					// repeated because the sort can change during that delay.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (seq != requestSeq) {
								return;
							}
							// Reset before parsing, so a parse failure still allows the next
							// scroll to start another load.
							loading = true;
							pullableLayout.stopLoading();

							flashSale = ResponseParser.fromJson(response, FlashSale.class);
							if (flashSale == null) {
								return;
							}

							List<Product> newProductList = flashSale.getList();
							if (newProductList != null && newProductList.size() > 0) {
								// Appends to the same list the adapter and the item-click listener
								// use.
								productList.addAll(newProductList);
								goodsAdapter.setData(productList);
								goodsAdapter.notifyDataSetChanged();
								if (newProductList.size() < pageSize) {
									hasMoreData = false;
									pullableLayout.setLoadState(2);
								} else {
									hasMoreData = true;
								}
							} else {
								pullableLayout.setLoadState(2);
								AppUtils.toast("没有更多数据了");
								hasMoreData = false;
							}
						}
					};
					handler.sendEmptyMessageDelayed(0, 1500);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (seq != requestSeq) {
					return;
				}
			    // A failed later page rolls pageIndex back so the next onLoad asks for the same
			    // page again; for example pageIndex moved from 2 to 3, fails, returns to 2, and
			    // the next onLoad requests 3 again. A failed first load instead tells the layout
			    // there is no more data.
			    if (pageIndex!=1 || loadMode!=INIT_LOAD_MODE) {
	                 pageIndex = lastPageIndex;//恢复原来的页码
                 }else {
                     pullableLayout.setHasMoreData(false);
                 }
				
				if (loadMode == INIT_LOAD_MODE) {
					// 首次加载
					showErrorPage();
				} else {
					 loading = true;
					 pullableLayout.stopLoading();
				}
				// A 401 status goes to TokenManager.refreshTokenLogout; any other status, or no
				// response at all, shows a generic data-error toast.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						TokenManager.refreshTokenLogout(context);
					} else {
						AppUtils.toast("数据异常");
					}
				} else {
					AppUtils.toast("数据异常");
				}
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Every request carries the current bearer token. A 401 response is passed to
				// TokenManager.refreshTokenLogout.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}

		};
		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		MyApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onLoad() {
		// When offline, loading is reset and the footer stopped so a later scroll can try again;
		// the page number is left unchanged.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			loading = true;
			pullableLayout.stopLoading();
			return;
		}
		// Saved before advancing so onErrorResponse can roll back.
		lastPageIndex = pageIndex;
		pageIndex++;
		loadMode = REFRESH_LOAD_MODE;
		loadGoodsList();
	}

	/**
	 * 倒计时
	 */
	class OverTimeCountDown extends CountDownTimer {
		/**
		 * View that receives the formatted time on each tick and the end message when the timer
		 * finishes.
		 */
		TextView timeView;

		/**
		 * @param millisInFuture
		 *            倒计时时长
		 * @param countDownInterval
		 *            倒计时间隔
		 */
		public OverTimeCountDown(long millisInFuture, long countDownInterval, TextView view) {
			super(millisInFuture, countDownInterval);
			this.timeView = view;
		}

		@Override
		public void onFinish() {
			// Replaces the last tick text once the countdown runs out.
			timeView.setText("活动已经结束");
		}

		/**
		 * @param millisUntilFinished
		 *            剩余时间
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 7,530,000 ms gives hour 2, minute (7,530,000 - 7,200,000)/60000 = 5 and
			// second (330,000 - 300,000)/1000 = 30, shown as "2时05分30秒".
			long hour = millisUntilFinished / 1000 / 3600;
			long minute = (millisUntilFinished - hour * 1000 * 3600) / 1000 / 60;
			long second = (millisUntilFinished - hour * 1000 * 3600 - minute * 1000 * 60) / 1000;
			String minuteStr = String.valueOf(minute);
			String secondStr = String.valueOf(second);
			// Minutes and seconds are zero-padded to two digits; hours and days are not.
			if (minuteStr.length() == 1) {
				minuteStr = "0" + minuteStr;
			}
			if (secondStr.length() == 1) {
				secondStr = "0" + secondStr;
			}

			String overTime = "";
			// Over 24 hours the value is split into days; for example 30 hours becomes 1天6时.
			if (hour > 24) {
				long days = hour / 24;
				long newhour = hour % 24;
				overTime = days + "天" + newhour + "时" + minuteStr + "分" + secondStr + "秒";
			} else {
				overTime = hour + "时" + minuteStr + "分" + secondStr + "秒";
			}
			timeView.setText(overTime);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the timer so it no longer updates the view after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	public boolean isViewVisible(View view) {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		Rect rect = new Rect(0, 0, screenWidth, screenHeight);
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// getLocalVisibleRect returns whether any part of the view is visible and overwrites rect
		// with the visible area.
		if (view.getLocalVisibleRect(rect)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onScrollY(int y) {
		// The bottom is reached when the content height is no more than y plus the viewport
		// height; for example content 3000, viewport 1800 and y 1200. loading is cleared at once
		// so repeated scroll events start only one load.
		if (y > 0 && scrollView.getChildAt(0).getMeasuredHeight() <= y + scrollView.getHeight()) {
			if (hasMoreData && loading) {
				loading = false;
				pullableLayout.startLoading();
			}
		}
		// The top sort label acts as a sticky copy of the bottom one: it fades in when the bottom
		// label scrolls out of view and hides when the bottom label returns.
		if (!isViewVisible(sortTextBottom) && sortTextTop.getVisibility() != View.VISIBLE) {
			sortTextTop.setVisibility(View.VISIBLE);
			sortTextTop.startAnimation(showAnimation);
		} else if (isViewVisible(sortTextBottom)) {
			sortTextTop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// The clicked label's screen x is passed as the horizontal offset of the drop-down.
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		switch (v.getId()) {
		case R.id.tvOrderbyfs:
			sortTextTop.setSelected(true);
			if (sortPopup == null) {
				initSortPopup();
			}
			sortPopup.showAsDropDown(sortTextTop, location[0], 0);
			break;
		case R.id.tvOrderbyfsc:
			sortTextBottom.setSelected(true);
			if (sortPopup == null) {
				initSortPopup();
			}
			sortPopup.showAsDropDown(sortTextBottom, location[0], 0);
			break;
		}

	}

}
