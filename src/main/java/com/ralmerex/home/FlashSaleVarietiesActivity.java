/*
 * Fetches the current flash-sale goods with a bearer-token GET and shows them in a grid; a tap
 * opens GoodsInfoActivity with the goods' name and id. onRetry checks the network first, and the
 * response picks the empty page for blank text, a null result or an empty list, and the success
 * page otherwise. goodsList is shared by the response handler, the inner adapter and the click
 * handler, which all index it by position. The adapter is created in createSuccessView and
 * notified after each successful load.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时抢购商品 (a splash ad opens it): the goods on flash sale, each with its flash price and
 * market price. A tap opens the goods detail.
 */
public class FlashSaleVarietiesActivity extends BaseActivity2 {

	private GridView gridView;
	/**
	 * The list is replaced as a whole on each response and stays null until the first successful
	 * parse.
	 */
	private List<FlashGoods> goodsList;
	private FlashGoodsAdapter goodsAdapter;

	@Override
	protected void initViews() {
		titleView.setText("限时抢购");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_flash_sale_varieties);
		gridView = (GridView) view.findViewById(R.id.gridView);
		goodsAdapter = new FlashGoodsAdapter();
		gridView.setAdapter(goodsAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GoodsInfoActivity.class);
				// Grid positions map straight into goodsList because the adapter indexes the same
				// list.
				intent.putExtra("goods_name", goodsList.get(position).getGoods_name());
				intent.putExtra("goods_id", goodsList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	protected void onRetry() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// With no method argument, Volley's StringRequest sends a GET.
		StringRequest request = new StringRequest("https://api.shop.example/api/Goods/GetFlashGoods", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Blank text skips parsing and is treated the same as no goods.
				goodsList = TextUtils.isEmpty(response) ? null : ResponseParser.parseFlashGoods(response);
				if (goodsList == null || goodsList.size() == 0) {
					showEmptyPage();
					return;
				}
				// The success page is shown before the adapter is told the list changed.
				showSuccessPage();
				goodsAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error shows the error page and toasts data_fail; a 401 also triggers token
				// refresh or logout.
				showErrorPage();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					TokenManager.refreshTokenLogout(context);
				}
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The header map is rebuilt for each request, using the session's current token.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * The inner adapter reads the outer goodsList directly, so it only sees a new list after
	 * notifyDataSetChanged.
	 */
	private class FlashGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList == null ? 0 : goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A layout is inflated only when there is no recycled view to reuse.
				convertView = AppUtils.inflateLayout(context, R.layout.item_goods_grid);
			}
			FlashGoods goods = goodsList.get(position);
			ImageView pic = (ImageView) convertView.findViewById(R.id.ivPic);
			if (!TextUtils.isEmpty(goods.getImg_default())) {
				ImageLoader2.loadImage(context, goods.getImg_default(), pic);
			} else {
				// Setting the placeholder also clears the previous goods' picture from a recycled
				// view.
				pic.setImageResource(R.drawable.icon_tpjzsb_s);
			}
			((TextView) convertView.findViewById(R.id.tvGoodsName)).setText(goods.getGoods_name());
			((TextView) convertView.findViewById(R.id.tvPrice)).setText("￥" + AppUtils.formatPrice(goods.getSaleprice())
					+ "  原价￥" + AppUtils.formatPrice(goods.getMktprice()));
			return convertView;
		}
	}
}
