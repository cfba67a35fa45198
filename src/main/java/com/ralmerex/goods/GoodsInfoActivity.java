/*
 * Shows one product, identified by the goods_id extra, fetched from Goods/GetEntity. From the
 * detail screen the user can view, share and complain about the product, see its discount suits
 * and buy it. loadProduct parses the response into product. showProduct then fills the views and
 * splits the pictures into goodsPics and detailPics, the two arrays that the gallery, the share
 * sheet and the detail section use. onClick ignores taps until product is loaded. The broadcast
 * receiver registered in initViews reloads the product or opens the detail section, and onDestroy
 * unregisters it.
 */
package com.ralmerex.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.goods.adapter.PictureViewAdapter;
import com.ralmerex.model.GoodsAttrs;
import com.ralmerex.model.Image;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductModel;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情: the product named by the goods_id extra (goods_name and activity_id come with it from
 * some starters). Shows its pictures, price, description and attributes, and leads on to the
 * picture viewer, the discount suits, picture sharing, the complaint form, the bargain goods and
 * buying it now. It reloads on czy.ACTION_GOODS_INFO (price visibility changed, order placed) and
 * opens the detail on czy.ACTION_DISPLAY_DETAIL (detail pictures shared).
 */
public class GoodsInfoActivity extends BaseActivity2 implements View.OnClickListener {

	/** Order source of a purchase from the goods detail. */
	private final int ORDER_SOURCE = 1;
	/** Picture sets given to SelectPictureActivity as its source. */
	private final int SOURCE_GOODS_PICS = 0;
	/**
	 * Sent as "source" to SelectPictureActivity when the detail pictures are shared, against 0 for
	 * the product's own pictures.
	 */
	private final int SOURCE_DETAIL_PICS = 1;

	/**
	 * goodsId and activityId are 0 when the starting intent has no such extra.
	 */
	private int goodsId;
	private int activityId;
	private String goodsName;
	private Product product;
	/**
	 * Both arrays stay null until showProduct; onClick returns early while product is null, so
	 * share and view never see them unset.
	 */
	private String[] goodsPics;
	private String[] detailPics;

	private PicGallery gallery;
	private TextView nameText, priceText, rebateText, stockText, descText, showDetailText;
	private LinearLayout detailLayout, attrsLayout, detailPicsLayout;
	private View suitLayout;

	/**
	 * The detail broadcast is acted on only after the success view exists, since showDetail needs
	 * detailLayout.
	 */
	private BroadcastReceiver goodsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("czy.ACTION_GOODS_INFO".equals(intent.getAction())) {
				loadProduct();
			} else if ("czy.ACTION_DISPLAY_DETAIL".equals(intent.getAction()) && detailLayout != null) {
				showDetail();
			}
		}
	};

	@Override
	protected void initViews() {
		goodsId = getIntent().getIntExtra("goods_id", 0);
		activityId = getIntent().getIntExtra("activity_id", 0);
		goodsName = getIntent().getStringExtra("goods_name");
		// Until the product loads, the title is the passed name, or "商品详情" when none was passed.
		titleView.setText(TextUtils.isEmpty(goodsName) ? "商品详情" : goodsName);
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_GOODS_INFO");
		filter.addAction("czy.ACTION_DISPLAY_DETAIL");
		// The receiver is registered before any view is built, so a reload can be requested early;
		// it stays registered until onDestroy.
		registerReceiver(goodsReceiver, filter);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_goods_info);
		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The viewer gets the whole product picture array and opens at the tapped index.
				startActivity(new Intent(context, PictureViewActivity.class)
						.putExtra("pics", goodsPics)
						.putExtra("position", position));
			}
		});
		nameText = (TextView) view.findViewById(R.id.tvGoodsName);
		priceText = (TextView) view.findViewById(R.id.tvPrice);
		rebateText = (TextView) view.findViewById(R.id.tvRebate);
		stockText = (TextView) view.findViewById(R.id.tvStock);
		suitLayout = view.findViewById(R.id.rlSuit);
		suitLayout.setOnClickListener(this);
		showDetailText = (TextView) view.findViewById(R.id.tvShowDetail);
		showDetailText.setOnClickListener(this);
		detailLayout = (LinearLayout) view.findViewById(R.id.llDetail);
		descText = (TextView) view.findViewById(R.id.tvDesc);
		attrsLayout = (LinearLayout) view.findViewById(R.id.llAttrs);
		detailPicsLayout = (LinearLayout) view.findViewById(R.id.llDetailPics);
		view.findViewById(R.id.rlKanjia).setOnClickListener(this);
		view.findViewById(R.id.btnShare).setOnClickListener(this);
		view.findViewById(R.id.btnComplaint).setOnClickListener(this);
		view.findViewById(R.id.btnBuy).setOnClickListener(this);
		return view;
	}

	@Override
	protected void onRetry() {
		// With no network the error page stays and no request is sent.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		loadProduct();
	}

	// 获取商品信息
	private void loadProduct() {
		// A visitor with no stored user id is sent as user_id 0.
		String userId = TextUtils.isEmpty(UserSession.getUserId()) ? "0" : UserSession.getUserId();
		String url = "http://api.shop.example/api/Goods/GetEntity?user_id=" + userId + "&goods_id=" + goodsId;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty or unparseable body, or a product whose goods_id is 0, counts as not
				// found; the toast shows and the screen closes.
				product = TextUtils.isEmpty(response) ? null : ResponseParser.fromJson(response, Product.class);
				if (product == null || product.getGoods_id() == 0) {
					AppUtils.toast("查询不到该商品！");
					finish();
					return;
				}
				showSuccessPage();
				showProduct();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorPage();
				// A 401 goes to TokenManager.refreshTokenLogout; every failure shows the error
				// page and the toast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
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

	private void showProduct() {
		titleView.setText(product.getGoods_name());
		nameText.setText(product.getGoods_name());
		// The price and the rebate show only as the session's visibility settings allow.
		if (UserSession.getInt("isVisiblePrice", 0) == 1) {
			// The sale price is formatted by AppUtils.formatPrice after a "￥" sign.
			priceText.setText("￥" + AppUtils.formatPrice(product.getSaleprice()));
		} else {
			priceText.setText("价格不可见");
		}
		// The rebate line needs both the isShowflprice setting equal to 1 and a non-empty rebate
		// amount; otherwise it is hidden.
		if (UserSession.getInt("isShowflprice", 0) == 1 && !TextUtils.isEmpty(product.getRebateMoney())) {
			rebateText.setText("返点：￥" + product.getRebateMoney());
			rebateText.setVisibility(View.VISIBLE);
		} else {
			rebateText.setVisibility(View.GONE);
		}
		stockText.setText("库存：" + product.getStore_num());

		// Pictures of type 0 are the product's pictures, the others belong to its detail.
		List<String> pics = new ArrayList<String>();
		List<String> details = new ArrayList<String>();
		if (product.getImages() != null) {
			for (Image image : product.getImages()) {
				// A picture with no big_pic is dropped from both lists.
				if (TextUtils.isEmpty(image.getBig_pic())) {
					continue;
				}
				if (image.getCtype() == 0) {
					pics.add(image.getBig_pic());
				} else {
					details.add(image.getBig_pic());
				}
			}
		}
		// If no ctype 0 picture remains, the default image is the only gallery picture. For
		// example, images with ctypes 0, 3 and 0 give two gallery pictures and one detail picture,
		// and the fallback is not used.
		if (pics.size() == 0 && !TextUtils.isEmpty(product.getImg_default())) {
			pics.add(product.getImg_default());
		}
		// The arrays are rebuilt on every load, so a reload replaces what the gallery, share and
		// viewer use.
		goodsPics = pics.toArray(new String[pics.size()]);
		detailPics = details.toArray(new String[details.size()]);
		PictureViewAdapter adapter = new PictureViewAdapter(context);
		adapter.setPictures(goodsPics);
		gallery.setAdapter(adapter);

		// The suit row shows only when the product has at least one discount suit, so its click
		// always has a list to pass on.
		suitLayout.setVisibility(product.getYhtzList() != null && product.getYhtzList().size() > 0
				? View.VISIBLE : View.GONE);

		// The intro is HTML and is rendered through Html.fromHtml; with no intro the text is
		// cleared.
		descText.setText(TextUtils.isEmpty(product.getIntro()) ? "" : Html.fromHtml(product.getIntro()));
		// The layout is cleared first because czy.ACTION_GOODS_INFO can run showProduct again;
		// otherwise the attribute rows would be added twice.
		attrsLayout.removeAllViews();
		if (product.getAttrs() != null) {
			for (GoodsAttrs attr : product.getAttrs()) {
				TextView attrText = (TextView) AppUtils.inflateLayout(R.layout.item_goods_attr);
				attrText.setText(attr.getAttr_name() + "：" + attr.getInput_value());
				attrsLayout.addView(attrText);
			}
		}
		// The detail pictures are cleared before they are added again, for the same reload reason
		// as the attributes.
		detailPicsLayout.removeAllViews();
		for (String url : detailPics) {
			ImageView picView = (ImageView) AppUtils.inflateLayout(R.layout.item_goods_detail_pic);
			ImageLoader2.loadImage(context, url, picView);
			detailPicsLayout.addView(picView);
		}
	}

	/**
	 * Opening the detail hides the link that opened it; nothing here closes the detail again.
	 */
	private void showDetail() {
		detailLayout.setVisibility(View.VISIBLE);
		showDetailText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps before the product has loaded do nothing, because every branch reads product or the
		// picture arrays.
		if (product == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.tvShowDetail:
				showDetail();
				break;
			case R.id.rlSuit:
				startActivity(new Intent(context, DiscountSuitActivity.class)
						.putParcelableArrayListExtra("discountSuits", new ArrayList<Parcelable>(product.getYhtzList())));
				break;
			case R.id.rlKanjia:
				startActivity(new Intent(context, KanjiaGoodsActivity.class));
				break;
			case R.id.btnShare:
				new ActionSheetDialog(context).builder().setTitle("分享图片").setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("商品图片", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// A share of the product pictures passes the real goods
										// id; a share of the detail pictures passes 0.
										sharePictures(SOURCE_GOODS_PICS, goodsPics, goodsId);
									}
								})
						.addSheetItem("详情图片", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										sharePictures(SOURCE_DETAIL_PICS, detailPics, 0);
									}
								}).show();
				break;
			case R.id.btnComplaint:
				// A complaint needs a signed-in user; without one the login screen opens and
				// nothing else happens.
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					startActivity(new Intent(context, LoginActivity.class));
					return;
				}
				startActivity(new Intent(context, PublishedEvaluationActivity.class)
						.putExtra("goods_id", goodsId)
						.putExtra("supplier_id", "" + product.getUser_id()));
				break;
			case R.id.btnBuy:
				buyNow();
				break;
		}
	}

	/**
	 * goods_id is given only for the product's own pictures: that share is recorded
	 * (NGoods/SaveGoodsShare); a share of the detail pictures comes back as
	 * czy.ACTION_DISPLAY_DETAIL instead.
	 */
	private void sharePictures(int source, String[] pics, int shareGoodsId) {
		// An empty array gets a toast instead of opening the picture selector.
		if (pics.length == 0) {
			AppUtils.toast("没有可分享的图片~");
			return;
		}
		startActivity(new Intent(context, SelectPictureActivity.class)
				.putExtra("source", source)
				.putExtra("pics", pics)
				.putExtra("description", product.getGoods_name())
				.putExtra("goods_id", shareGoodsId));
	}

	// 立即购买
	private void buyNow() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// 判断是否登录，未登录跳转到登录界面
		if (TextUtils.isEmpty(UserSession.getUserId())) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		// 不能购买用户自己的商品
		if (Integer.valueOf(UserSession.getUserId()) == product.getUser_id()) {
			AppUtils.toast("不能购买自己的商品~");
			return;
		}
		// The quantity is the product's minimum buy count, raised to 1 when that count is 0 or
		// less; for example 0 gives 1 and 3 gives 3.
		int nums = Math.max(product.getMinbuy_num(), 1);
		ArrayList<ProductModel> products = new ArrayList<ProductModel>();
		// Exactly one line is built, from the product's default product id and prices, for the
		// order screen.
		ProductModel productModel = new ProductModel();
		productModel.setGoods_name(product.getGoods_name());
		productModel.setGoods_id(product.getGoods_id());
		productModel.setProduct_id(product.getDefaultProductId());
		productModel.setSaleprice(product.getSaleprice());
		productModel.setCost_price(product.getCost_price());
		productModel.setActivityNums(nums);
		productModel.setImg_default(product.getImg_default());
		productModel.setSupplier_id(product.getUser_id());
		productModel.setProduct_sn(product.getGoods_sn());
		productModel.setPcate_id(product.getPcate_id());
		products.add(productModel);

		Intent intent = new Intent(context, OrderSubmitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("source", ORDER_SOURCE);
		// The amount is the sale price times the quantity; for example 12.5 × 3 gives 37.5.
		bundle.putDouble("amount", product.getSaleprice() * nums);
		// An activity id passed in from the caller wins; when it is 0 the product's own activity
		// id is used.
		bundle.putInt("activity_id", activityId != 0 ? activityId : product.getActivityId());
		bundle.putInt("activity_type", product.getActivity_type());
		bundle.putParcelableArrayList("products", products);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because initViews registered it on this activity.
		unregisterReceiver(goodsReceiver);
		super.onDestroy();
	}
}
