/*
 * Shows one order's details fetched from the server and offers pay, cancel and delete actions, a
 * shipping-picture viewer, a call to a stored phone number and a chat entry. onRetry reads
 * order_id and item_id from the launching intent and calls requestOrderDetail. Its Volley response
 * parses an Order into the shared order field, and ensureLoadPage then fills the views that
 * handleClick bound earlier. The click handlers reuse that order and orderId. Cancel and delete
 * send POST requests, broadcast order-list actions on success and close the screen.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.goods.PictureViewActivity;
import com.ralmerex.home.adapter.OrderGoodsAdapter;
import com.ralmerex.model.Order;
import com.ralmerex.model.OrderInfo;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * These view fields are assigned once in handleClick and written by ensureLoadPage, so
	 * handleClick must have run before any detail response is applied.
	 */
	private RelativeLayout addressLayout; // 收货地址
	private LinearLayout bottomLayout;
	private TextView realNameText; // 收货人
	private TextView mobileText; // 手机
	private TextView addressText; // 地址
	private TextView orderSnText; // 订单编号
	private TextView stateText; // 订单状态
	private TextView totalText; // 共*件商品
	private TextView shipCostText; // 运费
	/**
	 * Hidden unless the order is cash on delivery with a positive cod cost. Order types 1 to 3
	 * force it hidden again.
	 */
	private LinearLayout codCostLayout; // 货到付款费用(容器)
	private TextView codCostText; // 货到付款费用
	private TextView itemAmountText; // 商品小计
	private TextView totalPriceText; // 实付款
	private TextView paymentText;
	private TextView cancelText;
	private TextView deleteText;
	private NoScrollListView goodsListView; // 商品详情列表
	private OrderGoodsAdapter itemAdapter; // 商品详情列表适配器
	private TextView shipTimeText; // 发货时间
	private TextView receivedTimeText; // 收货时间
	private TextView prepayTimeText;
	private TextView payTimeText; // 付款时间
	private TextView createTimeText; // 下单时间
	private TextView introText; // 买家留言
	private TextView payTypeText; // 支付方式
	private TextView payNameText; // 支付方式名称
	private TextView fxsText; // 分销商
	private TextView fxsMobileText; // 分销商联系电话
	private TextView pmtAmountText; // 优惠券抵扣
	private TextView prepayAmountText; // 订金
	private TextView balanceAmountText; // 尾款
	private TextView deliveryTimeText;// 预约发货时间
	/**
	 * The total, shipping, coupon, prepay and balance rows are toggled as whole layouts, so a row
	 * disappears with its label rather than showing an empty value.
	 */
	private LinearLayout totalPriceLayout;// 实付款
	private LinearLayout shipCostLayout;// 运费
	private LinearLayout pmtAmountLayout;// 优惠券
	private LinearLayout prepayAmountLayout;// 定金
	private LinearLayout balanceAmountLayout;// 尾款
	private TextView payCueText;// 付款提示信息
	private TextView cancelCueText;

	// 获取数据
	private Order order; // 订单对象
	/**
	 * Read from the "order_id" intent extra in onRetry, defaulting to 0. It is used for the
	 * detail, cancel, delete and pay requests instead of the id inside the parsed order.
	 */
	private int orderId;
	/**
	 * Read from the "item_id" extra. It is sent to the server only when non-zero.
	 */
	private int itemId;
	private String actionName;
	private LinearLayout logisticsLayout; // 物流相关
	private TextView callPhoneText; // 拨打电话
	private TextView kefuText; // 客服

	/**
	 * Copied from the order in ensureLoadPage. A value of 0, combined with a non-empty pay-end
	 * message, replaces the pay button with that message.
	 */
	private int canPay;
	private int canCancel;
	private ImageView logisticsImage; // 物流图片信息
	private TextView payEndDescText;// 付款说明
	private TextView typeNameText;// 活动名称
	@Override
	protected void initViews() {
		// titleView belongs to the base activity. Only the title is set here, because the content
		// views come from createSuccessView.
		titleView.setText("订单详细");
	}

	@Override
	protected View createSuccessView() {
		// Inflating and binding happen together, so every field used by ensureLoadPage points into
		// this root view.
		View rootView = AppUtils.inflateLayout(R.layout.aty_order_info2);
		handleClick(rootView);
		return rootView;
	}

	@Override
	protected void handleClick(View rootView) {
		AppUtils.logDebug(">>>initView");
		totalPriceLayout = (LinearLayout) rootView.findViewById(R.id.llTotalPrice);
		shipCostLayout = (LinearLayout) rootView.findViewById(R.id.llShipCost);
		pmtAmountLayout = (LinearLayout) rootView.findViewById(R.id.llPmtAmount);
		prepayAmountLayout = (LinearLayout) rootView.findViewById(R.id.llPrepayAmount);
		balanceAmountLayout = (LinearLayout) rootView.findViewById(R.id.llBalanceAmount);

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.llBottom);
		addressLayout = (RelativeLayout) rootView.findViewById(R.id.rlAddress);
		realNameText = (TextView) rootView.findViewById(R.id.tvRealName);
		mobileText = (TextView) rootView.findViewById(R.id.tvMobile);
		addressText = (TextView) rootView.findViewById(R.id.tvAddress);
		orderSnText = (TextView) rootView.findViewById(R.id.tvOrderSn);
		stateText = (TextView) rootView.findViewById(R.id.tvState);
		// The state label starts hidden and nothing in this class shows it again.
		stateText.setVisibility(View.GONE);
		totalText = (TextView) rootView.findViewById(R.id.tvTotal);
		shipCostText = (TextView) rootView.findViewById(R.id.tvShipCost);
		codCostLayout = (LinearLayout) rootView.findViewById(R.id.llCodCost);
		codCostText = (TextView) rootView.findViewById(R.id.tvCodCost);
		itemAmountText = (TextView) rootView.findViewById(R.id.tvItemAmount);
		totalPriceText = (TextView) rootView.findViewById(R.id.tvTotalPrice);

		paymentText = (TextView) rootView.findViewById(R.id.tvPayment);
		cancelText = (TextView) rootView.findViewById(R.id.tvCancel);
		deleteText = (TextView) rootView.findViewById(R.id.tvDelete);
		paymentText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		goodsListView = (NoScrollListView) rootView.findViewById(R.id.listView);
		// The adapter is created here but attached to the list only at the end of ensureLoadPage,
		// after it has received the item list.
		itemAdapter = new OrderGoodsAdapter(this);

		createTimeText = (TextView) rootView.findViewById(R.id.tvCreateTime);
		prepayTimeText = (TextView) rootView.findViewById(R.id.tvPrepayTime);
		payTimeText = (TextView) rootView.findViewById(R.id.tvPayTime);
		deliveryTimeText = (TextView) rootView.findViewById(R.id.tvDeliveryTime);
		receivedTimeText = (TextView) rootView.findViewById(R.id.tvReceivedTime);
		shipTimeText = (TextView) rootView.findViewById(R.id.tvShipTime);

		introText = (TextView) rootView.findViewById(R.id.tvIntro);
		payTypeText = (TextView) rootView.findViewById(R.id.tvPayType);
		payNameText = (TextView) rootView.findViewById(R.id.tvPayName);
		fxsText = (TextView) rootView.findViewById(R.id.tvFxs);
		fxsMobileText = (TextView) rootView.findViewById(R.id.tvFMobile);

		pmtAmountText = (TextView) rootView.findViewById(R.id.tvPmtAmount);
		prepayAmountText = (TextView) rootView.findViewById(R.id.tvPrepayAmount);
		balanceAmountText = (TextView) rootView.findViewById(R.id.tvBalanceAmount);
		payCueText = (TextView) rootView.findViewById(R.id.tvPayCue);
		cancelCueText = (TextView) rootView.findViewById(R.id.tvCancelCue);
		payEndDescText = (TextView) rootView.findViewById(R.id.tvPayenddesc);
		typeNameText= (TextView) rootView.findViewById(R.id.tvTypeName);


		logisticsLayout = (LinearLayout) rootView.findViewById(R.id.llLogisticslist); // 物流相关
		logisticsImage = (ImageView) rootView.findViewById(R.id.ivLogisticslist); // 物流图片
		// The picture, call and chat entries share onClick with the bottom buttons, which
		// dispatches on the view id.
		logisticsImage.setOnClickListener(this);
		callPhoneText = (TextView) rootView.findViewById(R.id.tvCallPhone); // 拨打电话
		callPhoneText.setOnClickListener(this);
		kefuText = (TextView) rootView.findViewById(R.id.tvKefu); // 客服
		kefuText.setOnClickListener(this);
	}

	/**
	 * 确保加载界面
	 */
	private void ensureLoadPage() {
		// Guards against being called before a successful parse. Every later line reads order
		// fields.
		if (order == null)
			return;
		canPay = order.getCanpay();
		canCancel = order.getCancancel();

		// The address block appears only when the server allows showing it (islookaddr 1) and a
		// recipient name exists. Otherwise the whole block is removed.
		if (order.getIslookaddr() == 1 && !TextUtils.isEmpty(order.getShip_name())) {
			realNameText.setText("收货人：" + order.getShip_name());
			mobileText.setText(order.getShip_mobile());
			addressText.setText("收货地址：" + order.getShip_area() + order.getShip_addr());
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		// The action bar is shown only when the session user id string equals the order's user_id,
		// so another user viewing the order sees no pay, cancel or delete buttons.
		if (UserSession.getUserId().equals("" + order.getUser_id())) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

		if (order != null) {
			// States 4, 5 and 6 leave only the delete button. States 1, 2 and 3 hide the whole
			// bar, even for the owner, because this runs after the ownership check.
			if (order.getOrder_state() == 4 || order.getOrder_state() == 5 || order.getOrder_state() == 6) {
				deleteText.setVisibility(View.VISIBLE);
				cancelText.setVisibility(View.GONE);
				paymentText.setVisibility(View.GONE);
			}
			if (order.getOrder_state() == 1 || order.getOrder_state() == 2 || order.getOrder_state() == 3) {
				bottomLayout.setVisibility(View.GONE);
			}
			itemAmountText.setText("￥" + AppUtils.formatPrice(order.getItem_amount()));
			orderSnText.setText("" + order.getOrder_sn());
			totalText.setText("共" + order.getItem_num() + "件商品");
			totalPriceText.setText("￥" + AppUtils.formatPrice(order.getOrder_amount()));
			// Only a delivery order with a cost above zero shows "+￥" and the formatted amount.
			// For example, is_delivery 1 with cost 0, or is_delivery 0 with any cost, shows the
			// fixed buyer-pays text.
			if(order.getIs_delivery()==1){
				if (order.getShipping_cost()>0.0){
					shipCostText.setText("+￥" + AppUtils.formatPrice(order.getShipping_cost()));
				}else{
					shipCostText.setText("买家承担");
				}
			}else{
				shipCostText.setText("买家承担");
			}
			// The coupon row is shown only for a positive discount. Order types 1 to 3 hide it
			// again further down.
			if (order.getPmt_amount() > 0) {
				pmtAmountText.setText("-￥" + AppUtils.formatPrice(order.getPmt_amount()));
				pmtAmountLayout.setVisibility(View.VISIBLE);
			}
			itemAdapter.setOrders(order.getItemlist());
			// Pay type 0 means online payment. Any other value is shown as cash on delivery and
			// may add the cod fee row.
			if (order.getPay_type() == 0) {
				payTypeText.setText("在线支付");
			} else {
				if (order.getCod_cost() > 0) {
					codCostLayout.setVisibility(View.VISIBLE);
					codCostText.setText("+￥" + AppUtils.formatPrice(order.getCod_cost()));
				}
				payTypeText.setText("货到付款");
			}
			createTimeText.setText("下单时间：" + order.getCreate_time());
			if (!TextUtils.isEmpty(order.getDelivery_time())) {
				deliveryTimeText.setText("预约发货时间：" + order.getDelivery_time());
				deliveryTimeText.setVisibility(View.VISIBLE);
			}

			// Deposit rows apply only to order type 0. The deposit shows when positive and
			// prepay_state is not 2, and the balance shows when positive and prepay_state is 1. So
			// state 1 can show both rows, state 0 only the deposit, and state 2 neither.
			if (order.getOrdertype() == 0) {// 定金和余额
				if (order.getPrepay_amount() > 0 && order.getPrepay_state() != 2) {
					prepayAmountText.setText("￥" + AppUtils.formatPrice(order.getPrepay_amount()));
					prepayAmountLayout.setVisibility(View.VISIBLE);
				}
				if (order.getBlancepayamount() > 0 && order.getPrepay_state() == 1) {
					balanceAmountText.setText("￥" + AppUtils.formatPrice(order.getBlancepayamount()));
					balanceAmountLayout.setVisibility(View.VISIBLE);
				}
			}

			if (!TextUtils.isEmpty(order.getPay_time())) {
				payTimeText.setText("付款时间：" + order.getPay_time());
				payTimeText.setVisibility(View.VISIBLE);
			}

			if (order.getItemlist() != null) {
				order.getItemlist().size();
			}

			if (!TextUtils.isEmpty(order.getIntro())) {
				introText.setText("备注信息：" + order.getIntro());
				introText.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(order.getPay_name())) {
				payNameText.setText("付款方式：" + order.getPay_name());
				payNameText.setVisibility(View.VISIBLE);
			}

			// Distributor details appear only when the session int "type" is -3. The default of -1
			// keeps them hidden when the key is absent.
			if (!TextUtils.isEmpty(order.getUser_name()) && UserSession.getInt("type",-1)==-3) {
				fxsText.setText("分销商：" + order.getUser_name());
				fxsText.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(order.getMobile())) {
					fxsMobileText.setText("联系电话：" + order.getMobile());
					fxsMobileText.setVisibility(View.VISIBLE);
				}
			}
			// This runs after the rows above may have been made visible, so for order types 1, 2
			// and 3 it overrides them. Moving it earlier would let those rows reappear.
			if(order.getOrdertype()==1||order.getOrdertype()==2||order.getOrdertype()==3){
				shipCostLayout.setVisibility(View.GONE);
				pmtAmountLayout.setVisibility(View.GONE);
				codCostLayout.setVisibility(View.GONE);
				totalPriceLayout.setVisibility(View.GONE);
			}
			// When paying is no longer allowed and the server sent a message, the message takes
			// the pay button's place.
			if(canPay==0&&!TextUtils.isEmpty(order.getPayendmsg())){
				payCueText.setVisibility(View.VISIBLE);
				payCueText.setText(order.getPayendmsg());
				paymentText.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(order.getPayenddesc())){
				payEndDescText.setText(""+order.getPayenddesc());
				payEndDescText.setVisibility(View.VISIBLE);
			}
            if(!TextUtils.isEmpty(order.getActivitytypename())){
                typeNameText.setText("（"+order.getActivitytypename()+"）");
            }
		}
		// The adapter is attached after setOrders, so the list is drawn with the loaded items.
		goodsListView.setAdapter(itemAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.toastRes(R.string.not_network);
					return;
				}
				// Items of an order with ctype 1 do not open a goods page.
				if (order.getCtype() == 1)
					return;

				Intent intent = new Intent(OrderInfoActivity.this, GoodsInfoActivity.class);
				// The position indexes the order's own item list, which is the list handed to the
				// adapter, so the clicked row and the item match.
				intent.putExtra("goods_name", order.getItemlist().get(position).getGoods_name());
				intent.putExtra("goods_id", order.getItemlist().get(position).getGoods_id());
				startActivity(intent);
			}
		});
		// 判断图片是否存在
		if (!TextUtils.isEmpty(order.getShipimage())) {
			logisticsLayout.setVisibility(View.VISIBLE);
			ImageLoader2.loadImage(context, order.getShipimage(), logisticsImage);
		}
	}

	@Override
	protected void onRetry() {
		// The empty page is shown while loading. Without a network connection the error page
		// replaces it and no request is sent.
		showEmptyPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// The intent extras must be read before requestOrderDetail, which builds its query from
		// orderId and itemId.
		actionName = getIntent().getStringExtra("action");

		orderId = getIntent().getIntExtra("order_id", 0);
		itemId = getIntent().getIntExtra("item_id", 0);
		AppUtils.logDebug("item_id>>>" + itemId);

		requestOrderDetail();
	}

	/* 获取订单详情 */
	private void requestOrderDetail() {
		String url = "https://api.mall.example/api/NOrders/GetEntity";
		// Parameters go in the query string. For example, orderId 57 with itemId 0 gives
		// "?user_id=<session id>&order_id=57", and a non-zero itemId appends "&item_id=".
		String params = "?user_id=" + UserSession.getUserId() + "&order_id=" + orderId;
		if (itemId != 0) {
			params += "&item_id=" + itemId;
		}
		StringRequest request = new StringRequest(url + params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The success page is shown before parsing. An empty body or a failed parse then
				// switches to the error page, toasts and closes the activity.
				showSuccessPage();
				if (!TextUtils.isEmpty(result)) {
					AppUtils.logDebug("返回结果：" + result);
					order = ResponseParser.fromJson(result, Order.class);
					if (order == null) {
						showErrorPage();
						AppUtils.toast("数据不存在！");
						finish();
					} else {
						ensureLoadPage();
					}
				} else {
					showErrorPage();
					AppUtils.toast("数据不存在！");
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorPage();
				// A 401 status hands off to TokenManager for token refresh or logout. A failure
				// toast is shown for every error, whatever its status.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// 添加授权请求头
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}

		};
		// 将request放入Volley的请求队列中
		MyApplication.getRequestQueue().add(request);
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view) {
		// The network check comes before the switch, so without a connection no button on this
		// screen does anything beyond the toast.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		switch (view.getId()) {
		case R.id.ivLogisticslist:
			Intent intent = new Intent(context, PictureViewActivity.class);
			// The viewer takes an array of picture paths. Here it holds the single shipping image.
			intent.putExtra("pics", new String[] { order.getShipimage() });
			startActivity(intent);
			break;
		case R.id.tvCallPhone:
			// 判断用户是否有电话
			if (TextUtils.isEmpty(UserSession.getString("phone"))) {
				AppUtils.toast("电话获取异常，无法拨号");
				return;
			}
			final ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.builder().setTitle("温馨提示").setMessage("是否拨打该联系人电话" + UserSession.getString("phone"))
					.setPositiveText("拨打").setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// From Android 6.0 the CALL_PHONE runtime permission is needed.
							// Request code 3 is the one that onRequestPermissionsResult checks.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
									// 没有授权，弹出授权提示
									String[] permissions = { Manifest.permission.CALL_PHONE };
									requestPermissions(permissions, 3);
									AppUtils.logDebug(">>>11111");
								} else {
									callPhone();
								}
							} else {
								callPhone();
							}

						}
					}).show();
			break;
		case R.id.tvKefu:
			// Chat needs a "kfId" stored in the session. AppUtils opens the chat with that id and
			// clears its count.
			if (TextUtils.isEmpty(UserSession.getString("kfId"))) {
				AppUtils.toast("获取客服异常");
				return;
			}
			AppUtils.notifyChatAndClearCount(UserSession.getString("kfId"), context);
			break;
		case R.id.tvPayment:
			// 付款
            UserSession.putString("payFlag","orderpay");
			Intent toPayIntent = new Intent(OrderInfoActivity.this, OrderPayActivity.class);
			// The amount passed is the order's current payable amount, which may differ from the
			// total shown above.
			toPayIntent.putExtra("price", order.getCurrentpayamount());
			toPayIntent.putExtra("order_id", orderId);
			toPayIntent.putExtra("activity_type", order.getActivity_type());
			startActivity(toPayIntent);
			finish();
			break;
		case R.id.tvCancel:
			final ConfirmDialog confirm1 = new ConfirmDialog(this);
			// Cancel and delete go through a confirmation dialog, and only the positive button
			// sends the request.
			confirm1.builder().setTitle("确定取消该订单？").setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelOrder();
				}
			}).show();
			break;
		case R.id.tvDelete:
			final ConfirmDialog confirm2 = new ConfirmDialog(this);
			confirm2.builder().setTitle("确定删除该订单？").setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteOrder();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	/**
	 * android6.0权限回调接口
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 3, from the call dialog, is handled. Other codes go straight to the
		// superclass.
		if (requestCode == 3) {
			// An empty result array, which Android can return when the request is interrupted,
			// counts as a refusal.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// 没有授权，弹出授权提示
						String[] permissions1 = { Manifest.permission.CALL_PHONE };
						requestPermissions(permissions1, 3);
					} else {
						callPhone();
					}
				} else {
					// Below Android 6.0 this builds the call intent inline. callPhone, used on
					// newer versions, wraps the same intent in a try block.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + UserSession.getString("phone")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
                AppUtils.toastRes(R.string.not_call_phone);
            }
		}
		// The superclass always receives the callback, including for code 3.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Calls the stored phone number. ACTION_CALL can throw when no app handles it or the
	 * permission is refused, so a toast is shown instead of crashing.
	 */
	private void callPhone() {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + UserSession.getString("phone")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			AppUtils.toastRes(R.string.not_call_phone);
			e.printStackTrace();
		}
	}

	/* 取消订单 */
	private void cancelOrder() {
		// The network check is repeated here because the confirm dialog can stay open while
		// connectivity changes.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// The loading dialog is dismissed in both the success and the error listener, so it does
		// not outlive the request.
		LoadingDialog.show(context);
		String url = "https://api.mall.example/api/NOrders/Cancel";
		String params = "?user_id=" + UserSession.getUserId() + "&order_id=" + orderId;
		// This is a POST, but the parameters travel in the query string like the GET detail
		// request. The body is empty.
		StringRequest request = new StringRequest(Request.Method.POST, url + params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				LoadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					AppUtils.logDebug("返回结果：" + result);
					ResultMessage resultMessage = ResponseParser.fromJson(result, ResultMessage.class);
					if (resultMessage == null) {
						AppUtils.toast("取消订单失败");
						return;
					}
					// Only the exact type string "Success" counts. Any other type shows the
					// server's content text and keeps the screen open.
					if (resultMessage.getType().equals("Success")) {
						// The six broadcasts notify any receivers registered for the order-list
						// actions, so those lists can reload after the cancel.
						Intent intent1 = new Intent("czy.ACTION_ORDER_ALL");
						sendBroadcast(intent1);
						Intent intent2 = new Intent("czy.ACTION_DELIVER_WAIT");
						sendBroadcast(intent2);
						Intent intent3 = new Intent("czy.ACTION_PAYMENT_WAIT");
						sendBroadcast(intent3);
						Intent intent4 = new Intent("czy.ACTION_RECEIVED_WAIT");
						sendBroadcast(intent4);
						Intent intent5 = new Intent("czy.ACTION_ORDER_FINISH");
						sendBroadcast(intent5);
						Intent intent6 = new Intent("czy.ACTION_ORDER_SEARCH");
						sendBroadcast(intent6);
						// finish comes before the toast, so the confirmation stays visible after
						// the screen closes.
						finish();
						AppUtils.toast(" 该订单已取消");
					}else{
						AppUtils.toast("" + resultMessage.getContent());
					}
				} else {
					AppUtils.toast("取消订单失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// 添加授权请求头
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}

		};
		// 将request放入Volley的请求队列中
		MyApplication.getRequestQueue().add(request);
	}

	/* 删除订单 */
	private void deleteOrder() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		String url = "https://api.mall.example/api/NOrders/Delete";
		String param = "?user_id=" + UserSession.getUserId() + "&order_id=" + orderId;
		// Same request shape as cancel, differing only in the endpoint.
		StringRequest request = new StringRequest(Request.Method.POST, url + param, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				LoadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					AppUtils.logDebug("返回结果：" + result);
					ResultMessage resultMessage = ResponseParser.fromJson(result, ResultMessage.class);
					if (resultMessage == null) {
						AppUtils.toast("删除订单失败");
						return;
					}
					if (resultMessage.getType().equals("Success")) {
						// A deletion refreshes only the all-orders, finished and search lists, not
						// the waiting lists that cancel notifies.
						Intent intent1 = new Intent("czy.ACTION_ORDER_ALL");
						sendBroadcast(intent1);
						Intent intent5 = new Intent("czy.ACTION_ORDER_FINISH");
						sendBroadcast(intent5);
						Intent intent6 = new Intent("czy.ACTION_ORDER_SEARCH");
						sendBroadcast(intent6);
						finish();
					}
					// The server's content text is toasted after both success and failure types,
					// unlike cancel, which shows a fixed text on success.
					AppUtils.toast(resultMessage.getContent());
				} else {
					AppUtils.toast("删除订单失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// 添加授权请求头
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}

		};
		// 将request放入Volley的请求队列中
		MyApplication.getRequestQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		// Glide's memory cache is cleared before the activity is torn down, which releases the
		// bitmaps loaded for the item list and the shipping picture.
		Glide.get(context).clearMemory();
		super.onDestroy();
	}
}
