/*
 * Shows the signed-in user's shipping addresses and lets them add, edit, delete or change the
 * default one. The base class drives the page states: createSuccessView builds and wires the list,
 * and onRetry checks the network before fetchAddresses issues an authenticated GET. The adapter
 * reports row actions back through onDelete, onEdit and onDefaultChanged. Edits open
 * AddressEditActivity with the address as a parcelable, while deletes and default changes send
 * authenticated POSTs. The addresses field is shared by fetch, item clicks and delete, and a 401
 * from any request is handed to TokenManager.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.adapter.AddressAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdminActivity extends BaseActivity2 implements AddressAdapter.OnAddressActionListener {
	
	/**
	 * Sent as the "flag" extra only when an existing address is opened for editing; the add button
	 * and the empty-view tap start the editor with no extras.
	 */
	private final int flag = -1; 
	
	private ListView listView;
	
	private AddressAdapter adapter;
	
	/**
	 * Null until the first fetch returns rows. Item clicks index into it by position, and
	 * deleteAddress removes from it before notifying the adapter.
	 */
	private List<Address> addresses;
	
	@Override
	protected void initViews() {
		titleView.setText("管理收货地址");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressAdminActivity.this, AddressEditActivity.class));
			}
		});
	}

	@Override
	protected View createSuccessView() {
		// The layout is bound here through handleClick, so listView and adapter exist before any
		// fetch callback uses them.
		View loadingView = AppUtils.inflateLayout(R.layout.aty_address_admin);
		handleClick(loadingView);
		return loadingView;
	}

	@Override
	protected void handleClick(View loadingView) {
		listView = (ListView) loadingView.findViewById(R.id.lvAddress);
		// The adapter receives this activity, which implements the adapter's onDelete, onEdit and
		// onDefaultChanged callbacks.
		adapter = new AddressAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onRetry() {
		AppUtils.logDebug(">>>loading");
		// The loading page is hidden first, so when offline the error page appears and no request
		// is queued.
		hideLoadPage();
		
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		
		fetchAddresses();
	}
	
	/**
	 * 加载收货地址
	 */
	public void fetchAddresses() {
		// A user id of 42 gives "?user_id=42", appended to the GetList URL.
		String query = "?user_id=" + UserSession.getUserId();

		AppUtils.logDebug(">>>" + query);

		StringRequest request = new StringRequest("https://api.shop.example/api/UsersAddr/GetList" + query, 
				new Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppUtils.logDebug(">>>" + response);
				
				// The success page is shown first and then replaced by the empty page when parsing
				// yields null or no rows. An empty body shows the error page instead.
				showSuccessPage();
				
				if (!TextUtils.isEmpty(response)) {//原始数据
					addresses = ResponseParser.parseAddresses(response);//解析数据
					if (addresses != null && addresses.size() > 0) {
						adapter.setAddresses(addresses);
						adapter.notifyDataSetChanged();
						
						AppUtils.logDebug("返回：" + addresses.size());
					} else {
						showEmptyPage();
					}
				} else {
					showErrorPage();
				}
			}
		},
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure shows the error page and a toast; only a 401 with a network
				// response also calls TokenManager.
				showErrorPage();
				
				if (error != null && error.networkResponse != null) {
                	if(error.networkResponse.statusCode == 401){
                		// 401：交给 TokenManager 处理
                		TokenManager.refreshTokenLogout(context);
                	}
                }
				
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			//为了在请求头加上  子类可以重写该方法，该方法返回的数据是添加到HTTP的Header中
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
	            // The header is built when Volley asks for it, so it carries whatever token
	            // UserSession holds at send time.
	            headers.put("Authorization","Bearer " + UserSession.getToken());//添加请求头
				return headers;
			}
		};

		// Queuing returns at once, and the listeners above run later when the response arrives.
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(R.string.not_network);
				return;
			}
			//编辑
			Intent intent = new Intent(AddressAdminActivity.this, AddressEditActivity.class);
			intent.putExtra("flag", flag);
			Bundle bundle = new Bundle();
			// Assumes the row position matches the index in addresses, the list last handed to the
			// adapter.
			bundle.putParcelable("address", addresses.get(position)); 
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public void onDelete(Address address) {
		deleteAddress(address);
	}
	
	/**
	 * 删除地址信息
	 * @param address
	 */
	private void deleteAddress(final Address address) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        // Both listeners dismiss this dialog, so it closes on success and on failure alike.
        LoadingDialog.show(context);
        
        // The id travels in the query string; this POST sends no form parameters.
        String query = "?addr_id=" + address.getAddr_id();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/UsersAddr/Delete" + query,
        		new Listener<String>() {
            @Override
            public void onResponse(String response) {
            	LoadingDialog.dismiss();
            	
                if (TextUtils.isEmpty(response)) {
                    AppUtils.toastRes(R.string.data_fail);
                    return;
                }
                // The literal is compared against getType(), so a null type counts as failure
                // rather than throwing.
                ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
                if ("Success".equals(result.getType())) {
                    AppUtils.toast("地址删除成功");
                    // List.remove(Object) matches by equals, using the same Address instance the
                    // adapter passed to onDelete.
                    addresses.remove(address);
                    //如果删除的是默认地址，要清除
					if (UserSession.getDefaultAddress() != null 
							&& address.getAddr_id() == UserSession.getDefaultAddress().getAddr_id()) {
						UserSession.clearDefaultAddress();
					} 
					//最后一条地址数据也被删掉了
					if (addresses.size() == 0) {
						showEmptyPage();
					}
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.toast("地址删除失败");
                }
            }
        }, 
        new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	LoadingDialog.dismiss();
            	
            	if (error != null && error.networkResponse != null) {
                	if(error.networkResponse.statusCode == 401){
                		// 401：交给 TokenManager 处理
                		TokenManager.refreshTokenLogout(context);
                	}
                }
            	
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
        	//为了在请求头加上  子类可以重写该方法，该方法返回的数据是添加到HTTP的Header中
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
	            headers.put("Authorization","Bearer " + UserSession.getToken());//添加请求头
				return headers;
			}
        };

        MyApplication.getAppInstance().addToRequestQueue(request);
    }

	/**
	 * 修改地址
	 */
	@Override
	public void onEdit(Address address) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		//编辑
		Intent intent = new Intent(AddressAdminActivity.this, AddressEditActivity.class);
		intent.putExtra("flag", flag);
		Bundle bundle = new Bundle();
		bundle.putParcelable("address", address); 
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 设置默认地址
	 */
	@Override
	public void onDefaultChanged(final Address address) {
		setDefaultAddress(address);
	}

	/**
	 * 设置默认地址
	 * @param address
	 */
	private void setDefaultAddress(final Address address) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/UsersAddr/Edit", 
				new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.toastRes(R.string.data_fail);
					return;
				}
				ResultMessage result = ResponseParser.fromJson(response, ResultMessage.class);
				if ("Success".equals(result.getType())) {
					if (address.getIs_default() == 1) {
						AppUtils.toast("默认地址设置成功");
					}  else {
						AppUtils.toast("默认地址已取消");
					}
					//更新UI
					fetchAddresses();
				} else {
					AppUtils.toast("默认地址设置失败");
				}
			}
		}, 
		new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				
				if (error != null && error.networkResponse != null) {
                	if(error.networkResponse.statusCode == 401){
                		// 401：交给 TokenManager 处理
                		TokenManager.refreshTokenLogout(context);
                	}
                }
				
				AppUtils.toastRes(R.string.data_fail);
			}
		}) {
			//为了在请求头加上  子类可以重写该方法，该方法返回的数据是添加到HTTP的Header中
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
	            headers.put("Authorization","Bearer " + UserSession.getToken());//添加请求头
				return headers;
			}
			
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Values are sent as form strings; for example, addr_id 7 and is_default 1 become
				// "7" and "1".
				params.put("addr_id", "" + address.getAddr_id());
				params.put("is_default", "" + address.getIs_default());
				return params;
			}
		};
		
		MyApplication.getAppInstance().addToRequestQueue(request);
	}
	
	/**
     * 数据为空
     */
	@Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateLayout(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
        // Tapping the text opens the editor with no extras, the same as the title-bar add button.
        tvEmpty.setText("暂未添加收货地址，点击去添加~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		startActivity(new Intent(AddressAdminActivity.this, AddressEditActivity.class));
        	}
        });
        return emptyView;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		//更新界面
		fetchAddresses();
		
		super.onNewIntent(intent);
	}
}
