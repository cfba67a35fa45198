/*
 * Shows a category browser: a parent list beside a grid of the selected parent's children, a
 * header link into that parent's channel, and a cart button that requires login. handleClick
 * creates and attaches both adapters once. onRetry loads categories from a same-day cache or the
 * server, and ensureLoadPage pushes the first parent's data into the adapters. selectedIndex and
 * selectedCateId hold the current parent; the grid listener and onClick read them to build
 * GoodsActivity intents that carry the children list. Returning from login with result code 1
 * opens the cart.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CategoryParentAdapter;
import com.ralmerex.adapter.ChildCategoryGridAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.Category;
import com.ralmerex.set.CartActivity;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryacActivity extends BaseActivity2 implements View.OnClickListener{

	private ChildCategoryGridAdapter childAdapter;
	private CategoryParentAdapter parentAdapter;
	private TextView cateNameText;   //分类名称
	private int selectedCateId;    //分类Id
	private int selectedIndex;    //选中的索引
	private List<Category> categories;
	private ScrollView categoryScrollView;
	/**
	 * Request code for the login screen started by the cart button. cartRequestCode below is
	 * compared with the returned result code, not with a request code.
	 */
	private final int loginRequestCode=2;
	private final int cartRequestCode=1;
	
	/**
	 * 父分类点击事件监听器
	 */
	private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Scrolls the grid to the top on every tap, then ignores a tap on the parent already
			// shown. Because selectedIndex starts at 0, a first tap on item 0 only scrolls.
			categoryScrollView.smoothScrollTo(0, 0);
			if (selectedIndex == position) {
				return;
			}
			
			selectedIndex = position;
			// The channel header sends selectedCateId as both pCateId and cate_id, so it must
			// follow the selected parent.
			selectedCateId=categories.get(position).getCate_id();
			parentAdapter.setData(categories, categories.get(position).getCate_id());
			childAdapter.setData(categories.get(position).getChildren());
			childAdapter.notifyDataSetChanged();
			cateNameText.setText("进入"+categories.get(position).getCate_name()+"频道  >");
		}
	};
	
	/**
	 * 子节点点击事件监听器
	 */
	private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// position is the child's index within the children list sent with the intent.
				// pCateId is the current parent's id.
				Intent intent=new Intent(context, GoodsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("pCateId", categories.get(selectedIndex).getCate_id());
				intent.putExtra("cate_id", categories.get(selectedIndex).getChildren().get(position).getCate_id());
				Bundle bundle=new Bundle();
				// This cast needs getChildren to return an ArrayList of Parcelable items; any
				// other List type throws ClassCastException.
				bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(selectedIndex).getChildren());
				intent.putExtras(bundle);
				startActivity(intent);
		}
	};
	
	@Override
	protected void initViews() {
		searchEdit.setVisibility(View.VISIBLE);
		// The search field is made non-focusable so a tap opens SearchActivity instead of taking
		// text.
		searchEdit.setFocusable(false);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		shopButton.setVisibility(View.VISIBLE);
		shopButton.setOnClickListener(this);
		searchEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SearchActivity.class));
			}
		});
	}
	
	@Override
	protected View createSuccessView() {
		View rootView=AppUtils.inflateLayout(R.layout.fragment_main_category);
		handleClick(rootView);
		return rootView;
	}
	
	@Override
	protected void handleClick(View rootView) {
		rootView.findViewById(R.id.ivPintuan).setVisibility(View.GONE);
		ListView parentListView=(ListView) rootView.findViewById(R.id.parentList);
		categoryScrollView=(ScrollView) rootView.findViewById(R.id.slCate);
		GridView childListView=(GridView) rootView.findViewById(R.id.childrenList);
		cateNameText=(TextView) rootView.findViewById(R.id.tvCate);
		cateNameText.setOnClickListener(this);
		// The adapters start with no data and are attached once; ensureLoadPage and the parent
		// listener later only call setData on them.
		parentAdapter=new CategoryParentAdapter(context);
		parentListView.setAdapter(parentAdapter);
		parentListView.setOnItemClickListener(parentItemClickListener);
		childAdapter=new ChildCategoryGridAdapter(context);
		childListView.setOnItemClickListener(childItemClickListener);
		childListView.setAdapter(childAdapter);
	}
	
	/**
	 * 加载分类
	 */
	private void ensureLoadPage(){
			// Does nothing for a null or empty list. Otherwise it marks the first parent in the
			// header text, selectedCateId and the parent highlight, and loads the grid from
			// selectedIndex.
			if (categories != null && categories.size()>0) {
				selectedCateId = categories.get(0).getCate_id();
				cateNameText.setText("进入"+categories.get(0).getCate_name()+"频道  >");
				parentAdapter.setData(categories,categories.get(0).getCate_id());
				childAdapter.setData(categories.get(selectedIndex).getChildren());
			}
	}

	@Override
	protected void onRetry() {
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}

			//当天已缓存则读取缓存
			Calendar calendar = Calendar.getInstance();
		    int day = calendar.get(Calendar.DATE);
		    int daySaved=UserSession.getInt("acCategories_time",0);
		    // The cache is read only when the stored day of the month equals today's and the
		    // cached string is non-empty. For example, stored 3 and today 3 reads it; otherwise
		    // the server is asked.
		    if (day == daySaved && !TextUtils.isEmpty(UserSession.getString("acCategories"))) {
		    	showSuccessPage();
		    	categories = ResponseParser.parseCategoryList(UserSession.getString("acCategories"));
		    	ensureLoadPage();
		    }else{
				requestCategories();
		    }
	}

	
	/**
	 * 从服务器获取分类
	 */
	private void requestCategories( ) {
		
		StringRequest request = new StringRequest("https://api.shop.example/api/Category/GetACList", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The success page is shown first, so an empty body leaves it up with only a
				// toast.
				showSuccessPage();
				if (TextUtils.isEmpty(response)) {
					AppUtils.toast("数据异常.获取数据失败！");
					return;
				}
				
				AppUtils.logDebug("返回结果："+response);
				categories = ResponseParser.parseCategories(response);
				// Only a non-empty list is cached, stamped with today's day number. A null or
				// empty result shows the empty page and leaves the previous cache in place.
				if (categories != null && categories.size()>0) {
					UserSession.putString("acCategories", new Gson().toJson(categories));
					UserSession.putInt("acCategories_time", Calendar.getInstance().get(Calendar.DATE));
					ensureLoadPage();
				} else {
					//数据为空
					showEmptyPage();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorPage();
				// Every failure gets this generic toast; a 401 additionally runs
				// TokenManager.refreshTokenLogout.
				AppUtils.toast("数据异常.获取数据失败！");
				if (error !=null && error.networkResponse != null) {
					AppUtils.logDebug("code>>>"+error.networkResponse.statusCode);
					if (error.networkResponse.statusCode == 401) {
						 TokenManager.refreshTokenLogout(context);
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+UserSession.getToken());
				return headers;
			};
		};
		
		 MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCate:
			Intent intent=new Intent(context, GoodsActivity.class);
			// position -1 marks that no single child was tapped, and both ids carry the parent id.
			// The children list is read from categories, so this relies on categories having
			// loaded.
			intent.putExtra("position", -1);
			intent.putExtra("pCateId", selectedCateId);
			intent.putExtra("cate_id", selectedCateId);
			Bundle bundle=new Bundle();
			bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories.get(selectedIndex).getChildren());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ibShop:
			// An empty user id means no login. Login is started for a result so that
			// onActivityResult can open the cart afterwards.
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(this,LoginActivity.class), loginRequestCode);
			}else{
				startActivity(new Intent(context, CartActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Opens the cart only when the login request comes back with result code 1, the value of
		// cartRequestCode. RESULT_OK is -1, so a plain OK result does not open it.
		if (cartRequestCode == resultCode && requestCode==loginRequestCode) {
			startActivity(new Intent(context, CartActivity.class));
		}
	}

}
