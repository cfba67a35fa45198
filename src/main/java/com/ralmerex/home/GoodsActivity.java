/*
 * Loads one page of up to 20 goods filtered by category id, the best flag and an optional keyword,
 * and shows them in a grid that opens a goods detail on tap. initViews reads every intent extra
 * and turns the title bar's search box into a button that starts SearchActivity for a result.
 * onActivityResult stores the returned words and calls onRetry again, which rebuilds the query
 * from the current fields. productList is replaced on each response and shared by the click
 * handler and, through setData, the adapter.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.adapter.GoodsGridAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表: the goods of the category it is given (cate_id: a child, or the whole channel when
 * position is -1; is_best 1 for the "all" channel) or of a search (strSearch), in a grid from
 * Goods/GetNavigateList. The search box opens SearchActivity with flag 1; the words it returns
 * search here again.
 */
public class GoodsActivity extends BaseActivity2 {

	/**
	 * Results are matched on this code together with resultCode 1.
	 */
	private final int searchRequestCode = 1;
	/**
	 * Only page 1 is ever requested, so at most 20 goods are shown.
	 */
	private final int pageSize = 20;

	private int position;
	private int cateId;
	private int isBest;
	private String strSearch;
	private List<Category> children;

	private List<Product> productList;
	private GoodsGridAdapter goodsAdapter;

	@Override
	protected void initViews() {
		// The position defaults to -1 and is only used to pick the hint.
		position = getIntent().getIntExtra("position", -1);
		cateId = getIntent().getIntExtra("cate_id", 0);
		isBest = getIntent().getIntExtra("is_best", 0);
		strSearch = getIntent().getStringExtra("strSearch");
		// children may be null when the caller passes none; the hint code checks for that.
		children = getIntent().getParcelableArrayListExtra("children");

		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		searchEdit.setVisibility(View.VISIBLE);
		// Not focusable, so a tap opens SearchActivity instead of editing in place.
		searchEdit.setFocusable(false);
		// A hint is set only when position indexes into children, so -1 keeps the layout's own
		// hint.
		if (children != null && position >= 0 && position < children.size()) {
			searchEdit.setHint(children.get(position).getCate_name());
		}
		if (!TextUtils.isEmpty(strSearch)) {
			searchEdit.setText(strSearch);
		}
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("flag", 1);
				// SearchActivity receives the current words so it can start from them.
				intent.putExtra("strSearch", strSearch);
				startActivityForResult(intent, searchRequestCode);
			}
		});
	}

	@Override
	protected View createSuccessView() {
		// The layout's root is the GridView itself, which the cast depends on.
		GridView gridView = (GridView) AppUtils.inflateLayout(R.layout.aty_goods);
		goodsAdapter = new GoodsGridAdapter(context);
		gridView.setAdapter(goodsAdapter);
		// A goods tap opens its detail.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GoodsInfoActivity.class);
				// The position indexes productList, the same list the adapter was given.
				intent.putExtra("goods_name", productList.get(position).getGoods_name());
				intent.putExtra("goods_id", productList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		return gridView;
	}

	@Override
	protected void onRetry() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// For example, cateId 12, isBest 1 and the words "tea cup" give
		// ?page_size=20&page_index=1&cateId=12&is_best=1&keyword=tea%20cup.
		String param = "?page_size=" + pageSize + "&page_index=1&cateId=" + cateId;
		if (isBest == 1) {
			param += "&is_best=1";
		}
		if (!TextUtils.isEmpty(strSearch)) {
			param += "&keyword=" + Uri.encode(strSearch);
		}
		StringRequest request = new StringRequest("http://api.mall.example/api/Goods/GetNavigateList" + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null result is a failure (error page and toast), while an empty list
						// shows the empty page.
						productList = ResponseParser.parseProducts(response);
						if (productList == null) {
							showErrorPage();
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						if (productList.size() == 0) {
							showEmptyPage();
							return;
						}
						showSuccessPage();
						// The adapter gets the new list before being told to redraw.
						goodsAdapter.setData(productList);
						goodsAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorPage();
				// A 401 triggers token refresh or logout without a toast; every other error toasts
				// data_fail.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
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
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SearchActivity answers 1 with the words typed.
		if (requestCode == searchRequestCode && resultCode == 1 && data != null) {
			strSearch = data.getStringExtra("strSearch");
			searchEdit.setText(strSearch);
			// This reloads with the new words while cateId and isBest stay as they were.
			onRetry();
		}
	}
}
