/*
 * Builds the order confirmation screen for products passed in through the launching intent, keeps
 * the running totals on screen and submits the order. onRetry starts three independent Volley
 * requests for the default address, the configuration values and the available coupons. The coupon
 * reply, on success or error, calls refreshOrderView to show the page, and refreshAddress requests
 * the freight rule once an address with a recipient name is known. payAmount is changed step by
 * step by each handler: shipping, the cash-on-delivery fee, coupons and the full-cut discount are
 * each taken back out before being recomputed and re-applied, so the order of those steps matters.
 * Coupon and address picks come back through onNewIntent, told apart by the "flag" extra.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.OrderGoodsAdapter;
import com.ralmerex.goods.adapter.TypeSelectAdapter;
import com.ralmerex.model.ActivityFullCutModel;
import com.ralmerex.model.Address;
import com.ralmerex.model.ConfigParams;
import com.ralmerex.model.CouponData2;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.InstructionRule;
import com.ralmerex.model.Order;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.ResultCoupon;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.set.AddressEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MoneyUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on the tappable rows and the submit button, and to checkToggle, whose state
 * becomes isChecking.
 */
public class OrderSubmitActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout addressLayout, timeLayout, codLayout, couponLayout;
	private RelativeLayout checkLayout, freightRuleLayout;
	private TextView realNameText, mobileText, addressText, newAddressText;
	private TextView couponCountText, timeText, cutNameText, cutMoneyText;
	private TextView deliveryTimeText, goodsPriceText, freightText, pmtNameText, pmtAmountText;
	private TextView totalPriceText, prepayAmountText, preAmountText, noCouponText;
	private TextView freightRuleText, freightRuleTitleText;
	private Button submitButton;
	private RelativeLayout cutLayout, preAmountLayout;
	private ToggleButton checkToggle;
	private LinearLayout deliveryTimeLayout, shippingLayout, prepayLayout;
	private EditText introEdit;
	/**
	 * The intent's list replaces this initial value in initViews; the goods list, item count and
	 * every request body are built from it.
	 */
	private List<ProductModel> products = new ArrayList<>();
	/**
	 * Null until a successful coupon reply; later replaced by the list returned through
	 * onNewIntent, where isSelect marks the chosen coupons.
	 */
	private List<CouponModel> coupons;
	private List<Address> addressList;
	private NoScrollListView goodsListView;
	private OrderGoodsAdapter productAdapter;
	private ConfigParams configParams;
	private boolean noAddress;
	/**
	 * 1 or 0, mirroring checkToggle; sent as is_checking with the order.
	 */
	private int isChecking;
	/**
	 * 1 means cash on delivery, matching the second entry of the payment dialog; only 0 and 1 are
	 * ever assigned.
	 */
	private int payType;                    //付款方式，默认0,在线支付
	private int orderSource;                //订单来源，默认0
	private int activityId;            //活动编号
	/**
	 * initViews overwrites this with the intent value, which defaults to 0; type 3 hides the
	 * delivery-time rows.
	 */
	private int activityType = 2;
	/**
	 * The product total from the intent, never changed later; it is the base for the
	 * cash-on-delivery fee and the amount handed to the coupon screen.
	 */
	private double itemAmount;                //商品总金额,初始
	private int itemNum;                //商品数量总数
	/**
	 * Parsed from the config reply's default shipping cost; stays 0 if that value is empty or the
	 * reply has not arrived.
	 */
	private double shippingCost;
	/**
	 * prepayMaxDay is how many delivery dates the time dialog offers; codDisabled is 1 while the
	 * chosen date is too far out for cash on delivery, and then the payment dialog refuses
	 * changes.
	 */
	private int prepayMinDay, prepayMaxDay, codDisabled;        //预付款最少天数，超过这天数不支持货到付款

	/**
	 * today is built without zero padding in refreshOrderView and fed to addDays; deliveryDate
	 * always holds an addDays result in yyyy-MM-dd form once the page is shown.
	 */
	private String deliveryDate, today, rebateInfo;    //发货日期字符串
	private double prepayScale;                //预付款比例
	private double codCostScale;            //货到付款费用比例
	private double prepayAmount;            //预付款
	private Address selectedAddress;            //选收货地址
	/**
	 * Intents carrying this flag are treated as address results in onNewIntent; any other flag
	 * value means a coupon result.
	 */
	private final int requestFlag = -5;
	/**
	 * 1 while shippingCost is included in the totals; sent as is_delivery.
	 */
	private int isDelivery = 0;
	/**
	 * The fee currently included in payAmount, so each recomputation must subtract this value
	 * before replacing it.
	 */
	private double codCostAmount = 0;            //货到付款的费用
	private double goodsAmount; //商品总金额
	/**
	 * Holds the intent amount plus included shipping plus the cash-on-delivery fee, minus
	 * couponAmount and cutMoney; every handler keeps this balance by undoing its old contribution
	 * first.
	 */
	private double payAmount; //付款总金额，含运费
	/**
	 * Starts at the intent amount and moves opposite to couponAmount in onNewIntent.
	 */
	private double amountBeforeCoupon;
	/**
	 * The full-cut discount currently subtracted from payAmount; onNewIntent adds it back and
	 * zeroes it before asking for a new one.
	 */
	private double cutMoney = 0;
	/**
	 * Sum of the prices of the selected coupons currently subtracted from payAmount.
	 */
	private double couponAmount = 0;
	private String cutName;
	private ActivityFullCutModel fullCutModel;
	private boolean isFirstLoad = true;
	private TextView freightYunfeiText;
	private TextView tipText;
	/**
	 * Shown in tipText by refreshOrderView.
	 */
	private String tipMessage = "请填写真实有效的地址和联系方式，否则货物丢失，我们概不负责！";

	@Override
	protected void initViews() {
		titleView.setText("提交订单");
		Bundle bundle = getIntent().getExtras();
		orderSource = bundle.getInt("source", 0);
		activityId = bundle.getInt("activity_id", 0);
		// Defaults to 0 here, so the field's initial 2 only survives until this line runs.
		activityType = bundle.getInt("activity_type", 0);
		itemAmount = bundle.getDouble("amount", 0);
		goodsAmount = bundle.getDouble("amount", 0);
		amountBeforeCoupon = bundle.getDouble("amount", 0);
		payAmount = bundle.getDouble("amount", 0);
		products = bundle.getParcelableArrayList("products");
	}

	@Override
	protected View createSuccessView() {
		// The inflated layout is wired up by handleClick before being returned, so all view fields
		// are set before any request reply reaches refreshOrderView.
		View loadView = AppUtils.inflateLayout(R.layout.aty_order_submit_2);
		handleClick(loadView);
		return loadView;
	}

	@Override
	protected void handleClick(View convertView) {
		shippingLayout = (LinearLayout) convertView.findViewById(R.id.llDfh);
		checkLayout = (RelativeLayout) convertView.findViewById(R.id.rlCheck);
		checkToggle = (ToggleButton) convertView.findViewById(R.id.tbtnCheck);
		checkToggle.setOnCheckedChangeListener(this);
		tipText = (TextView) convertView.findViewById(R.id.tvMessage);
		newAddressText = (TextView) convertView.findViewById(R.id.tvNewAdd);
		realNameText = (TextView) convertView.findViewById(R.id.tvRealName);
		mobileText = (TextView) convertView.findViewById(R.id.tvMobile);
		addressText = (TextView) convertView.findViewById(R.id.tvAddress);
		addressLayout = (RelativeLayout) convertView.findViewById(R.id.rlAddress);
		addressLayout.setOnClickListener(this);
		deliveryTimeLayout = (LinearLayout) convertView.findViewById(R.id.llDeliveryTime);
		timeLayout = (RelativeLayout) convertView.findViewById(R.id.rlTime);
		timeLayout.setOnClickListener(this);
		timeText = (TextView) convertView.findViewById(R.id.tvTime);
		deliveryTimeText = (TextView) convertView.findViewById(R.id.tvDeliveryTime);
		deliveryHintText = (TextView) convertView.findViewById(R.id.tvDeliveryTime2);
		// With type 3 the delivery date cannot be picked, so the next-day default set in
		// refreshOrderView is what gets submitted.
		if (activityType == 3) {
			deliveryTimeLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
		}
		cutLayout = (RelativeLayout) convertView.findViewById(R.id.rlManjian);
		cutMoneyText = (TextView) convertView.findViewById(R.id.tvCutMoney);
		cutNameText = (TextView) convertView.findViewById(R.id.tvCutName);
		goodsListView = (NoScrollListView) convertView.findViewById(R.id.listView);
		// The rows do not respond to taps; tapping the surrounding rlGoods row opens the goods
		// list instead.
		goodsListView.setEnabled(false);
		//计算商品数量的总数
		for (int i = 0; i < products.size(); i++) {
			itemNum = itemNum + products.get(i).getActivityNums();
		}
		productAdapter = new OrderGoodsAdapter(this);
		productAdapter.setProducts(products);
		goodsListView.setAdapter(productAdapter);
		RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.rg_main);
		final RadioButton dfhRadio = (RadioButton) convertView.findViewById(R.id.rbDfh);
		freightYunfeiText = (TextView) convertView.findViewById(R.id.tvYunfei);
		// Selecting rbDfh adds shippingCost to goodsAmount and payAmount, and any other button
		// subtracts it; with shippingCost 8 and payAmount 100 the total goes to 108 and back to
		// 100. The listener only runs when the checked button changes.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				AppUtils.logDebug("isPrepay>>>>" + checkedId);
				if (checkedId == dfhRadio.getId()) {
					// freightText and totalPriceText are assigned further down in this method,
					// before any tap can fire this listener.
					freightText.setText("+￥" + AppUtils.formatPrice(shippingCost));
					goodsAmount = MoneyUtils.add(goodsAmount, shippingCost);
					payAmount = MoneyUtils.add(payAmount, shippingCost);
					isDelivery = 1;
				} else {
					freightText.setText("买家承担");
					goodsAmount = MoneyUtils.subtract(goodsAmount, shippingCost);
					payAmount = MoneyUtils.subtract(payAmount, shippingCost);
					isDelivery = 0;
				}
				totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
			}
		});
		goodsPriceText = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
		// Written only here, so later shipping changes to goodsAmount do not show in this text.
		goodsPriceText.setText("￥" + AppUtils.formatPrice(goodsAmount));
		freightText = (TextView) convertView.findViewById(R.id.tvFreight);
		freightText.setText("买家承担");
		totalPriceText = (TextView) convertView.findViewById(R.id.tvTotalPrice);
		totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
		submitButton = (Button) convertView.findViewById(R.id.btnSubOrder);
		submitButton.setOnClickListener(this);
		introEdit = (EditText) convertView.findViewById(R.id.etIntro);
		couponLayout = (RelativeLayout) convertView.findViewById(R.id.rlCoupon);
		couponLayout.setOnClickListener(this);
		convertView.findViewById(R.id.rlGoods).setOnClickListener(this);
		convertView.findViewById(R.id.rlPayType).setOnClickListener(this);
		couponCountText = (TextView) convertView.findViewById(R.id.tvCouponSize);
		noCouponText = (TextView) convertView.findViewById(R.id.tvUnCoupon);
		couponPriceText = (TextView) convertView.findViewById(R.id.tvCouponPrice);
		pmtNameText = (TextView) convertView.findViewById(R.id.tvPmtName);
		pmtAmountText = (TextView) convertView.findViewById(R.id.tvPmtAmout);
		codLayout = (RelativeLayout) convertView.findViewById(R.id.rlCodcost);
		codCostText = (TextView) convertView.findViewById(R.id.tvCodcost);
		rebateText = (TextView) convertView.findViewById(R.id.tvRebate);
		// The row that holds checkToggle is hidden, so isChecking keeps the toggle's starting
		// state unless it changes elsewhere.
		checkLayout.setVisibility(View.GONE);
		prepayLayout = (LinearLayout) convertView.findViewById(R.id.llPrepayAmount);
		prepayAmountText = (TextView) convertView.findViewById(R.id.tvPrepayAmount);
		preAmountLayout = (RelativeLayout) convertView.findViewById(R.id.rlPreAmount);
		preAmountText = (TextView) convertView.findViewById(R.id.tvPreAmount);
		freightRuleLayout = (RelativeLayout) convertView.findViewById(R.id.rlFreightRule);
		freightRuleText = (TextView) convertView.findViewById(R.id.tvFreightRule);
		freightRuleTitleText = (TextView) convertView.findViewById(R.id.tvGz);
	}

	private TextView rebateText;
	private TextView couponPriceText;
	private TextView deliveryHintText;
	private TextView codCostText;

	private void refreshOrderView() {
		// Called from both the success and the error path of the coupon request, so the page is
		// shown even without coupon data. Applies the rebate note, full-cut discount, default
		// delivery date, coupon count, address and prepayment.
		showSuccessPage();
		AppUtils.logDebug("rebateInfo>>>" + rebateInfo);
		if (!TextUtils.isEmpty(rebateInfo)) {
			rebateText.setText(rebateInfo);
			rebateText.setVisibility(View.VISIBLE);
		}
		if (cutMoney > 0) {
			cutLayout.setVisibility(View.VISIBLE);
			cutMoneyText.setText("-￥" + AppUtils.formatPrice(cutMoney));
			if (!TextUtils.isEmpty(cutName)) {
				cutNameText.setText(cutName);
			}
			// Subtracts the discount once per call: payAmount 200 with cutMoney 20 shows 180.
			payAmount = MoneyUtils.subtract(payAmount, cutMoney);
			totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
		}
		//计算收货时间，默认第二天
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The string is not zero-padded, which
		// SimpleDateFormat still parses because pattern letter counts are ignored for numbers when
		// parsing.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		deliveryDate = year + "-" + month + "-" + day;
		today = deliveryDate;
		// The default delivery date is tomorrow, and addDays returns it zero-padded as yyyy-MM-dd.
		deliveryDate = addDays(deliveryDate, 1);
		timeText.setText(deliveryDate);
		// Uses prepayMinDay as set by the config reply; if that reply has not arrived yet, the
		// field still holds 0.
		deliveryTimeText.setText("请根据实际需求谨慎选择发货时间，发货时间超过" + prepayMinDay + "天的订单若申请退款，由于运营和仓储成本的增加，最高将仅退70%的金额！");
		deliveryHintText.setText("预计在" + deliveryDate + "之后的3个工作日内为您发货！");
		// The count only appears when at least one coupon came back; otherwise the layout's own
		// text stays.
		if (coupons != null && coupons.size() > 0) {
			noCouponText.setText("未使用");
			couponCountText.setVisibility(View.VISIBLE);
			couponCountText.setText(coupons.size() + "张可用");
		}
		tipText.setText(tipMessage);
		//更新收货地址
		refreshAddress();
		// The prepayment comes from the coupon reply and appears in two places only when it is
		// positive.
		if (prepayAmount > 0) {
			prepayLayout.setVisibility(View.VISIBLE);
			prepayAmountText.setText("￥" + AppUtils.formatPrice(prepayAmount));
			preAmountLayout.setVisibility(View.VISIBLE);
			preAmountText.setText("￥" + AppUtils.formatPrice(prepayAmount));
		}
	}

	private void refreshAddress() {
		// Three outcomes: no address, an address without a recipient name, both shown as the "new
		// address" prompt with noAddress true, or a full address shown with noAddress false.
		// noAddress decides whether tapping the row opens the edit or the select screen.
		if (selectedAddress == null) {
			newAddressText.setVisibility(View.VISIBLE);
			realNameText.setVisibility(View.GONE);
			mobileText.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			noAddress = true;
			return; //没有收货地址
		}
		//收货人不为空
		if (!TextUtils.isEmpty(selectedAddress.getRealname())) {
			realNameText.setText(selectedAddress.getRealname());
			mobileText.setText(selectedAddress.getMobile());
			String address = "";
			if (!TextUtils.isEmpty(selectedAddress.getProvince())) {
				address += selectedAddress.getProvince();
			}
			if (!TextUtils.isEmpty(selectedAddress.getCity())) {
				address += selectedAddress.getCity();
			}
			if (!TextUtils.isEmpty(selectedAddress.getArea())) {
				address += selectedAddress.getArea();
			}
			if (!TextUtils.isEmpty(selectedAddress.getAddr())) {
				address += selectedAddress.getAddr();
			}
			addressText.setText(address);
			newAddressText.setVisibility(View.GONE);
			realNameText.setVisibility(View.VISIBLE);
			mobileText.setVisibility(View.VISIBLE);
			addressText.setVisibility(View.VISIBLE);
			noAddress = false;
			// The freight rule depends on the address's region, so it is requested again each time
			// a named address is shown.
			loadFreightRule();
		} else {//收款人信息为空
			newAddressText.setVisibility(View.VISIBLE);
			realNameText.setVisibility(View.GONE);
			mobileText.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			noAddress = true;
		}
	}

	@Override
	protected void onRetry() {
		// Address, config and coupon requests run in parallel and may finish in any order; only
		// the coupon reply turns on the success page.
		hideLoadPage();
		//判断是否有网络，没有网络提示，并显示页面状态
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// A cached default address skips the address request; only a missing one triggers the
		// fetch.
		selectedAddress = UserSession.getDefaultAddress();
		if (selectedAddress == null) {
			loadDefaultAddress();
		}
		loadConfigParams();
		loadCouponList();
	}

	@Override
	public void onClick(View v) {
		//判断是否有网络，没有网络提示
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		switch (v.getId()) {
			case R.id.btnSubOrder:
				ensureLoadPage();
				break;
			case R.id.rlAddress:
				// Both screens get requestFlag, which onNewIntent treats as an address result.
				if (noAddress) {
					Intent intent = new Intent(this, AddressEditActivity.class);
					intent.putExtra("flag", requestFlag);
					startActivity(intent);
				} else {
					startActivity(new Intent(this, AddressSelectActivity.class).putExtra("flag", requestFlag));
				}
				break;
			case R.id.rlCoupon://优惠券
				// Tapping does nothing while no coupons are available; the current list and the
				// original item total are passed along.
				if (coupons != null && coupons.size() > 0) {
					Intent intent = new Intent(this, CouponSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("coupons", (ArrayList<CouponModel>) coupons);
					intent.putExtras(bundle);
					intent.putExtra("item_amount", itemAmount);
					startActivity(intent);
				}
				break;
			case R.id.rlGoods:
				Intent intent = new Intent(this, OrderGoodsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("products", (ArrayList<ProductModel>) products);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rlPayType://支付方式
				View view = AppUtils.inflateLayout(R.layout.price_packages);
				NoScrollListView listView5 = (NoScrollListView) view.findViewById(R.id.listView);
				final TypeSelectAdapter adapter5 = new TypeSelectAdapter(this);
				listView5.setAdapter(adapter5);
				// The dialog's item position becomes payType, so the order of these two strings
				// must stay aligned with 0 and 1.
				adapter5.setItems(new String[]{"在线支付", "货到付款"});
				final ActionSheetDialog dialog5 = new ActionSheetDialog(this).builder().setTitle("请选择付款方式").setCancelable(true).setCanceledOnTouchOutside(true).setContentView(view, 2);
				listView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog5.dismiss();
						// Changes are accepted only while the chosen delivery date allows cash on
						// delivery.
						if (codDisabled == 0) {
							payType = position;
							if (payType == 1) {
								// The old fee is removed before computing the new one, so picking
								// cash on delivery twice does not stack it. Fee = (itemAmount -
								// couponAmount) × codCostScale: itemAmount 100, couponAmount 10
								// and scale 0.02 give 1.8, raising payAmount from 90 to 91.8.
								payAmount = MoneyUtils.subtract(payAmount, codCostAmount);
								codCostAmount = MoneyUtils.multiply(
										MoneyUtils.subtract(itemAmount, couponAmount),
										codCostScale);
								payAmount = MoneyUtils.add(payAmount, codCostAmount);
								codLayout.setVisibility(View.VISIBLE);
								codCostText.setText("+￥" + AppUtils.formatPrice(codCostAmount));
								totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
							} else {
								// Switching back to online payment removes the fee and zeroes it.
								payAmount = MoneyUtils.subtract(payAmount, codCostAmount);
								codCostAmount = 0;
								codLayout.setVisibility(View.GONE);
								totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
							}
						} else {//货到付款不能用的时间执行
							AppUtils.toast("发货时间超过" + prepayMinDay + "天不支持货到付款！");
						}
					}
				});
				dialog5.show();
				break;
			case R.id.rlTime:
				View view2 = AppUtils.inflateLayout(R.layout.price_packages);
				NoScrollListView listView2 = (NoScrollListView) view2.findViewById(R.id.listView);
				final TypeSelectAdapter adapter2 = new TypeSelectAdapter(this);
				listView2.setAdapter(adapter2);
				AppUtils.logDebug("prepaymaxday>>>>" + prepayMaxDay);
				// Offers today+1 through today+prepayMaxDay; with prepayMaxDay 3 there are three
				// dates. With prepayMaxDay still 0 the list is empty.
				final String[] times = new String[prepayMaxDay];
				for (int i = 0; i < prepayMaxDay; i++) {
					times[i] = addDays(today, i + 1);
				}
				adapter2.setItems(times);
				final ActionSheetDialog dialog2 = new ActionSheetDialog(this).builder().setTitle("请选择预约发货时间").setCancelable(true).setCanceledOnTouchOutside(true).setContentView(view2, prepayMaxDay);
				listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						deliveryDate = times[position];
						timeText.setText(times[position]);
						deliveryHintText.setText("预计在" + times[position] + "之后的3个工作日内为您发货！");
						dialog2.dismiss();
						//如果支持货到付款，此时选择的天数大于设定的天数，取消货到付款
						if (position > prepayMinDay - 1) {
							if (payType == 1) {
								payAmount = MoneyUtils.subtract(payAmount, codCostAmount);
								codCostAmount = 0;
								codLayout.setVisibility(View.GONE);
								totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
								payType = 0;
							}
							codDisabled = 1;
						} else {
							codDisabled = 0;
						}
					}
				});
				dialog2.show();
				break;
		}
	}

	//获取运费计算规则
	private void loadFreightRule() {
		// Requires selectedAddress to be non-null; both callers only run it after one is set. The
		// reply shows the rule with its instruction in the title, or hides the block when the rule
		// is empty or the call reports failure; network errors change nothing.
		AppUtils.logDebug("regionId\u3009\u3009" + selectedAddress.getRegionid());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("regionId", selectedAddress.getRegionid());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < products.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("goods_id", products.get(i).getGoods_id());
				jsonArray.put(object);
			}
			// The goods list is sent as a JSON string inside the body, not as a nested array.
			jsonObject.put("goodIds", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "https://api.mall.example/api/NOrders/GetFreightRule";
		// Volley's JsonObjectRequest sends a POST when a body is given.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.logDebug("返回结果：" + response.toString());
				ResultData resultData = ResponseParser.fromJson(response, ResultData.class);
				if (resultData != null && resultData.isSuccess()) {
					Gson gson = new Gson();
					AppUtils.logDebug("data>>>" + gson.toJson(resultData.getData()));
					InstructionRule instructionRule = ResponseParser.fromJson(gson.toJson(resultData.getData()), InstructionRule.class);
					AppUtils.logDebug("rule>>>" + gson.toJson(instructionRule.getRule()));
					if(!TextUtils.isEmpty(instructionRule.getRule())){
						freightRuleLayout.setVisibility(View.VISIBLE);
						freightRuleText.setText(""+instructionRule.getRule());
						freightRuleTitleText.setText("运费计算规则（"+instructionRule.getInstruction()+"）");
					}else{
						freightRuleLayout.setVisibility(View.GONE);
					}
				} else {
					freightRuleLayout.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(jsonRequest);
	}

	//加载用户默认地址
	private void loadDefaultAddress() {
		// Picks the first address whose is_default is 1 and caches it in UserSession; if none is
		// marked, the first entry is used without caching. An empty list or empty reply leaves
		// selectedAddress as it was.
		String url = "https://api.mall.example/api/UsersAddr/GetList";
		url = url + "?user_id=" + UserSession.getUserId();
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				if (TextUtils.isEmpty(string)) {
					AppUtils.toast("获取收货地址失败");
					return;
				}
				AppUtils.logDebug("返回结果：" + string);
				addressList = ResponseParser.parseAddresses(string);
				if (addressList == null || addressList.size() == 0) {
					return;
				}
				for (int i = 0; i < addressList.size(); i++) {
					if (addressList.get(i).getIs_default() == 1) {
						selectedAddress = addressList.get(i);
						UserSession.saveAddress(selectedAddress);
						break;
					}
				}
				// Reached when no entry is marked default; this fallback is not saved to the
				// session.
				if (selectedAddress == null) {
					selectedAddress = addressList.get(0);
				}
				refreshAddress();
				loadFreightRule();
				AppUtils.logDebug("返回：" + addressList.size());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AppUtils.toast("获取收货地址失败");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	//加载配置文件
	private void loadConfigParams() {
		// POST without a body. Each numeric setting is parsed only when its string is non-empty,
		// so missing values leave the fields at 0. Shipping is then added only if at least one
		// product is in the configured category.
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.mall.example/api/Generals/GetParams", new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				if (TextUtils.isEmpty(string)) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				AppUtils.logDebug("返回结果：" + string);
				List<ConfigParams> list = ResponseParser.parseConfigParams(string);
				// Parses the reply and keeps the first entry of a non-empty list; an empty or null
				// list leaves configParams unchanged.
				if (list != null && ResponseParser.parseConfigParams(string).size() > 0) {
					configParams = ResponseParser.parseConfigParams(string).get(0);
				}
				if (configParams != null) {
					if (!TextUtils.isEmpty(configParams.getDefaultshippingcost())) {
						shippingCost = Double.parseDouble(configParams.getDefaultshippingcost());
					}
					if (!TextUtils.isEmpty(configParams.getPrepayscale())) {
						prepayScale = Double.parseDouble(configParams.getPrepayscale());
					}
					if (!TextUtils.isEmpty(configParams.getCodcostscale())) {
						codCostScale = Double.parseDouble(configParams.getCodcostscale());
					}
					//当前可预约发货最少天数允许显示货到付款
					if (!TextUtils.isEmpty(configParams.getPrepayminday())) {
						prepayMinDay = Integer.parseInt(configParams.getPrepayminday());
					}
					//当前可预约发货最多天数
					if (!TextUtils.isEmpty(configParams.getPrepaymaxday())) {
						prepayMaxDay = Integer.parseInt(configParams.getPrepaymaxday());
					}
					//如有配件分类的产品，才加入邮费
					boolean isBead = false;
					// With beadscateid "7" and products in categories 3 and 7, the loop stops at
					// the second product with isBead true.
					for (int i = 0; i < products.size(); i++) {
						if (configParams != null) {
							if (products.get(i).getPcate_id() == Integer.parseInt(configParams.getBeadscateid())) {
								isBead = true;
								break;
							}
						}
					}
					// No product in that category: the shipping block is hidden, the totals stay
					// untouched and isDelivery stays 0.
					if (!isBead) {
						freightText.setText("买家承担");
						shippingLayout.setVisibility(View.GONE);
						return;

					}
					// Applies shipping the same way as picking rbDfh in the radio group, and marks
					// isDelivery.
					freightYunfeiText.setText("+" + shippingCost);
					freightText.setText("+￥" + AppUtils.formatPrice(shippingCost));
					goodsAmount = MoneyUtils.add(goodsAmount, shippingCost);
					payAmount = MoneyUtils.add(payAmount, shippingCost);
					isDelivery = 1;
					totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
				} else {
					AppUtils.logDebug(">>>configParams为空");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	//加载可用优惠券
	private void loadCouponList() {
		// Sends one entry per product, with ttlprice = quantity × sale price, e.g. 3 × 19.9 gives
		// 59.7. On success fills the coupon list, rebate note, full-cut discount and prepayment,
		// then calls refreshOrderView either way.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < products.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("product_sn", products.get(i).getProduct_sn());
				object.put("product_name", products.get(i).getGoods_name());
				object.put("goods_id", products.get(i).getGoods_id());
				object.put("product_id", products.get(i).getProduct_id());
				object.put("supplier_id", products.get(i).getSupplier_id());
				object.put("cost_price", products.get(i).getCost_price());
				object.put("cprice", products.get(i).getSaleprice());
				object.put("nums", products.get(i).getActivityNums());
				object.put("ttlprice", products.get(i).getActivityNums() * products.get(i).getSaleprice());
				jsonArray.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject object = new JSONObject();
		try {
			// A user id that is not a number throws here, and the catch skips this field and every
			// field after it in this try block.
			object.put("user_id", Integer.parseInt(UserSession.getUserId()));
			object.put("item_num", itemNum);
			object.put("item_amount", itemAmount);
			// Activity fields go only with a non-zero activity id.
			if (activityId != 0) {
				object.put("activity_id", activityId);
				object.put("activity_type", activityType);
			}
			object.put("itemlist", jsonArray.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.logDebug("" + object.toString());
		String url = "https://api.mall.example/api/NOrders/AvailableCouponList";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppUtils.logDebug(response.toString());
						ResultCoupon resultCoupon = ResponseParser.fromJson(response.toString(), ResultCoupon.class);
						// The parsed result and its data are used without null checks; on a
						// reported failure only refreshOrderView runs, with the fields as they
						// were.
						if (resultCoupon.isSuccess()) {
							CouponData2 data = resultCoupon.getData();
							coupons = data.getAcouponRecordList();
							// An empty rebate note leaves any earlier value in place.
							if (!TextUtils.isEmpty(data.getRebateInfo())) {
								rebateInfo = data.getRebateInfo();
							}
							fullCutModel = data.getActivityFullCutModel();
							if (fullCutModel != null) {
								cutMoney = fullCutModel.getCutMoney();
								cutName = fullCutModel.getActivityName();
							}
							prepayAmount = data.getPrepayAmount();
						}
						refreshOrderView();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshOrderView();
				AppUtils.toast("获取优惠券失败");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(jsonRequest);
	}

	//提交订单
	public void ensureLoadPage() {
		// The button stays disabled while a submit is in flight, and every failure path below
		// turns it back on so the user can retry.
		submitButton.setEnabled(false);
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			submitButton.setEnabled(true);
			return;
		}
		JSONObject object = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < products.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("goods_id", products.get(i).getGoods_id());
				jsonObject.put("product_id", products.get(i).getProduct_id());
				jsonObject.put("nums", products.get(i).getActivityNums());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			object.put("user_id", Integer.parseInt(UserSession.getUserId()));
			object.put("ordermode", orderSource);
			object.put("item_num", itemNum);
			object.put("is_sm", UserSession.getString("is_sm"));
			object.put("is_checking", isChecking);
			if (activityId != 0) {
				object.put("activity_id", "" + activityId);
				object.put("activity_type", "" + activityType);
			}
			// Only selected coupons are sent, as a JSON string; with no coupon list the field is
			// omitted.
			if (coupons != null && coupons.size() > 0) {
				//优惠券列表
				JSONArray couponsArray = new JSONArray();
				try {
					for (int i = 0; i < coupons.size(); i++) {
						if (coupons.get(i).isSelect()) {
							JSONObject object2 = new JSONObject();
							object2.put("couponsn", coupons.get(i).getCouponSn());
							object2.put("couponid", "" + coupons.get(i).getCouponId());
							object2.put("recordid", coupons.get(i).getRecordId());
							couponsArray.put(object2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				object.put("mcpn_code_list", couponsArray.toString());
			}

			object.put("delivery_time", "" + deliveryDate);
			object.put("pay_type", payType);
			object.put("intro", "" + introEdit.getText().toString());
			object.put("is_delivery", isDelivery);
			// Checked after the other fields are filled but before any request is made; returns
			// with the button re-enabled.
			if (selectedAddress == null) {
				submitButton.setEnabled(true);
				AppUtils.toast("请先添加收货地址");
				return;
			}
			object.put("ship_name", "" + selectedAddress.getRealname());
			// Joins province, city and area directly, without the empty checks refreshAddress
			// uses.
			object.put("ship_area", selectedAddress.getProvince() + selectedAddress.getCity()
					+ selectedAddress.getArea());
			object.put("ship_addr", "" + selectedAddress.getAddr());
			object.put("ship_zip", "" + selectedAddress.getZip());
			object.put("ship_mobile", "" + selectedAddress.getMobile());
			object.put("itemlist", jsonArray.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.logDebug("" + object.toString());
		LoadingDialog.show(context);
		String url = "https://api.mall.example/api/NOrders/Add";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LoadingDialog.dismiss();
						if (response != null) {
							AppUtils.logDebug("返回结果：" + response.toString());
							ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
							AppUtils.toast(resultMessage.getContent());
							// Only a "Success" type opens the payment screen with the amount, id
							// and activity type from the returned order; any other type shows the
							// server message and re-enables the button.
							if ("Success".equals(resultMessage.getType())) {
								// Stores the payment origin and sends broadcasts so the cart and
								// web views reload.
								UserSession.putString("payFlag", "orderpay");
								sendBroadcast(new Intent("czy.ACTION_CART"));
								sendBroadcast(new Intent("czy.ACTION_WEB_RELOAD"));
								Intent intent = new Intent(OrderSubmitActivity.this, OrderPayActivity.class);
								Order order = ResponseParser.fromJson(resultMessage.getData(), Order.class);
								intent.putExtra("price", order.getCurrentpayamount());//订单支付金额
								intent.putExtra("order_id", order.getOrder_id());
								intent.putExtra("activity_type", order.getActivity_type());
								startActivity(intent);//跳转到订单付款
								finish();
							} else {
								submitButton.setEnabled(true);
							}
							// Sent after any parsed reply, whether or not the order succeeded.
							sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
						} else {
							submitButton.setEnabled(true);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				submitButton.setEnabled(true);
				LoadingDialog.dismiss();
				if (error == null || error.networkResponse == null) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				NetworkResponse networkResponse = error.networkResponse;
				// A 401 goes to TokenManager's refresh-or-logout handling; other status codes only
				// show the generic failure message.
				if (networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				} else {
					AppUtils.toastRes(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(jsonRequest);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AppUtils.logDebug(">>>onNewIntent");
		int res = intent.getIntExtra("flag", -1);
		if (res != requestFlag) {//优惠券
			coupons = intent.getExtras().getParcelableArrayList("coupons");
			// Example: itemAmount 100, coupon 10, scale 0.02 gives payAmount 91.8. Picking coupons
			// worth 15: subtract fee 1.8 → 90, add back 10 → 100, subtract 15 → 85, new fee (100 -
			// 15) × 0.02 = 1.7 → 86.7.
			amountBeforeCoupon = MoneyUtils.add(amountBeforeCoupon, couponAmount);
			if (payType == 1) {
				payAmount = MoneyUtils.subtract(payAmount, codCostAmount);
				codCostAmount = 0;
			}
			AppUtils.logDebug("pay_amount>>>" + payAmount);
			payAmount = MoneyUtils.add(payAmount, couponAmount);
			couponAmount = 0;
			if (coupons != null) {
				for (int i = 0; i < coupons.size(); i++) {
					if (coupons.get(i).isSelect()) {
						couponAmount = MoneyUtils.add(couponAmount, coupons.get(i).getPrice());
					}
				}
				// A non-zero coupon total hides the rebate note and shows the discount; otherwise
				// the rebate note comes back if one was returned.
				if (couponAmount > 0) {
					rebateText.setVisibility(View.GONE);//使用优惠券后隐藏返利
					couponPriceText.setText("-￥" + AppUtils.formatPrice(couponAmount));
					pmtAmountText.setText("-￥" + AppUtils.formatPrice(couponAmount));
					amountBeforeCoupon = MoneyUtils.subtract(amountBeforeCoupon, couponAmount);
					payAmount = MoneyUtils.subtract(payAmount, couponAmount);
					couponPriceText.setVisibility(View.VISIBLE);
					noCouponText.setVisibility(View.GONE);
					pmtNameText.setVisibility(View.VISIBLE);
					pmtAmountText.setVisibility(View.VISIBLE);
				} else {//没有选择优惠券，但存在返利，则显示返利
					if (!TextUtils.isEmpty(rebateInfo)) {
						rebateText.setVisibility(View.VISIBLE);
					}
					couponPriceText.setVisibility(View.GONE);
					noCouponText.setText("未使用");
					noCouponText.setVisibility(View.VISIBLE);
					pmtNameText.setVisibility(View.GONE);
					pmtAmountText.setVisibility(View.GONE);
				}
			} else {//没有优惠券，如果有返利，显示返利
				if (!TextUtils.isEmpty(rebateInfo)) {
					rebateText.setVisibility(View.VISIBLE);
				}
				couponPriceText.setVisibility(View.GONE);
				noCouponText.setText("未使用");
				noCouponText.setVisibility(View.VISIBLE);
				pmtNameText.setVisibility(View.GONE);
				pmtAmountText.setVisibility(View.GONE);
			}
			if (payType == 1) {
				codCostAmount = MoneyUtils.multiply(MoneyUtils.subtract(itemAmount, couponAmount), codCostScale);
				payAmount = MoneyUtils.add(payAmount, codCostAmount);
				codCostText.setText("+￥" + AppUtils.formatPrice(codCostAmount));
			}
			// The full-cut threshold depends on the amount after coupons, so the old discount is
			// added back here and loadFullCut applies the new one.
			if (cutMoney > 0) {
				cutLayout.setVisibility(View.GONE);
				payAmount = MoneyUtils.add(payAmount, cutMoney);
				cutMoney = 0;
			}
			totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
			// Passes the post-coupon item total, e.g. 100 - 15 = 85.
			loadFullCut(MoneyUtils.subtract(itemAmount, couponAmount));
		} else {//地址
			// A null address in the extras triggers a fresh fetch of the default address instead.
			selectedAddress = intent.getExtras().getParcelable("address");
			AppUtils.logDebug("address>>>" + selectedAddress);
			if (selectedAddress != null) {
				UserSession.saveAddress(selectedAddress);
				refreshAddress();
			} else {
				loadDefaultAddress();
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * The parameter shadows the coupon field but holds the order amount after coupons. Goods ids
	 * are joined with commas, e.g. 11,12. A positive discount from the reply is shown and
	 * subtracted from payAmount; a null model leaves cutMoney at 0.
	 */
	private void loadFullCut(final double couponAmount) {
		String productIds = "";
		for (int i = 0; i < products.size(); i++) {
			if (i == 0) {
				productIds = "" + products.get(i).getGoods_id();
			} else {
				productIds = productIds + "," + products.get(i).getGoods_id();
			}
		}
		LoadingDialog.show(context);
		String url = "https://api.mall.example/api/NOrders/GetActivityfullcut";
		url += "?orderAmount=" + couponAmount + "&goodsIds=" + productIds;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(string)) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				AppUtils.logDebug(">>>" + string);
				ResultData resultData = ResponseParser.fromJson(string, ResultData.class);
				if (resultData.isSuccess()) {
					fullCutModel = ResponseParser.fromJson(resultData.getData(), ActivityFullCutModel.class);
					if (fullCutModel != null) {
						double manjianMoney = fullCutModel.getCutMoney();
						cutName = fullCutModel.getActivityName();
						if (manjianMoney > 0) {
							cutLayout.setVisibility(View.VISIBLE);
							cutMoneyText.setText("-￥" + AppUtils.formatPrice(manjianMoney));
							if (!TextUtils.isEmpty(cutName)) {
								cutNameText.setText(cutName);
							}
							cutMoney = manjianMoney;
							AppUtils.logDebug("pay_amount>>>" + payAmount);
							payAmount = MoneyUtils.subtract(payAmount, cutMoney);
							totalPriceText.setText("￥" + AppUtils.formatPrice(payAmount));
						}
					} else {
						// After onNewIntent this is already 0; the assignment keeps the field
						// consistent when no activity applies.
						cutMoney = 0;
					}
				} else {
					AppUtils.toast(resultData.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LoadingDialog.dismiss();
				// A 401 triggers the token refresh or logout, and the generic failure message is
				// shown in every error case.
				if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	protected View createEmptyView() {
		// The layout BaseActivity2 uses for its empty state.
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps the toggle to 1 or 0 for the is_checking field of the order.
		if (isChecked) {
			isChecking = 1;
		} else {
			isChecking = 0;
		}
	}


	/**
	 * Parses sDate as a date, adds number whole days in milliseconds and formats the result as
	 * yyyy-MM-dd. The 24L promotes the product to long, so number 1 adds 86,400,000 ms without int
	 * overflow. Callers pass the date strings built in this class.
	 */
	public String addDays(String sDate, int number) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date dateAdd = new Date(date.getTime() + number * 24L * 60L * 60L * 1000L);
		return new SimpleDateFormat("yyyy-MM-dd").format(dateAdd);
	}
}
