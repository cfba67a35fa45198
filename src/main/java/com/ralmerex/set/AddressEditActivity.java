/*
 * Lets the user add a shipping address, or edit or delete an existing one, depending on the
 * integer "flag" extra read in initViews. In the two edit modes the form is prefilled from the
 * "address" parcelable and Save posts to the Edit endpoint. In every other mode Save posts to the
 * Add endpoint. Province, city and district come from a dialog of three linked wheels, whose picks
 * wait in pending fields until the dialog's Save copies them into the committed fields. Each
 * request sends a bearer token. On success the mode decides whether to broadcast, open the next
 * screen or reopen the address list, and then the screen finishes.
 */
package com.ralmerex.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.home.SubmitShipmentActivity;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.AlertDialogBuilder;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.wheelcity.AddressData;
import com.ralmerex.myview.wheelcity.OnWheelChangedListener;
import com.ralmerex.myview.wheelcity.WheelAddressView;
import com.ralmerex.myview.wheelcity.adapter.AbstractWheelAdapter;
import com.ralmerex.myview.wheelcity.adapter.ArrayWheelAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.DisplayUtil;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for Save, the area row and Delete, and onClick picks the action
 * by view id.
 */
public class AddressEditActivity extends BaseActivity2 implements
		OnClickListener {

	private EditText realNameInput,mobileInput,detailInput,zipInput;
	private TextView addressText;
	private Button deleteButton;
	private RelativeLayout addressLayout;

	/**
	 * Seeded from the edited address in edit mode, then kept in step with the checkbox; it is sent
	 * as-is in the is_default parameter.
	 */
	private CheckBox defaultCheckBox;
	private int isDefault; // 默认地址0-否 1-是

	/**
	 * Committed area values. They change only through edit-mode prefill or the picker's Save, and
	 * they feed validation, the request parameters and the picker's preselection.
	 */
	private String province; // 省份
	private String city; // 城市
	private String district; // 地区
	
	/**
	 * Live picks from the area wheels, rewritten by buildAreaPicker and by every wheel listener;
	 * if the dialog is cancelled they are dropped without being committed.
	 */
	private String pendingProvince;
	private String pendingCity;
	private String pendingDistrict;
	
	/**
	 * Value of the "flag" extra, or 0 when it is absent. It is compared against the constants
	 * below to choose between edit and add and to decide where to go after success.
	 */
	private int mode;

	private Address address = new Address();
	/**
	 * Edit modes: the address arrives as a parcelable and Delete is shown. After a save or delete,
	 * the select variant broadcasts while the list variant reopens the address list.
	 */
	private final int FROM_LIST_EDIT = -1;
	private final int FROM_SELECT_EDIT = -2;
	/**
	 * Add-mode callers: after a successful add, these broadcast, open order submission with the
	 * new address, or open shipment submission with it.
	 */
	private final int FROM_BROADCAST = -3;
	private final int FROM_ORDER = -5;
	private final int FROM_SHIPMENT = -6;
    /**
     * Text size for city and district wheel rows, lowered to 14 on screens whose density is below
     * 3.
     */
    private int textSize = 18;
	@Override
	protected void initViews() {
		// handleClick and onClick both branch on mode, and mode is set only here.
		mode = getIntent().getIntExtra("flag", 0);
		saveButton.setText("保存");
		if (mode == FROM_LIST_EDIT || mode == FROM_SELECT_EDIT)
			titleView.setText("编辑收货地址");
		else 
			titleView.setText("新增收货地址");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_address_edit);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		// The density check runs before any picker is built, so every wheel adapter created later
		// uses the final text size.
		DisplayUtil displayUtil = new DisplayUtil(this);
        if (displayUtil.getDensity()<3){
        	textSize = 14;
        }

		addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
		addressText = (TextView) view.findViewById(R.id.tvAddress);
		realNameInput = (EditText) view.findViewById(R.id.etRealName);
		mobileInput = (EditText) view.findViewById(R.id.etMobile);
		detailInput = (EditText) view.findViewById(R.id.etAddr);
		zipInput = (EditText) view.findViewById(R.id.etZip);
		defaultCheckBox = (CheckBox) view.findViewById(R.id.cbDefault);
		deleteButton = (Button) view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		
		if (mode == FROM_LIST_EDIT || mode == FROM_SELECT_EDIT) {
			deleteButton.setVisibility(View.VISIBLE);
		} else 
			deleteButton.setVisibility(View.GONE);

		if (mode == FROM_LIST_EDIT || mode == FROM_SELECT_EDIT) {

			// Edit modes require the intent to carry an "address" parcelable in its extras. Its
			// addr_id is used later by both update and delete.
			address = (Address) getIntent().getExtras().getParcelable("address");
			isDefault = address.getIs_default();
			if (isDefault == 1) {
				defaultCheckBox.setChecked(true);
			} 
			realNameInput.setText(address.getRealname());
			mobileInput.setText(address.getMobile());
			detailInput.setText(address.getAddr());
			// The shown area is the present parts joined with no separator. For example, province
			// "P", no city and area "D" give "PD", and only non-empty parts overwrite the
			// committed fields.
			String areaText="";
			if (!TextUtils.isEmpty(address.getProvince())) {
				areaText = address.getProvince();
				province = address.getProvince();
			} 
			if (!TextUtils.isEmpty(address.getCity())) {
				city = address.getCity();
				areaText += city;
			} 
			if (!TextUtils.isEmpty(address.getArea())) {
				district = address.getArea();
				areaText += district;
			}
			addressText.setText(areaText);
			if (!TextUtils.isEmpty(address.getZip())) {
				zipInput.setText(address.getZip());
			}
		}

		addressLayout.setOnClickListener(this);
		// The prefill setChecked above runs before this listener is attached, so in edit mode
		// isDefault first comes from the address itself.
		defaultCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (buttonView.isChecked()) {
							isDefault = 1;
						} else 
							isDefault = 0;
					}
				});
	}

	@Override
	protected void onRetry() {
		// This screen loads no remote data, so a retry only shows the form again.
		showSuccessPage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			// Edit modes update the existing record, and all other modes add a new one.
			if (mode == FROM_LIST_EDIT || mode == FROM_SELECT_EDIT) {
				updateAddress();
			} else 
				ensureLoadPage();
			break;
		case R.id.rlAddress:
			AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this)
					.builder().setTitle("选择地址").setView(buildAreaPicker());
			// Cancelling does nothing, so the wheel picks stay pending and the committed area is
			// unchanged.
			alertDialogBuilder.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			alertDialogBuilder.setPositiveButton("保存", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pending values are set when buildAreaPicker builds the wheels and by
					// their change listeners.
					province = pendingProvince;
					city = pendingCity;
					district = pendingDistrict;
					// The shown text joins the three names with no separator, the same format the
					// edit prefill uses.
					addressText.setText(province+city+district);
				}
			});
			alertDialogBuilder.show();
			break;
		case R.id.btnDelete:
			// Deletion is sent only after the user confirms in this dialog.
			new ConfirmDialog(context)
			.builder().setMessage("确定删除该地址？")
			.setPositiveButton(new OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteAddress();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Add flow. Checks run in this order: network, name, an 11-character mobile, a chosen
	 * province, then the detail address. The first failure shows a toast and stops, and only if
	 * all pass is the form posted.
	 */
	private void ensureLoadPage() {
		
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		
		if (TextUtils.isEmpty(realNameInput.getText())) {
			AppUtils.toast("姓名不能为空");
			return;
		}
		
		// 输入不为空且手机号码有11位
		if (TextUtils.isEmpty(mobileInput.getText().toString())
				|| mobileInput.getText().toString().length() != 11) {
			AppUtils.toast("请输入正确的手机号码");
			return;
		}
		
		// This checks the committed province, not the shown text, so in add mode an area must
		// first be confirmed in the picker.
		if (TextUtils.isEmpty(province)) {
			AppUtils.toast("地址不能为空");
			return;
		}
		
		if (TextUtils.isEmpty(detailInput.getText())) {
			AppUtils.toast("详细地址不能为空");
			return;
		}
		
		// address is the object handed to the order or shipment screen after success. The request
		// itself reads the fields again in getParams.
		address.setCity(city);
		address.setRealname(realNameInput.getText().toString());
		address.setProvince(province);
		address.setArea(district);
		address.setAddr(detailInput.getText().toString());
		address.setMobile(mobileInput.getText().toString());
		address.setIs_default(isDefault);
		address.setZip(zipInput.getText().toString());
		
		// Both the success and the error listener dismiss this dialog first.
		LoadingDialog.show(context);
		String post_url = "https://api.shop.example/api/UsersAddr/Add";
		StringRequest request = new StringRequest(Request.Method.POST, post_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String jsonData) {
						LoadingDialog.dismiss();
						// An empty body counts as a failure and leaves the form open with the
						// user's input.
						if (TextUtils.isEmpty(jsonData)) {
							AppUtils.toast("数据异常");
							return;
						}
						ResultMessage result = ResponseParser
								.fromJson(jsonData, ResultMessage.class);
						// Comparing from the constant side means a null type falls through to the
						// failure toast.
						if ("Success".equals(result.getType())) {
							AppUtils.toast("收货地址添加成功");
							// Picks the next step by the caller's mode. Any mode without its own
							// branch, including the default 0, reopens the address list.
							if (mode == FROM_BROADCAST) {
								sendBroadcast(new Intent("czy.ACTION_ADDRESS"));
							} else if (mode == FROM_ORDER) {
								Intent intent = new Intent(AddressEditActivity.this, OrderSubmitActivity.class);
								// FROM_ORDER is passed on as the flag to the order screen,
								// together with the new address.
								intent.putExtra("flag", FROM_ORDER);
								Bundle bundle = new Bundle();
								bundle.putParcelable("address", address);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (mode == FROM_SHIPMENT) {
								Intent intent = new Intent(AddressEditActivity.this, SubmitShipmentActivity.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("address", address);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								// 返回地址管理界面
								Intent intent = new Intent(AddressEditActivity.this, AddressAdminActivity.class);
								startActivity(intent);				
							}
							// The screen closes only on success, so a failed add keeps what the
							// user typed.
							finish();
						} else 
							AppUtils.toast("收货地址添加失败");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// networkResponse is null when no HTTP response arrived, and then the
						// status check is skipped. A 401 is handed to TokenManager, and the
						// generic failure toast is shown for every error.
						if (error != null && error.networkResponse != null) {
							int errorCode = error.networkResponse.statusCode;
							if (errorCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
						}
						AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley asks for the headers, so the current session token
				// is used.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the POST body. Values are read from the views
				// and fields at send time, and create_time is the device's current time from
				// DateUtils.
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", "" + UserSession.getUserId());
				params.put("realname", realNameInput.getText().toString());
				params.put("province", province);
				params.put("city", city);
				params.put("area", district);
				params.put("addr", detailInput.getText().toString());
				params.put("zip", zipInput.getText().toString());
				params.put("mobile", mobileInput.getText().toString());
				params.put("is_default", "" + isDefault);
				params.put("create_time", DateUtils.getCurrentTime());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request, "AddressEditActivity");
	}

	/**
	 * Edit flow: posts the prefilled addr_id to the Edit endpoint. Validation matches the add flow
	 * except for the area check.
	 */
	private void updateAddress() {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		if (TextUtils.isEmpty(realNameInput.getText())) {
			AppUtils.toast("姓名不能为空");
			return;
		}
		
		// 输入不为空且手机号码有11位
		if (TextUtils.isEmpty(mobileInput.getText().toString())
				|| mobileInput.getText().toString().length() != 11) {
			AppUtils.toast("请输入正确的手机号码");
			return;
		}

		// This checks the shown area text, which prefill fills from the stored address, so an
		// untouched edit passes even if the picker was never opened.
		if (TextUtils.isEmpty(addressText.getText())) {
			AppUtils.toast("地址不能为空");
			return;
		}
		
		if (TextUtils.isEmpty(detailInput.getText())) {
			AppUtils.toast("详细地址不能为空");
			return;
		}

		LoadingDialog.show(context);
		String post_url = "https://api.shop.example/api/UsersAddr/Edit";
		StringRequest request = new StringRequest(Request.Method.POST, post_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String jsonData) {
						LoadingDialog.dismiss();
						if (TextUtils.isEmpty(jsonData)) {
							AppUtils.toast("数据异常");
							return;
						}
						ResultMessage result = ResponseParser
								.fromJson(jsonData, ResultMessage.class);
						if ("Success".equals(result.getType())) {
							AppUtils.toast("收货地址保存成功");
							// Only the select-edit caller gets a broadcast, and list-edit reopens
							// the address list.
							if (mode == FROM_SELECT_EDIT) {
								sendBroadcast(new Intent("czy.ACTION_ADDRESS"));
							} else {
								// 返回地址管理界面
								Intent intent = new Intent(AddressEditActivity.this, AddressAdminActivity.class);
								startActivity(intent);				
							}
							finish();
						} else 
							AppUtils.toast("收货地址保存失败");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							int errorCode = error.networkResponse.statusCode;
							if (errorCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
						}
						AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("addr_id", "" + address.getAddr_id());
				params.put("user_id", "" + UserSession.getUserId());
				params.put("realname", realNameInput.getText().toString());
				// A null area part is sent as an empty string, for example when an address was
				// stored without a district.
				params.put("province", province == null ? "" : province);
				params.put("city", city == null ? "" : city);
				params.put("area", district == null ? "" : district);
				params.put("addr", detailInput.getText().toString());
				params.put("zip", zipInput.getText().toString());
				params.put("mobile", mobileInput.getText().toString());
				params.put("is_default", "" + isDefault);
				params.put("create_time", DateUtils.getCurrentTime());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request, "AddressEditActivity");
	}
	
	/**
	 * Delete flow: addr_id travels in the query string, and the POST carries no body parameters.
	 */
	private void deleteAddress() {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		LoadingDialog.show(context);
		String post_url = "https://api.shop.example/api/UsersAddr/Delete";
		StringBuffer postUrl = new StringBuffer(post_url);
		postUrl.append("?addr_id="+address.getAddr_id());
		StringRequest request = new StringRequest(Request.Method.POST, postUrl.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String jsonData) {
						LoadingDialog.dismiss();
						if (TextUtils.isEmpty(jsonData)) {
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						ResultMessage result = ResponseParser
								.fromJson(jsonData, ResultMessage.class);
						if ("Success".equals(result.getType())) {
							AppUtils.toast("地址删除成功");
							// 当删除的地址是默认地址，则清除缓存地址
							if (UserSession.getDefaultAddress() != null && address.getAddr_id() == UserSession.getDefaultAddress().getAddr_id()) {
								UserSession.clearDefaultAddress();
							}
							if (mode == FROM_SELECT_EDIT) {
								sendBroadcast(new Intent("czy.ACTION_ADDRESS"));
							} else {
								// 返回地址管理界面
								Intent intent = new Intent(AddressEditActivity.this, AddressAdminActivity.class);
								startActivity(intent);				
							}
							finish();
						} else 
							AppUtils.toast("地址删除失败");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							int errorCode = error.networkResponse.statusCode;
							if (errorCode == 401) {
								TokenManager.refreshTokenLogout(context);
							}
						}
						AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request, "AddressEditActivity");
	}

	/**
	 * Builds the picker: a province wheel, plus city and district wheels whose rows depend on the
	 * wheel above. Every wheel listener recomputes all three pending values from the current
	 * indexes.
	 */
	private View buildAreaPicker() {
		View view = AppUtils.inflateLayout(R.layout.wheelcity_cities_layout);
		final WheelAddressView country = (WheelAddressView) view.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = AddressData.cities;
		final String ccities[][][] = AddressData.districts;

		final WheelAddressView city = (WheelAddressView) view.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);

		final WheelAddressView ccity = (WheelAddressView) view.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				// A new province reloads the cities and resets them to the first row, so the
				// districts are loaded for city 0.
				loadCities(city, cities, newValue);
				// The city wheel may already stand at 0 and then tells no change
				loadDistricts(ccity, ccities, newValue, 0);
				pendingProvince = AddressData.provinces[country.getCurrentItem()];
				pendingCity = AddressData.cities[country.getCurrentItem()][city.getCurrentItem()];
				pendingDistrict = AddressData.districts[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				// A new city reloads only the districts of the current province.
				loadDistricts(ccity, ccities, country.getCurrentItem(), newValue);
				pendingProvince = AddressData.provinces[country.getCurrentItem()];
				pendingCity = AddressData.cities[country.getCurrentItem()][city.getCurrentItem()];
				pendingDistrict = AddressData.districts[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				pendingProvince = AddressData.provinces[country.getCurrentItem()];
				pendingCity = AddressData.cities[country.getCurrentItem()][city.getCurrentItem()];
				pendingDistrict = AddressData.districts[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});

		// Preselects the province by substring, and the last entry contained in the stored name
		// wins. For example, stored "AB" with entries "A" at 0 and "AB" at 1 gives 1, and no match
		// or a null name keeps 0.
		int pCurrent = 0;
		if (province != null) {		
			for (int i = 0; i < AddressData.provinces.length; i++) {
				if (province.contains(AddressData.provinces[i])) {
					pCurrent = i;
				}
			}
		}

		// The city search looks only inside the chosen province's row, and the district search
		// only inside the chosen city's row, so a mismatch above leaves the lower index at 0.
		int cCurrent = 0;
		if (this.city != null) {
			for (int i = 0; i < AddressData.cities[pCurrent].length; i++) {
				if (this.city.contains(AddressData.cities[pCurrent][i])) {
					cCurrent = i;
				}
			}
		}

		int ccCurrent = 0;
		if (district != null) {		
			for (int i = 0; i < AddressData.districts[pCurrent][cCurrent].length; i++) {
				if (district.contains(AddressData.districts[pCurrent][cCurrent][i])) {
					ccCurrent = i;
				}
			}
		}

		// Set from outer to inner so that each child index is applied after its parent's row.
		// A listener runs only when an index changes, so the lower wheels get their rows and the
		// pending values their area here too: an untouched first province leaves none null.
		loadCities(city, cities, pCurrent);
		loadDistricts(ccity, ccities, pCurrent, cCurrent);
		country.setCurrentItem(pCurrent);
		city.setCurrentItem(cCurrent);
		ccity.setCurrentItem(ccCurrent);
		pendingProvince = AddressData.provinces[pCurrent];
		pendingCity = AddressData.cities[pCurrent][cCurrent];
		pendingDistrict = AddressData.districts[pCurrent][cCurrent][ccCurrent];

		return view;
	}

	/**
	 * Province wheel adapter over AddressData.provinces. Each row comes from
	 * wheelcity_country_layout with its text in wheelcity_country_name, and unlike the other
	 * wheels it does not apply textSize.
	 */
	private class CountryAdapter extends AbstractWheelAdapter {

		private String countryNames[] = AddressData.provinces;

		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return countryNames.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countryNames[index];
		}
	}
	
	/**
	 * Swaps in the city row for the given province and resets the wheel to its first city; index
	 * must be a valid province index.
	 */
	private void loadCities(WheelAddressView city, String cities[][], int index) {
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
				this, cities[index]);
		cityAdapter.setTextSize(textSize);
		city.setViewAdapter(cityAdapter);
		city.setCurrentItem(0);
	}

	/**
	 * Works the same way for districts, choosing the row by province i and city j and resetting to
	 * the first district.
	 */
	private void loadDistricts(WheelAddressView ccity, String ccities[][][], int i,int j) {
		ArrayWheelAdapter<String> ccityAdapter = new ArrayWheelAdapter<String>(
				this, ccities[i][j]);
		ccityAdapter.setTextSize(textSize);
		ccity.setViewAdapter(ccityAdapter);
		ccity.setCurrentItem(0);
	}

	@Override
	protected View createEmptyView() {
		// Layout shown when the base page reports an empty state.
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}
}
