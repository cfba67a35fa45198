/*
 * Builds a tabbed coupon centre. After the base activity sets the layout and binds the views, it
 * fetches the category list with a Volley string request that carries the session token as a
 * Bearer header. It drops the first category and creates one CouponCenterFragment for each
 * remaining one. The pager adapter and the tab indicator are set up only when the response
 * arrives. Without a network, or with an empty list, the pager is left with no adapter.
 */
package com.ralmerex.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.coupon.CouponCenterFragment;
import com.ralmerex.model.Category;
import com.ralmerex.myview.ViewPagerIndicator;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领券中心: one coupon-centre tab (CouponCenterFragment) per goods category.
 */
public class CouponActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private ViewPagerIndicator categoryIndicator;

	/**
	 * These lists are filled in the same order inside the response callback, so tab i, fragment i
	 * and category id i refer to the same category.
	 */
	private List<String> cateNames = new ArrayList<String>();
	private List<Integer> cateIds = new ArrayList<Integer>();
	/**
	 * The fragments are built once and held here, so the adapter hands back the same instance for
	 * a position instead of making a new one.
	 */
	private List<CouponCenterFragment> fragments = new ArrayList<CouponCenterFragment>();

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_coupon_center);
	}

	@Override
	protected void initData() {
		titleView.setText("领券中心");
		backButton.setVisibility(View.VISIBLE);
		findViewById(R.id.ivSelect).setVisibility(View.GONE);
		categoryIndicator = (ViewPagerIndicator) findViewById(R.id.horizontal_scrollview);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// This runs after the views are bound, so the title bar still shows with no network;
		// nothing is loaded then and the pager has no tabs.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		loadCategories();
	}

	private void loadCategories() {
		StringRequest request = new StringRequest("http://api.mall.example/api/Category/GetList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body gives null without calling the parser; a null result from
						// the parser takes the same path below.
						List<Category> categories = TextUtils.isEmpty(response) ? null
								: ResponseParser.parseCategories(response);
						// The first entry is "全部", which every category screen drops.
						if (categories != null && categories.size() > 0) {
							categories.remove(0);
						}
						// Because the first entry has already been removed, a reply holding only
						// that entry also counts as no categories.
						if (categories == null || categories.size() == 0) {
							AppUtils.toast("暂无分类");
							return;
						}
						for (int i = 0; i < categories.size(); i++) {
							cateNames.add(categories.get(i).getCate_name());
							cateIds.add(categories.get(i).getCate_id());
						}
						for (int i = 0; i < cateIds.size(); i++) {
							// Every fragment gets the whole id list plus its own index; with ids
							// [7, 9] the second fragment receives ([7, 9], 1).
							fragments.add(CouponCenterFragment.newInstance(cateIds, i));
						}
						// The adapter only returns the prebuilt fragments, and getCount follows
						// the size of the fragments list.
						viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
							@Override
							public Fragment getItem(int position) {
								return fragments.get(position);
							}

							@Override
							public int getCount() {
								return fragments.size();
							}
						});
						// Tab titles come from cateNames, which has the same order as the
						// fragments list.
						categoryIndicator.setup(50, 50, cateNames, viewPager, true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A 401 starts the token refresh or logout. Any other failure, including
						// one with no network response, shows the data-fail toast.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 401) {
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
}
