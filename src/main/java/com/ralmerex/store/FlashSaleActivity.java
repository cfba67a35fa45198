/*
 * Lists the flash sales that are running, and each row carries its own grid of goods.
 * BaseActivity2 drives the page: createSuccessView builds the list and its adapter, and onRetry
 * fetches the sales with a Volley request that carries the Bearer token, then switches to the
 * empty, error or success page. The flashSales field is shared between the response callback,
 * which replaces it, and FlashSaleAdapter, which reads it on every call. Tapping a goods cell
 * opens GoodsInfoActivity with that goods item's name and id.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.GoodsGridAdapter;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.Product;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时抢购 (the shop tab's entry): the flash sales under way, each with its picture, name,
 * discount, time left and goods. A goods tap opens the goods detail.
 */
public class FlashSaleActivity extends BaseActivity2 {

	private ListView listView;
	private List<FlashSale> flashSales;
	private FlashSaleAdapter saleAdapter;

	@Override
	protected void initViews() {
		titleView.setText("限时抢购");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_flash_sale);
		listView = (ListView) view.findViewById(R.id.listView);
		saleAdapter = new FlashSaleAdapter();
		listView.setAdapter(saleAdapter);
		return view;
	}

	@Override
	protected void onRetry() {
		// Without a network the error page is shown and no request is made.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		StringRequest request = new StringRequest("https://api.shop.example/api/Goods/GetFlashSales", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body, a null parse result and an empty list all lead to the empty page,
				// and the adapter is not notified then.
				flashSales = TextUtils.isEmpty(response) ? null : ResponseParser.parseFlashSales(response);
				if (flashSales == null || flashSales.size() == 0) {
					showEmptyPage();
					return;
				}
				// The success page is shown before the adapter is told to redraw with the new
				// list.
				showSuccessPage();
				saleAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error page shows for every failure, and the data-fail toast follows even
				// after a 401 has started the token refresh or logout.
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
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	private class FlashSaleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return flashSales == null ? 0 : flashSales.size();
		}

		@Override
		public Object getItem(int position) {
			return flashSales.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = AppUtils.inflateLayout(context, R.layout.item_flash_sale);
			}
			final FlashSale sale = flashSales.get(position);
			ImageView pic = (ImageView) convertView.findViewById(R.id.ivPic);
			// A sale with no app image gets a fallback drawable, which also replaces any picture
			// left on a recycled row.
			if (!TextUtils.isEmpty(sale.getActivity_imgapp())) {
				ImageLoader2.loadImage(context, sale.getActivity_imgapp(), pic);
			} else {
				pic.setImageResource(R.drawable.icon_tpjzsb_s);
			}
			((TextView) convertView.findViewById(R.id.tvDiscountName)).setText(sale.getActivity_name());
			((TextView) convertView.findViewById(R.id.tvDiscount)).setText(AppUtils.formatPrice(sale.getDiscount_start()) + "折起");
			((TextView) convertView.findViewById(R.id.tvOverTime)).setText("剩余 " + sale.getOver_time());
			MyGridView gridView = (MyGridView) convertView.findViewById(R.id.gridView);
			// A new GoodsGridAdapter is built on every getView call, so a recycled row's grid
			// always shows this sale's goods.
			GoodsGridAdapter goodsAdapter = new GoodsGridAdapter(context);
			goodsAdapter.setData(sale.getList());
			gridView.setAdapter(goodsAdapter);
			// The listener captures this row's sale, so the tapped position indexes the same goods
			// list the grid was given.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Product product = sale.getList().get(position);
					Intent intent = new Intent(context, GoodsInfoActivity.class);
					intent.putExtra("goods_name", product.getGoods_name());
					intent.putExtra("goods_id", product.getGoods_id());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
