/*
 * Lets the user pick a goods subcategory from a two-pane list and returns the choice to the caller
 * as an activity result. handleClick reads the incoming cate_id and parentcateid extras and finds
 * both lists. onRetry fills categories from a same-day cache in UserSession or from the server,
 * and ensureLoadPage builds the adapters with the incoming parent and child preselected. Both
 * click listeners share selectedParentIndex, which must point into categories so the child list
 * and the returned extras refer to the same parent.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CategoryChildAdapter;
import com.ralmerex.adapter.CategoryParentAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.Category;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseActivity2{

	private ListView parentListView,childListView;
	private CategoryParentAdapter parentAdapter;
	private CategoryChildAdapter childAdapter;
	private int cateId;    //二级分类ID
	private int parentCateId;  //父分类ID
	private String sourceFlag;   //来源标识
	private List<Category> categories;
	/**
	 * Index into categories whose children the child list shows; the child listener reads it to
	 * build the result, so it must change together with the child adapter's data.
	 */
	private int selectedParentIndex;   //选中的父分类索引
	private int requestCode=54;
	
	/**
	 * 父分类点击事件监听器
	 */
	private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index is updated first so a later child tap reads this parent's children. The
			// child list gets 0 instead of cateId, so the incoming child id is only applied to the
			// first parent shown.
			selectedParentIndex= position;
			parentAdapter.setData(categories, categories.get(position).getCate_id());
			childAdapter.setData(categories.get(position).getChildren(), 0);
		}
	};
	
	@Override
	protected View createSuccessView() {
		View rootView=AppUtils.inflateLayout(R.layout.double_list);
		handleClick(rootView);
		return rootView;
	}
	
	@Override
	protected void initViews() {
		titleView.setText("商品分类");
	}
	
	@Override
	protected void handleClick(View rootView) {
		cateId=getIntent().getIntExtra("cate_id", 0);
		parentCateId=getIntent().getIntExtra("parentcateid", 0);
		sourceFlag=getIntent().getStringExtra("flag");
		parentListView=(ListView) rootView.findViewById(R.id.parentList);
		childListView=(ListView) rootView.findViewById(R.id.childrenList);
	}
	
	/**
	 * 加载分类
	 */
	private void ensureLoadPage(){
			parentAdapter=new CategoryParentAdapter(CategoryActivity.this);
			 parentAdapter.setData(categories,parentCateId);
			parentListView.setAdapter(parentAdapter);
			parentListView.setOnItemClickListener(parentItemClickListener);
			childAdapter=new CategoryChildAdapter(CategoryActivity.this);
			AppUtils.logDebug("cate_id>>>"+cateId);
			AppUtils.logDebug("parentcateid>>>>"+parentCateId);
			// Finds the parent whose cate_id equals parentcateid. With duplicates the last match
			// wins; with no match the index keeps its prior value, 0 on first load. Example:
			// parentcateid 7 at index 2 shows index 2's children with cateId marked.
			for (int i = 0; i < categories.size(); i++) {
				if (parentCateId == categories.get(i).getCate_id()) {
					selectedParentIndex = i;
				}
			}
			
			if (categories != null && categories.size()>0) {
				childAdapter.setData(categories.get(selectedParentIndex).getChildren(),cateId);
			}
			childListView.setOnItemClickListener(childItemClickListener);
			childListView.setAdapter(childAdapter);
	}
	
	
	/**
	 * 子节点点击事件监听器
	 */
	private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Returns the child's name and id plus its parent's name and id. cate_id and
				// parentcateid are the same keys this activity reads at start, so a caller can
				// reopen it with the last choice preselected.
				Intent intent=new Intent();
				intent.putExtra("parent_cate_name",categories.get(selectedParentIndex).getCate_name());
				intent.putExtra("cate_name", categories.get(selectedParentIndex).getChildren().get(position).getCate_name());
				intent.putExtra("cate_id", categories.get(selectedParentIndex).getChildren().get(position).getCate_id());
				//父分类ID
				intent.putExtra("parentcateid", categories.get(selectedParentIndex).getCate_id());
				setResult(RESULT_OK, intent);
				finish();
		}
	};


	@Override
	protected void onRetry() {
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// With nothing cached it fetches. Otherwise the cache is reused only if today's
		// Calendar.DATE (day of the month) equals the stored one: stored 14 and today 14 reads the
		// cache, today 15 refetches.
		if(TextUtils.isEmpty(UserSession.getString("categories_goods"))){
			requestCategories();
		}else {
				 Calendar calendar = Calendar.getInstance();
			     int day = calendar.get(Calendar.DATE);
			    if (day == UserSession.getInt("categories_goods__time",0)) {
			    	// parseCategoryList is used here, not parseCategories, because the cache holds
			    	// the Gson list written by requestCategories.
			    	categories = ResponseParser.parseCategoryList(UserSession.getString("categories_goods"));
			    	ensureLoadPage();
			    	showSuccessPage();
				}else{
					requestCategories();
				}
			
			}
	}
	
	/**
	 * 从服务器获取所有商品的分类
	 */
	private void requestCategories( ) {
		StringBuilder httpUrl = new StringBuilder();
		httpUrl.append("https://api.shop.example/api/Category/GetList");
		httpUrl.append("?isShow=1");
		
		
		StringRequest request = new StringRequest(httpUrl.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The success page is shown before the body is checked, so an empty body switches
				// it straight to the error page.
				showSuccessPage();
				if (TextUtils.isEmpty(response)) {
					showErrorPage();
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				
				AppUtils.logDebug("返回结果："+response);
				categories = ResponseParser.parseCategories(response);
				if (categories != null) {
					//移去第一个分类
					if (categories.size()>0) {
						categories.remove(0);
					}
					UserSession.putString("categories_goods", new Gson().toJson(categories));
					UserSession.putInt("categories_goods__time", Calendar.getInstance().get(Calendar.DATE));
					AppUtils.logDebug("返回："+categories.size());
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
				// A 401 runs TokenManager.refreshTokenLogout, other HTTP statuses show data_fail,
				// and an error with no HTTP response is reported as no network.
				if (error !=null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						 TokenManager.refreshTokenLogout(context);
					}else{
						AppUtils.toastRes(R.string.data_fail);
					}
				}else{
					AppUtils.toastRes(R.string.not_network);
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
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}


}
