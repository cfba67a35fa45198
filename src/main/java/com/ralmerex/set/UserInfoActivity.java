/*
 * Shows and edits the signed-in user's profile. handleClick binds the form inflated by
 * createSuccessView; onRetry loads the profile through fetchUserInfo, whose reply is parsed into
 * user and copied onto the form by ensureLoadPage. Taps on the sex, address and birthday rows open
 * pickers that write into the form, gender or the selected address, and the save button posts
 * everything through submitUserInfo. The address dialog keeps its wheel choice in the picked
 * fields until Save copies it. Both requests carry the session token as a bearer header on the
 * app-wide Volley queue.
 */
package com.ralmerex.set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.TypeSelectAdapter;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.AlertDialogBuilder;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.myview.wheelcity.AddressData;
import com.ralmerex.myview.wheelcity.OnWheelChangedListener;
import com.ralmerex.myview.wheelcity.WheelAddressView;
import com.ralmerex.myview.wheelcity.adapter.AbstractWheelAdapter;
import com.ralmerex.myview.wheelcity.adapter.ArrayWheelAdapter;
import com.ralmerex.myview.wheelview.DateFormatUtils;
import com.ralmerex.myview.wheelview.DatePickerWheel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DisplayUtil;
import com.ralmerex.util.ImageLoader3;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {

	private TextView userNameView;
	private ImageView avatarView;
	private TextView sexView;
	private TextView birthdayView;
	private EditText idcardEdit;
	private EditText companyNameEdit;
	private TextView addressView;
	private EditText addrEdit;
	private TextView telView;
	private EditText qqEdit;
	private EditText weixinEdit;
	private EditText emailEdit;

	private RelativeLayout avatarLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout addressLayout;

	/**
	 * The committed province, city and county: set from the loaded profile or by the address
	 * dialog's Save, used to preselect the wheels and sent by submitUserInfo, which refuses to
	 * save while the province is empty.
	 */
	private String selectedProvince;
	private String selectedCity;
	private String selectedCounty;

	/**
	 * Follow the address wheels as they turn; they become the selected address only when the
	 * dialog's Save runs.
	 */
	private String pickedProvince;
	private String pickedCity;
	private String pickedCounty;

	/**
	 * Also the row position in the sex sheet, whose items are listed in the same order, so a tap
	 * stores its position directly.
	 */
	private int gender;// 0保密，1男，2女

	/**
	 * Text size for the city and county wheel rows; handleClick lowers it to 14 on screens with
	 * density below 3.0.
	 */
	private int textSize = 18;

	private ImageLoader3 imageLoader;

	private MusUsersEntity user;

	private String pendingAvatarName;
	private String pendingAvatarPath;
	private Uri avatarUri;

	public static final int REQUEST_PICK_IMAGE = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP_IMAGE = 3;

	@Override
	protected void initViews() {
		titleView.setText("个人信息");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.fragment_user_info);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		DisplayUtil dm = new DisplayUtil(this);
		if (dm.getDensity() < 3.0f) {
			textSize = 14;
		}

		avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
		userNameView = (TextView) view.findViewById(R.id.tvUserName);
		sexView = (TextView) view.findViewById(R.id.tvSex);
		birthdayView = (TextView) view.findViewById(R.id.tvBirthday);
		idcardEdit = (EditText) view.findViewById(R.id.etIdcard);
		companyNameEdit = (EditText) view.findViewById(R.id.etCompanyName);
		addressView = (TextView) view.findViewById(R.id.tvAddress);
		addrEdit = (EditText) view.findViewById(R.id.etAddr);
		telView = (TextView) view.findViewById(R.id.tvTel);
		qqEdit = (EditText) view.findViewById(R.id.etQq);
		weixinEdit = (EditText) view.findViewById(R.id.etWeixin);
		emailEdit = (EditText) view.findViewById(R.id.etEmail);

		avatarLayout = (RelativeLayout) view.findViewById(R.id.rlAvatar);
		avatarLayout.setOnClickListener(this);

		sexLayout = (RelativeLayout) view.findViewById(R.id.rlSex);
		sexLayout.setOnClickListener(this);

		birthdayLayout = (RelativeLayout) view.findViewById(R.id.rlBirthday);
		birthdayLayout.setOnClickListener(this);

		addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
		addressLayout.setOnClickListener(this);
	}

	/**
	 * Creates a fresh image loader and, when user is set, fills each field whose value is
	 * non-empty, leaving the others as laid out; a null user changes nothing.
	 */
	private void ensureLoadPage() {
		imageLoader = new ImageLoader3();
		if (user != null) {
			userNameView.setText(user.getUserName());

			gender = user.getSex();
			// A sex value outside 0 to 2 leaves the text as laid out, while gender still takes
			// that value.
			switch (gender) {
			case 0:
				sexView.setText("保密");
				break;
			case 1:
				sexView.setText("男");
				break;
			case 2:
				sexView.setText("女");
				break;
			}

			if (!TextUtils.isEmpty(user.getBirthday())) {
				// Keeps the part before the first T, so a timestamp shaped like
				// yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd, the form the birthday picker can parse
				// back.
				String[] date_str = user.getBirthday().split("T");
				birthdayView.setText(date_str[0]);
			}

			if (!TextUtils.isEmpty(user.getIdcard())) {
				idcardEdit.setText(user.getIdcard());
			}

			if (!TextUtils.isEmpty(user.getCompanyName())) {
				companyNameEdit.setText(user.getCompanyName());
			}

			// Province, city and county are joined with no separator for display, and each
			// non-empty part is also copied into the selected fields for the wheels and the save;
			// if all three are empty the row shows the choose-address prompt.
			String provinceText = "";
			if (!TextUtils.isEmpty(user.getProvince())) {
				provinceText = user.getProvince();
				selectedProvince = user.getProvince();
			}

			if (!TextUtils.isEmpty(user.getCity())) {
				selectedCity = user.getCity();
				provinceText += selectedCity;
			}

			if (!TextUtils.isEmpty(user.getCounty())) {
				selectedCounty = user.getCounty();
				provinceText += selectedCounty;
			}
			addressView.setText(provinceText);

			if (TextUtils.isEmpty(provinceText)) {
				addressView.setText("选择地址");
			}

			if (!TextUtils.isEmpty(user.getAddr())) {
				addrEdit.setText(user.getAddr());
			}

			if (!TextUtils.isEmpty(user.getMobile())) {
				telView.setText(user.getMobile());
			}

			if (!TextUtils.isEmpty(user.getQq())) {
				qqEdit.setText(user.getQq());
			}

			if (!TextUtils.isEmpty(user.getEmail())) {
				emailEdit.setText(user.getEmail());
			}

			if (!TextUtils.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(avatarView, user.getAvatar());
			}

			if (!TextUtils.isEmpty(user.getWxInfo())) {
				weixinEdit.setText(user.getWxInfo());
			}
		}
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	protected void onRetry() {
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		fetchUserInfo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			submitUserInfo();
			break;
		case R.id.rlSex:
			// The sheet lists the three sex labels and is sized by their count; a tap closes it
			// and stores the row position as gender.
			final View sexPanel = AppUtils.inflateLayout(R.layout.price_packages);
			NoScrollListView listView = (NoScrollListView) sexPanel.findViewById(R.id.listView);
			TypeSelectAdapter adapter = new TypeSelectAdapter(this);
			listView.setAdapter(adapter);
			final String[] sexItems = { "保密", "男", "女" };
			adapter.setItems(sexItems);
			final ActionSheetDialog sheetDialog = new ActionSheetDialog(this).builder().setTitle("请选择操作")
					.setCancelable(true).setCanceledOnTouchOutside(true).setContentView(sexPanel, sexItems.length);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					sheetDialog.dismiss();
					gender = position;
					sexView.setText(sexItems[position]);
				}
			});
			sheetDialog.show();
			break;
		case R.id.rlAddress:
			// The picker is rebuilt on each open from the selected address; Cancel does nothing,
			// while Save copies the picked values into the selected fields and shows them joined.
			View adrConView = buildAddressPicker();
			AlertDialogBuilder addressDialogBuilder = new AlertDialogBuilder(this).builder().setTitle("选择地址")
					.setView(adrConView).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			addressDialogBuilder.setPositiveButton("保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedProvince = pickedProvince;
					selectedCity = pickedCity;
					selectedCounty = pickedCounty;
					addressView.setText(selectedProvince + selectedCity + selectedCounty);
				}
			});
			addressDialogBuilder.show();
			break;
		case R.id.rlBirthday:
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			View timeConView = AppUtils.inflateLayout(R.layout.timepicker);
			DisplayUtil dm = new DisplayUtil(this);
			final DatePickerWheel datePicker = new DatePickerWheel(timeConView);
			datePicker.screenHeight = dm.getScreenHeight();

			// The calendar starts at the current time and moves to the shown birthday only when
			// that text is a valid yyyy-MM-dd date, so any other text opens on today.
			String timeStr = birthdayView.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (DateFormatUtils.isValidDate(timeStr, "yyyy-MM-dd")) {
				try {
					calendar.setTime(format.parse(timeStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this).builder().setTitle("选择时间").setView(timeConView)
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			dialogBuilder.setPositiveButton("保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Save writes the picker's time text into the birthday row, which
					// submitUserInfo later sends as shown.
					birthdayView.setText(datePicker.getTime());
				}
			});
			dialogBuilder.show();
			break;

		}
	}

	/**
	 * Asks for the profile of the session's user id with a GET request carrying the bearer header
	 * from getHeaders.
	 */
	private void fetchUserInfo() {
		String queryStr = "?UserId=" + UserSession.getUserId();
		StringRequest stringRequest = new StringRequest(
				"http://api.shop.example/api/Users/GetUserInfo" + queryStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The success page is shown before the body is checked, so an empty reply
						// leaves the form blank with a failure toast instead of the error page.
						showSuccessPage();
						if (TextUtils.isEmpty(response)) {
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						user = ResponseParser.fromJson(response, MusUsersEntity.class);
						ensureLoadPage();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						// A 401 goes to the token refresh or logout; any other status, or an error
						// with no network response, only toasts the failure.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(R.string.data_fail);
							}
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	private void submitUserInfo() {
		// Checks run in order: no network toasts and stops, layoutMode 4 stops silently, and an
		// empty selected province asks for an address first. Only then is the loading dialog
		// shown, and each callback dismisses it.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		if (layoutMode == 4) {
			return;
		}

		if (TextUtils.isEmpty(selectedProvince)) {
			AppUtils.toast("请先设置地址信息");
			return;
		}
		LoadingDialog.show(this);

		MusUsersEntity user = new MusUsersEntity();
		user.setUserId(Integer.parseInt(UserSession.getUserId()));
		user.setUserName(userNameView.getText().toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.shop.example/api/Users/Edit",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(s)) {
							AppUtils.logDebug("返回结果：" + s);
							ResultMessage result = ResponseParser.fromJson(s, ResultMessage.class);
							// Only a reply of type Success toasts success, broadcasts the
							// czy.ACTION_SHOP_EDIT action and closes the screen; another type
							// toasts failure, and an empty body just closes the dialog.
							if ("Success".equals(result.getType())) {
								AppUtils.toast("用户信息修改成功！");
								//发送修改通知
								Intent intent = new Intent("czy.ACTION_SHOP_EDIT");
								sendBroadcast(intent);
								finish();
							} else {
								AppUtils.toast("用户信息修改失败！");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(R.string.data_fail);
							}
						} else {
							AppUtils.toastRes(R.string.data_fail);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("userId", UserSession.getUserId());
					obj.put("userName", userNameView.getText().toString());
					obj.put("province", selectedProvince);
					obj.put("city", selectedCity);
					obj.put("county", selectedCounty);
					obj.put("addr", addrEdit.getText().toString());
					obj.put("qq", qqEdit.getText().toString());
					obj.put("wxInfo", weixinEdit.getText().toString());
					obj.put("email", emailEdit.getText().toString());
					obj.put("companyName", companyNameEdit.getText().toString());
					obj.put("mobile", telView.getText().toString());
					obj.put("birthday", birthdayView.getText().toString());
					obj.put("idcard", idcardEdit.getText().toString());
					obj.put("sex", gender);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("Json", obj.toString());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * Builds the province, city and county wheel picker. Each wheel's listener rebuilds the wheels
	 * below it and then rereads all three indexes into the picked fields, so after a turn these
	 * name the rows on show.
	 */
	private View buildAddressPicker() {
		View conentView = AppUtils.inflateLayout(R.layout.wheelcity_cities_layout);
		final WheelAddressView wvCountry = (WheelAddressView) conentView.findViewById(R.id.wheelcity_country);
		wvCountry.setVisibleItems(3);
		ProvinceWheelAdapter cAdapter = new ProvinceWheelAdapter(this);
		wvCountry.setViewAdapter(cAdapter);

		final String cities[][] = AddressData.cities;
		final String ccities[][][] = AddressData.districts;
		final WheelAddressView wvCity = (WheelAddressView) conentView.findViewById(R.id.wheelcity_city);
		wvCity.setVisibleItems(0);
		final WheelAddressView wvCcity = (WheelAddressView) conentView.findViewById(R.id.wheelcity_ccity);
		wvCcity.setVisibleItems(0);
		wvCountry.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				// A new province loads its cities and the county rows of its first city, both
				// wheels reset to row 0.
				setupCityWheel(wvCity, cities, newValue);
				// The city wheel may already stand at 0 and then tells no change
				setupCountyWheel(wvCcity, ccities, newValue, 0);
				pickedProvince = AddressData.provinces[wvCountry.getCurrentItem()];
				pickedCity = AddressData.cities[wvCountry.getCurrentItem()][wvCity.getCurrentItem()];
				pickedCounty = AddressData.districts[wvCountry.getCurrentItem()][wvCity.getCurrentItem()][wvCcity
						.getCurrentItem()];
			}
		});
		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				// A new city reloads the county rows for the current province and that city, reset
				// to row 0.
				setupCountyWheel(wvCcity, ccities, wvCountry.getCurrentItem(), newValue);
				pickedProvince = AddressData.provinces[wvCountry.getCurrentItem()];
				pickedCity = AddressData.cities[wvCountry.getCurrentItem()][wvCity.getCurrentItem()];
				pickedCounty = AddressData.districts[wvCountry.getCurrentItem()][wvCity.getCurrentItem()][wvCcity
						.getCurrentItem()];
			}
		});

		wvCcity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelAddressView wheel, int oldValue, int newValue) {
				pickedProvince = AddressData.provinces[wvCountry.getCurrentItem()];
				pickedCity = AddressData.cities[wvCountry.getCurrentItem()][wvCity.getCurrentItem()];
				pickedCounty = AddressData.districts[wvCountry.getCurrentItem()][wvCity.getCurrentItem()][wvCcity
						.getCurrentItem()];
			}
		});

		// Preselect the wheels from the saved address
		int pCurrent = 0, cCurrent = 0, ccCurrent = 0;
		// Matching is by containment of each table entry in the saved text and does not stop
		// early, so the last matching index wins and no match keeps 0.
		if (selectedProvince != null) {
			for (int i = 0; i < AddressData.provinces.length; i++) {
				if (selectedProvince.contains(AddressData.provinces[i])) {
					pCurrent = i;
				}
			}
		}
		if (selectedCity != null) {
			// Cities are searched only within the province found above, and counties only within
			// that city.
			for (int i = 0; i < AddressData.cities[pCurrent].length; i++) {
				if (selectedCity.contains(AddressData.cities[pCurrent][i])) {
					cCurrent = i;
				}
			}
		}
		if (selectedCounty != null) {
			for (int i = 0; i < AddressData.districts[pCurrent][cCurrent].length; i++) {
				if (selectedCounty.contains(AddressData.districts[pCurrent][cCurrent][i])) {
					ccCurrent = i;
				}
			}
		}
		// A listener runs only when an index changes, so the lower wheels get their rows and the
		// picked values their area here too: an untouched first province leaves none null.
		setupCityWheel(wvCity, cities, pCurrent);
		setupCountyWheel(wvCcity, ccities, pCurrent, cCurrent);
		// Set top-down: moving an upper wheel can fire its listener, which resets the wheels below
		// to 0, so setting them afterwards keeps the found city and county.
		wvCountry.setCurrentItem(pCurrent);
		wvCity.setCurrentItem(cCurrent);
		wvCcity.setCurrentItem(ccCurrent);
		pickedProvince = AddressData.provinces[pCurrent];
		pickedCity = AddressData.cities[pCurrent][cCurrent];
		pickedCounty = AddressData.districts[pCurrent][cCurrent][ccCurrent];
		return conentView;
	}

	/**
	 * Replaces the wheel's rows with the city names of the given province index and moves it to
	 * row 0; an index outside the table throws.
	 */
	private void setupCityWheel(WheelAddressView wheelCities, String cities[][], int selectedCountry) {
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, cities[selectedCountry]);
		wheelAdapter.setTextSize(textSize);
		wheelAdapter.setTextColor(0xff333333);
		wheelCities.setViewAdapter(wheelAdapter);
		wheelCities.setCurrentItem(0);
	}

	/**
	 * Same as setupCityWheel, for the county rows of one province and city index pair.
	 */
	private void setupCountyWheel(WheelAddressView wheelCountries, String[][][] cities, int selectedCountry,
			int selectecCity) {
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this,
				cities[selectedCountry][selectecCity]);
		wheelAdapter.setTextSize(textSize);
		wheelAdapter.setTextColor(0xff333333);
		wheelCountries.setViewAdapter(wheelAdapter);
		wheelCountries.setCurrentItem(0);
	}

	/**
	 * Supplies the province wheel: one row per entry of AddressData.provinces, each name placed
	 * into the wheelcity_country_name view of the row layout.
	 */
	private class ProvinceWheelAdapter extends AbstractWheelAdapter {// 滚动
		private String provinceCities[] = AddressData.provinces;

		protected ProvinceWheelAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int i, View view, ViewGroup group) {
			return super.getItem(i, view, group);
		}

		@Override
		public int getItemsCount() {
			return provinceCities.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return provinceCities[index];
		}
	}

}
