/*
 * Shop home tab that shows the signed-in user's name, shop name and logo, and sends taps on its
 * many entry tiles to the matching screens. createSuccessView inflates the layout and wires the
 * click and pull-to-refresh listeners. When the session user id is non-empty it calls
 * fetchUserInfo, whose Volley callback stores the parsed MusUsersEntity in userInfo and redraws
 * the header through refreshUserInfo. Pull-to-refresh and the "czy.ACTION_SHOP_EDIT" broadcast
 * repeat that fetch, or clear the header when no user id is present. Tiles that need a session
 * send a signed-out user to LoginActivity with a request code, and onActivityResult reopens the
 * intended screen when login returns result code 1.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.home.AncientCultureActivity;
import com.ralmerex.home.DesignerActivity;
import com.ralmerex.home.CustomOrderActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.home.ReturnedOrderActivity;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.model.Report;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.store.EmployeesAdminActivity;
import com.ralmerex.store.FlashSaleActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.StorePreviewActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.ralmerex.store.MyTeamActivity;
import com.ralmerex.store.GeneralizeActivity;
import com.ralmerex.store.StoreSetActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 店铺主页
 */
public class ShopFragment extends LazyLoadFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, ListeningScrollView.ScrollYViewListener {

	private View rootView;
	/**
	 * Last user profile parsed from GetUserInfo; null means signed out or not yet loaded, and
	 * refreshUserInfo and the shop-settings tile both branch on it.
	 */
	private MusUsersEntity userInfo;
	private TextView userNameText;// 用户名
	private TextView shopNameText;// 店铺名

	private ImageView shopLogoImage;
	private TextView loginText;

	private RelativeLayout shopSetLayout;// 店铺设置
	private LinearLayout generalizeLayout;// 推广
	private RelativeLayout customLayout;// 定制
	private RelativeLayout orderLayout;
	private LinearLayout allOrderLayout;// 全部
	private LinearLayout pendingPayLayout;// 待付款
	private LinearLayout pendingShipLayout;// 待发货
	private LinearLayout pendingReceiveLayout;// 待收货
	private LinearLayout finishedOrderLayout;// 完成售后

	private LinearLayout goodsAddEntryLayout;// 新增商品
	private LinearLayout collectionEntryLayout;// 我的收藏
	private LinearLayout myAssetsEntryLayout;// 我的资产
	private LinearLayout sysLayout;
	private LinearLayout payEntryLayout;
	private LinearLayout inviteEntryLayout;// 邀请码
	private LinearLayout productLayout;// 商品管理
	private LinearLayout distroEntryLayout;// 分销客户
	private LinearLayout departmentLayout;// 我要付款
	private LinearLayout rechargeEntryLayout;// 充值中心
	private LinearLayout storePreviewEntryLayout;// 店铺主页
	private LinearLayout employeeLayout;// 员工管理

	private TextView sysText;
	private ImageView sysImage;// 图标

	private TextView myTeamText;// 推广文字
	private ImageView myTeamImage;// 图标

	private TextView buyerCountText;
	private TextView sellerCountText;
	private TextView badgeOneText;
	private TextView badgeTwoText;

	private Report report;

	// 请求码
	private final int requestGeneralize = 1;// 推广
	/**
	 * Request codes 1 to 16 are passed with the LoginActivity start in onClick and matched in
	 * onActivityResult; each tile's code must differ from the others so a returning login reopens
	 * the right screen.
	 */
	private final int requestCustom = 2;// 定制
	private final int requestOrder = 3;// 订单
	private final int requestAllOrder = 4;// 全部
	private final int requestPendingPay = 5;// 待付款
	private final int requestPendingShip = 6;// 待发货
	private final int requestPendingReceive = 7;// 待收货
	private final int requestFinishedOrder = 8;// 完成
	private final int requestMyAssets = 9;// 我的资产
	private final int requestGoodsAdd = 10;
	private final int requestCollection = 11;
	private final int requestProduct = 12;
	private final int requestDepartment = 13;
	private final int requestStorePreview = 14;
	private final int requestRecharge = 15;
	private final int requestSys = 16;
	/**
	 * Has the same value 1 as requestGeneralize, so a result carrying this code is handled by the
	 * promotion case in onActivityResult.
	 */
	private final int requestDefault = 1;

	private RelativeLayout titleLayout;
	private ListeningScrollView scrollView;
	private ImageView bgLogoImage;
	private ImageView bgHeadImage;

	/**
	 * Scroll distance over which onScrollY fades the title bar from transparent to opaque; it is
	 * set in ensureLoadPageView.
	 */
	private int titleHeight;

	private VpSwipeRefreshLayout swipeLayout;
	private Button switchButton;
	private Button setButton;
	private LinearLayout buyerLayout;
	private LinearLayout sellerLayout;

	private ImageView logoImage;
	private RelativeLayout buyOrderLayout;
	private RelativeLayout myAssetsLayout;
	private RelativeLayout myPayLayout;
	private RelativeLayout rechargeLayout;
	private RelativeLayout storePreviewLayout;
	private RelativeLayout collectionLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout distroLayout;
	private RelativeLayout goodsAddLayout;

	private ConfirmDialog dialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration goes through getActivity(), so it runs here, once the host activity exists;
		// onDestroy unregisters the same receiver.
		loadDataIfVisible();
	}

	@Override
	public View createSuccessView() {
		// Binds the header views and every entry tile to this fragment's click handler; the view
		// ids registered here are the ones onClick switches on.
		rootView = AppUtils.inflateLayout(R.layout.fragment_main_shop);

		swipeLayout = (VpSwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);
		swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW,
				Color.RED);
		// A pull shorter than 300 does not trigger onRefresh.
		swipeLayout.setDistanceToTriggerSync(300);
		swipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		swipeLayout
				.setSize(SwipeRefreshLayout.LARGE);
		swipeLayout.setOnRefreshListener(this);

		shopLogoImage = (ImageView) rootView.findViewById(R.id.ivShopLogo);
		loginText = (TextView) rootView.findViewById(R.id.tvLogin);
		shopNameText = (TextView) rootView.findViewById(R.id.tvShopName);
		userNameText = (TextView) rootView.findViewById(R.id.tvUserName);

		shopSetLayout = (RelativeLayout) rootView.findViewById(R.id.rlShopSet);
		shopSetLayout.setOnClickListener(this);

		generalizeLayout = (LinearLayout) rootView
				.findViewById(R.id.llGeneralize);
		generalizeLayout.setOnClickListener(this);

		customLayout = (RelativeLayout) rootView.findViewById(R.id.rlCustom);
		customLayout.setOnClickListener(this);

		orderLayout = (RelativeLayout) rootView.findViewById(R.id.rlOrder);
		orderLayout.setOnClickListener(this);

		allOrderLayout = (LinearLayout) rootView.findViewById(R.id.llAll);
		allOrderLayout.setOnClickListener(this);

		pendingPayLayout = (LinearLayout) rootView.findViewById(R.id.llDfk);
		pendingPayLayout.setOnClickListener(this);

		pendingShipLayout = (LinearLayout) rootView.findViewById(R.id.llDfh);
		pendingShipLayout.setOnClickListener(this);

		pendingReceiveLayout = (LinearLayout) rootView.findViewById(R.id.llDsh);
		pendingReceiveLayout.setOnClickListener(this);

		finishedOrderLayout = (LinearLayout) rootView.findViewById(R.id.llYwc);
		finishedOrderLayout.setOnClickListener(this);

		myAssetsEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llMyAssets);
		myAssetsEntryLayout.setOnClickListener(this);

		goodsAddEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llGoodsAdd);
		goodsAddEntryLayout.setOnClickListener(this);

		collectionEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llCollection);
		collectionEntryLayout.setOnClickListener(this);

		sysLayout = (LinearLayout) rootView.findViewById(R.id.llSys);
		sysLayout.setOnClickListener(this);

		inviteEntryLayout = (LinearLayout) rootView.findViewById(R.id.llYqm);
		inviteEntryLayout.setOnClickListener(this);

		productLayout = (LinearLayout) rootView.findViewById(R.id.llProduct);
		productLayout.setOnClickListener(this);

		distroEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llDistro);
		distroEntryLayout.setOnClickListener(this);

		departmentLayout = (LinearLayout) rootView
				.findViewById(R.id.llDepartment);
		departmentLayout.setOnClickListener(this);

		rechargeEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llRecharge);
		rechargeEntryLayout.setOnClickListener(this);

		storePreviewEntryLayout = (LinearLayout) rootView
				.findViewById(R.id.llStorePreview);
		storePreviewEntryLayout.setOnClickListener(this);

		employeeLayout = (LinearLayout) rootView.findViewById(R.id.llMyEmployee);
		employeeLayout.setOnClickListener(this);
		// These three tiles are not kept in fields, and onClick opens their screens without a
		// login check.
		rootView.findViewById(R.id.llDesigner).setOnClickListener(this);
		rootView.findViewById(R.id.llAncientCulture).setOnClickListener(this);
		rootView.findViewById(R.id.llFlash).setOnClickListener(this);

		sysText = (TextView) rootView.findViewById(R.id.tvSys);
		sysImage = (ImageView) rootView.findViewById(R.id.ivSys);

		myTeamText = (TextView) rootView.findViewById(R.id.tvMyTeam);
		myTeamImage = (ImageView) rootView.findViewById(R.id.ivMyTeam);

		// The profile request starts only for a non-empty session user id; otherwise the header
		// keeps its layout defaults until a refresh or broadcast calls refreshUserInfo.
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			fetchUserInfo();
		}
		return rootView;
	}

	/**
	 * 加载页面控件及各个部分的事件监听
	 */
	private void ensureLoadPageView() {
		// Binds the title bar, scroll view and background images that onScrollY uses; titleLayout,
		// bgHeadImage and bgLogoImage must be bound before the first scroll callback arrives,
		// because onScrollY dereferences them.
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.rlTitle);
		titleHeight = titleLayout.getHeight();
		AppUtils.logDebug("height>>>" + titleHeight);
		// The measured height is only logged; the fixed 132 is what onScrollY uses as the fade
		// distance, so a scroll of 132 or more gives a fully opaque title bar.
		titleHeight = 132;

		scrollView = (ListeningScrollView) rootView
				.findViewById(cn.udesk.R.id.scrollView);
		scrollView.setScrollYViewListener(this);

		buyerLayout = (LinearLayout) rootView.findViewById(R.id.llBuyer);
		sellerLayout = (LinearLayout) rootView.findViewById(R.id.llSeller);

		switchButton = (Button) rootView.findViewById(R.id.btnQiehuan);
		switchButton.setOnClickListener(this);

		setButton = (Button) rootView.findViewById(R.id.btnSet);
		setButton.setOnClickListener(this);

		userNameText = (TextView) rootView.findViewById(R.id.tvUserName);
		logoImage = (ImageView) rootView.findViewById(R.id.ivLogo);
		bgLogoImage = (ImageView) rootView.findViewById(R.id.ivBgLogo);
		bgHeadImage = (ImageView) rootView.findViewById(R.id.ivBgHead);

		buyOrderLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlBuyOrder);
		buyOrderLayout.setOnClickListener(this);

		myAssetsLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlMyAssets);
		myAssetsLayout.setOnClickListener(this);

		myPayLayout = (RelativeLayout) rootView.findViewById(R.id.rlMyPay);
		myPayLayout.setOnClickListener(this);

		rechargeLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlRecharge);
		rechargeLayout.setOnClickListener(this);

		storePreviewLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlStorePreview);
		storePreviewLayout.setOnClickListener(this);

		collectionLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlCollection);
		collectionLayout.setOnClickListener(this);

		inviteLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlYqm);
		inviteLayout.setOnClickListener(this);

		distroLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlDistro);
		distroLayout.setOnClickListener(this);

		goodsAddLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlGoodsAdd);
		goodsAddLayout.setOnClickListener(this);

		// Same guard as in createSuccessView: the profile request runs only when the session has a
		// user id.
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			fetchUserInfo();
		}
	}

	private void refreshUserInfo(){
		// The spinner is stopped first because every path that reaches here, a successful fetch or
		// a cleared session, ends the pull-to-refresh gesture.
		swipeLayout.setRefreshing(false);
		if (userInfo != null) {

			// The session flag "team" must be the string "true" to show the team label; any other
			// value, including a missing one, shows the promotion label.
			if ("true".equals(UserSession.getString("team"))) {
				myTeamImage.setImageResource(R.drawable.icon_wdtd);
				myTeamText.setText("我的团队");
			} else {
				myTeamImage.setImageResource(R.drawable.icon_sytg);
				myTeamText.setText("一键推广");
			}
			loginText.setVisibility(View.GONE);
			userNameText.setText(userInfo.getUserName());
			// An empty shop name falls back to the user name plus 的店铺, so user name "abc" shows
			// "abc的店铺".
			if (!TextUtils.isEmpty(userInfo.getShopName())) {
				shopNameText.setText(userInfo.getShopName());
			} else {
				shopNameText.setText(userInfo.getUserName() + "的店铺");
			}
			// The logo loads only when a logo URL is present and the fragment's context is
			// non-null; otherwise the image already shown stays.
			if (!TextUtils.isEmpty(userInfo.getShopLogo()) &&  context != null) {
				ImageLoader2.loadImage(AppUtils.getContext(),userInfo.getShopLogo(),shopLogoImage);

			}
		}else{
			// Signed-out state: resets the icon, logo and texts and shows the login prompt.
			myTeamImage.setImageResource(R.drawable.icon_sytg);
			myTeamText.setText("一键推广");
			shopLogoImage.setImageResource(R.drawable.logo);
			userNameText.setText("");
			shopNameText.setText("");
			loginText.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 懒加载的方法
	 */
	@Override
	public void loadData() {
		// Lazy-load hook: with no network it toasts and switches to the error view; otherwise it
		// only shows the content view and starts no request of its own.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showError();
			return;
		}
		showContent();
	}

	/**
	 * 获取用户信息
	 */
	private void fetchUserInfo() {
		// Builds a GET for the session user's profile by appending the user id as the UserId query
		// parameter.
		String url = "https://api.mall.example/api/Users/GetUserInfo";
		String param = "?UserId=" + UserSession.getUserId();
		StringRequest stringRequest = new StringRequest(url + param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty body stops the spinner and shows a toast without touching
						// userInfo, so the profile already on screen stays.
						if (TextUtils.isEmpty(response)) {
							swipeLayout.setRefreshing(false);
							AppUtils.toast("数据异常");
							return;
						}
						// refreshUserInfo then both redraws the header and stops the spinner.
						userInfo = ResponseParser.fromJson(response,
								MusUsersEntity.class);
						refreshUserInfo();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The spinner is stopped on every failure before the code decides how to
						// report it.
						swipeLayout.setRefreshing(false);
						if (error != null && error.networkResponse != null) {
							// HTTP 401 is handed to TokenManager with this fragment's context and
							// skips the toast; every other failure, including one with no network
							// response, shows the generic error toast.
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
								return;
							}
						}
						AppUtils.toast("数据异常");
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The bearer token is read from UserSession each time the headers are built, not
				// when this request object is created.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		// Queued on the queue held by MyApplication; the callbacks above run asynchronously once a
		// response or an error arrives.
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// While offline every tap only shows a toast, and this check comes before any login check.
		Intent intent;
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		switch (v.getId()) {
			case R.id.rlShopSet:
				// Signed-out users reach LoginActivity through plain startActivity here, so no
				// request code is sent and no screen reopens after login for this tile.
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivity(new Intent(context, LoginActivity.class));
					return;
				}
				// With a loaded profile the settings screen receives the current shop name and
				// logo as the extras "shop_name" and "logo"; without one it opens with no extras.
				if (userInfo == null) {
					startActivity(new Intent(getActivity(),
							StoreSetActivity.class));
				} else {
					startActivity(new Intent(getActivity(),
							StoreSetActivity.class)
							.putExtra("shop_name", userInfo.getShopName())
							.putExtra("logo", userInfo.getShopLogo()));
				}
				break;
			// Promotion tile: team members (session "team" equal to "true") get MyTeamActivity and
			// everyone else gets GeneralizeActivity; onActivityResult repeats this choice.
			case R.id.llGeneralize:// 店铺推广
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestGeneralize);
					return;
				}
				if (!"true".equals(UserSession.getString("team"))) {
					startActivity(new Intent(context, GeneralizeActivity.class));
					return;
				}
				startActivity(new Intent(context, MyTeamActivity.class));
				break;
			case R.id.rlCustom:// 我的定制
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestCustom);
					return;
				}
				startActivity(new Intent(context, CustomOrderActivity.class));
				break;
			case R.id.rlOrder:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestOrder);
					return;
				}
				// Order tiles write a filter code to the session key "type" before they open the
				// shared order screen: -1 for the order header, -4 all, -5 awaiting payment, -3
				// awaiting shipment, -2 awaiting receipt. onActivityResult writes the same codes,
				// so change both together.
				UserSession.putInt("type",-1);
				startActivity(new Intent(context, PlateformOrderActivity.class));
				break;
			case R.id.llAll:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestAllOrder);
					return;
				}
				UserSession.putInt("type",-4);
				startActivity(new Intent(context, PlateformOrderActivity.class));
				break;
			case R.id.llDfk:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestPendingPay);
					return;
				}
				UserSession.putInt("type",-5);
				startActivity(new Intent(context, PlateformOrderActivity.class));
				break;
			case R.id.llDfh:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestPendingShip);
					return;
				}
				UserSession.putInt("type",-3);
				startActivity(new Intent(context, PlateformOrderActivity.class));
				break;
			case R.id.llDsh:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestPendingReceive);
					return;
				}
				UserSession.putInt("type",-2);
				startActivity(new Intent(context, PlateformOrderActivity.class));
				break;
			case R.id.llYwc:// 售后
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestFinishedOrder);
					return;
				}
				startActivity(new Intent(context, ReturnedOrderActivity.class));
				break;

			case R.id.llMyAssets:// 我的资产
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestMyAssets);
					return;
				}
				startActivity(new Intent(context,
						MyAssetsActivity.class));
				break;
			case R.id.llGoodsAdd:// 新增商品
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestGoodsAdd);
					return;
				}
				// Goods creation opens when the session's "allow_product" is "1" or its int
				// "ctype" (default 0) is anything but 3. For example, ctype 3 with allow_product
				// "0" gets the no-permission toast, while ctype 0 with no flag opens the screen.
				if ("1".equals(UserSession.getString("allow_product")) || UserSession.getInt("ctype", 0) != 3) {
					startActivity(new Intent(context,
							AddGoodsActivity.class));
				} else {
					AppUtils.toast("您没有此权限");
				}
				break;
			case R.id.llCollection:// 收藏
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestCollection);
					return;
				}
				startActivity(new Intent(context,
						CollectionActivity.class));
				break;
			case R.id.llSys:// 运营中心
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestSys);
					return;
				}
				// The operations centre opens a web page inside WebGoodsActivity, passing its
				// address in the "urlStr" extra.
				intent = new Intent(context,
						WebGoodsActivity.class);
				intent.putExtra("urlStr", "http://m.mall.example/Home/Gift?isFromApp=1");
				startActivity(intent);
				break;
			case R.id.llProduct:// 商品管理
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestProduct);
					return;
				}
				// Same permission rule as goods creation: "allow_product" equal to "1" or "ctype"
				// not equal to 3.
				if ("1".equals(UserSession.getString("allow_product")) || UserSession.getInt("ctype", 0) != 3) {
					startActivity(new Intent(context, GoodsAdminActivity.class));
				} else {
					AppUtils.toast("您没有此权限");
				}
				break;
			case R.id.llYqm:// 邀请码
				// The invite-code and distribution tiles have no login check and refuse only when
				// the session "clayer" string is "3".
				if ("3".equals(UserSession.getString("clayer"))) {
					AppUtils.toast("您没有此权限");
				} else {
					startActivity(new Intent(getActivity(), InviteCodeAdminActivity.class));
				}

				break;
			case R.id.llDistro:// 分销客户
				if ("3".equals(UserSession.getString("clayer"))) {
					AppUtils.toast("您没有此权限");
				} else {
					startActivity(new Intent(getActivity(), DistrosActivity.class));
				}

				break;
			case R.id.llDepartment:// 我要付款
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestDepartment);
					return;
				}
				startActivity(new Intent(context,
						MyPayActivity.class));
				break;
			case R.id.llStorePreview:// 店铺主页
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestStorePreview);
					return;
				}
				startActivity(new Intent(context,
						StorePreviewActivity.class));
				break;
			case R.id.llRecharge:// 充值中心
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivityForResult(new Intent(context, LoginActivity.class), requestRecharge);
					return;
				}
				startActivity(new Intent(context,
						MyRechargeActivity.class));
				break;
			case R.id.llMyEmployee:// 员工管理
				// The employee, flash-sale, designer and culture tiles open directly, with no
				// login or permission check.
				startActivity(new Intent(getActivity(), EmployeesAdminActivity.class));
				break;
			case R.id.llFlash:// 限时抢购
				startActivity(new Intent(getActivity(), FlashSaleActivity.class));
				break;
			case R.id.llDesigner:// 设计师
				startActivity(new Intent(getActivity(), DesignerActivity.class));
				break;
			case R.id.llAncientCulture:// 国风文化
				startActivity(new Intent(getActivity(), AncientCultureActivity.class));
				break;
			default:
				break;
		}

	}

	public void loadDataIfVisible() {
		/*
		 * 广播注册
		 */
		IntentFilter filter = new IntentFilter();
		// This must run while getActivity() is non-null, since the receiver is registered on the
		// host activity for the shop-edit action only.
		filter.addAction("czy.ACTION_SHOP_EDIT");
		getActivity().registerReceiver(shopEditReceiver, filter);
	}

	/**
	 * Reloads the header when a shop-edit broadcast arrives: it refetches for a signed-in session,
	 * otherwise it clears userInfo and shows the signed-out header.
	 */
	private BroadcastReceiver shopEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals("czy.ACTION_SHOP_EDIT")) {
				if(!TextUtils.isEmpty(UserSession.getUserId())){
					fetchUserInfo();
				}else{
					userInfo = null;
					refreshUserInfo();
				}

			}
		}
	};

	@Override
	public void onDestroy() {
		AppUtils.logDebug(">>>广播注销l");
		// 广播注销
		if (shopEditReceiver != null) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught so destruction continues; the field is then nulled so this block
			// runs at most once.
			try {
				getActivity().unregisterReceiver(shopEditReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			shopEditReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the started screen counts as a completed login; any other code,
		// or a session still without a user id, leaves the user on this tab.
		if (1 == resultCode) {
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				return;
			}
			switch (requestCode) {
				// Each case reopens the screen its tile would have opened, keyed by the request
				// code passed in onClick.
				case requestGeneralize:
					if (!"true".equals(UserSession.getString("team"))) {
						startActivity(new Intent(context, GeneralizeActivity.class));
						return;
					}
					startActivity(new Intent(context, MyTeamActivity.class));
					break;
				case requestCustom:
					startActivity(new Intent(context, CustomOrderActivity.class));
					break;
				case requestOrder:
					UserSession.putInt("type",-1);
					startActivity(new Intent(context, PlateformOrderActivity.class));
					break;
				case requestAllOrder:
					UserSession.putInt("type",-4);
					startActivity(new Intent(context, PlateformOrderActivity.class));
					break;
				case requestPendingPay:
					UserSession.putInt("type",-5);
					startActivity(new Intent(context, PlateformOrderActivity.class));
					break;
				case requestPendingShip:
					UserSession.putInt("type",-3);
					startActivity(new Intent(context, PlateformOrderActivity.class));
					break;
				case requestPendingReceive:
					UserSession.putInt("type",-2);
					startActivity(new Intent(context, PlateformOrderActivity.class));
					break;
				case requestFinishedOrder:
					startActivity(new Intent(context, ReturnedOrderActivity.class));
					break;

				case requestMyAssets:// 我的资产
					startActivity(new Intent(context,
							MyAssetsActivity.class));
					break;
				case requestGoodsAdd:// 新增商品
					// After login, goods creation and goods management check only whether
					// "allow_product" equals "1"; the "ctype" rule from onClick is not applied
					// here.
					if ("1".equals(UserSession.getString("allow_product"))) {
						startActivity(new Intent(context,
								AddGoodsActivity.class));
					} else {
						AppUtils.toast("您没有此权限");
					}
					break;
				case requestProduct:// 商品管理
					if ("1".equals(UserSession.getString("allow_product"))) {
						startActivity(new Intent(context,
								GoodsAdminActivity.class));
					} else {
						AppUtils.toast("您没有此权限");
					}
					break;
				case requestCollection:// 收藏
					startActivity(new Intent(context,
							CollectionActivity.class));
					break;
				case requestDepartment:// 我要付款
					startActivity(new Intent(context,
							MyPayActivity.class));
					break;
				case requestStorePreview:// 店铺主页
					startActivity(new Intent(context,
							StorePreviewActivity.class));
					break;
				case requestRecharge:// 充值中心
					startActivity(new Intent(context,
							MyRechargeActivity.class));
					break;
				case requestSys:// 运营中心
					Intent intent = new Intent(context,
							WebGoodsActivity.class);
					intent.putExtra("urlStr", "http://m.mall.example/Home/Gift?isFromApp=1");
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onScrollY(int y) {
		AppUtils.logDebug("y>>>>" + y);
		// A negative y, scrolled past the top, shows the head background and hides the logo
		// background; zero or positive y does the reverse.
		if (y < 0) {
			bgHeadImage.setVisibility(View.VISIBLE);
			bgLogoImage.setVisibility(View.INVISIBLE);
		} else {
			bgHeadImage.setVisibility(View.INVISIBLE);
			bgLogoImage.setVisibility(View.VISIBLE);
		}
		// Title bar alpha grows linearly with scroll: a y of 66 with titleHeight 132 gives scale
		// 0.5 and alpha 127.5, cast to 127. A y of 0 or less is fully transparent and one beyond
		// 132 fully opaque, always in the red 241, 41, 56.
		if (y <= 0) {
			titleLayout.setBackgroundColor(Color.argb(0, 241, 41, 56));
		} else if (y > 0 && y <= titleHeight) {
			float scale = (float) y / titleHeight;
			float alpha = (255 * scale);
			titleLayout.setBackgroundColor(Color.argb((int) alpha, 241, 41, 56));
		} else {
			titleLayout.setBackgroundColor(Color.argb(255, 241, 41, 56));
		}
	}

	@Override
	public void onRefresh() {

		// Pull-to-refresh: a signed-in session refetches the profile and the spinner stops in the
		// fetch callbacks; otherwise the header is cleared at once, which also stops the spinner.
		if(!TextUtils.isEmpty(UserSession.getUserId())){
			fetchUserInfo();
		}else{
			userInfo = null;
			refreshUserInfo();
		}

	}

}
