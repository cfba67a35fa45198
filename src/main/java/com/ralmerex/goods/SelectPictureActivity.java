/*
 * Shows a grid of picture paths passed in the intent, lets the user toggle them, and hands the
 * selected paths to ImageDownloader together with source and description. initViews registers a
 * receiver for "czy.ACTION_SELECT_PIC" and reads the extras; initData wraps each path in a
 * CustomGallery that starts selected. The preview button opens SelectPictureViewActivity, which
 * broadcasts back either an edited selection or an "ok" flag; the receiver then updates the
 * adapter or calls onShareDone. onShareDone either posts a share record for goodsId and finishes
 * in the callback, or finishes and broadcasts a display-detail action. The receiver is
 * unregistered in onDestroy.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.GalleryAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageDownloader;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectPictureActivity extends BaseFragmentActivity implements
		View.OnClickListener, ImageDownloader.DownloadListener2, GalleryAdapter.GallerySelectListener{

	private GridView gridView;
	private GalleryAdapter galleryAdapter;
	/**
	 * Its length is the denominator of the preview label set in initData and
	 * onSelectedCountChanged.
	 */
	private String[] initialPics = null;
	/**
	 * Set on each OK or preview tap and reused by the permission callback, which has no other way
	 * to get the selection.
	 */
	private String[] selectedPics = null;
	private Button okButton;
	/**
	 * Replaced by the list that arrives in the select broadcast from the preview screen.
	 */
	private ArrayList<CustomGallery> galleries;
	private int source;
	private String description;
	private int goodsId;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_select_pic);
		// Registered before the grid exists, so a broadcast from the preview screen always finds
		// this receiver.
		registerSelectReceiver();
		// getExtras must be non-null here; getInt gives 0 for a missing key, and a goodsId of 0
		// makes onShareDone take the broadcast branch.
		source = getIntent().getExtras().getInt("source");
		initialPics = getIntent().getExtras().getStringArray("pics");
		description = getIntent().getExtras().getString("description");
		goodsId = getIntent().getExtras().getInt("goods_id");
	}

	@Override
	protected void initData() {
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		
		okButton =  (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		if (initialPics != null) {
			// Every path starts selected, so three paths show a full grid and the label "3/3".
			galleries = new ArrayList<CustomGallery>();
			for (int i = 0; i < initialPics.length; i++) {
				AppUtils.logDebug(">>>>"+initialPics[i]);
				CustomGallery gallery = new CustomGallery();
				gallery.setPath(initialPics[i]);
				gallery.setSelected(true);
				galleries.add(gallery);
			}
		}
		saveButton.setText("预览"+initialPics.length+"/"+initialPics.length);
		galleryAdapter = new GalleryAdapter(this, galleries);
		gridView.setAdapter(galleryAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			galleryAdapter.toggleSelection(v, position);
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 1 matches the request made from onClick. The download uses the selectedPics
		// stored before the dialog and runs only if the first result is granted.
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImageDownloader runnable = new ImageDownloader(this);
				runnable.setListener(this);
				runnable.setDescription(description);
				runnable.download(selectedPics, source);
			} else {
				AppUtils.toast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
			}
		}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			selectedPics = galleryAdapter.getSelectedPaths();
			// Only a null result stops the flow here.
			if (selectedPics==null) {
				AppUtils.toast("请先选择图片~");
				return;
			}
			// From API 23 on, write storage must be granted at run time; the download then starts
			// from onRequestPermissionsResult. Older versions download at once.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
					PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else{
				ImageDownloader runnable = new ImageDownloader(this);
				runnable.setDescription(description);
				runnable.setListener(this);
				runnable.download(selectedPics, source);
			}
			break;
		case R.id.btnSave:
			selectedPics = galleryAdapter.getSelectedPaths();
			if (selectedPics==null) {
				AppUtils.toast("请先选择预览图片~");
				return;
			}
			// The galleries list carries each item's selection flag, so the preview screen can
			// change it and broadcast it back.
			startActivity(new Intent(this, SelectPictureViewActivity.class)
			.putExtra("source", source)
			.putExtra("description", description)
			.putExtra("pics", selectedPics)
			.putParcelableArrayListExtra("galleries", galleries));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends goods_id only in the query string, with no form body. Both listeners finish the
	 * screen, so the share record cannot block leaving; the response is only logged.
	 */
	private void saveGoodsShare(){
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://api.shop.example/api/NGoods/SaveGoodsShare" + "?goods_id=" + goodsId,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						SelectPictureActivity.this.finish();
						if (TextUtils.isEmpty(response)) {
							return;
						}
						AppUtils.logDebug(">>>"+response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SelectPictureActivity.this.finish();
						// A 401 also triggers the token refresh or logout, after the screen has
						// already been finished.
						if (error != null && error.networkResponse != null &&
								error.networkResponse.statusCode == 401){
							TokenManager.refreshTokenLogout(context);
						}
					}
				}
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String>  params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + UserSession.getToken());
				return params;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

	@Override
	public void onShareDone() {
		// A nonzero goodsId finishes inside saveGoodsShare's callbacks; zero finishes at once and
		// tells listeners to show the detail.
		if (goodsId != 0) {

			saveGoodsShare();
		}else{
			finish();
			sendBroadcast(new Intent("czy.ACTION_DISPLAY_DETAIL"));
		}
	}

	@Override
	public void onSelectedCountChanged(int selectedCount) {
		// The denominator stays the initial path count, even after the receiver swaps in a new
		// list.
		saveButton.setText("预览" + selectedCount + "/" + initialPics.length);
	}

	public void registerSelectReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_SELECT_PIC");
		registerReceiver(selectReceiver, filter);
	}

	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_SELECT_PIC")) {
				// "ok" means the preview screen has started its own download, so this screen ends
				// through onShareDone instead of updating the grid.
				if (intent.getBooleanExtra("ok", false)) {
					onShareDone();
					return;
				}
				Bundle bundle = intent.getExtras();
				// The whole list is replaced by the copy from the broadcast, and the count comes
				// from "total". For example, "total" 2 with 4 items gives "2/4".
				galleries = bundle.getParcelableArrayList("galleries");
				if (galleries != null) {
					AppUtils.logDebug(">>>>" + galleries.size());
					galleryAdapter.setGalleries(galleries);
					galleryAdapter.setSelectedCount(bundle.getInt("total"));
					saveButton.setText("预览" + bundle.getInt("total") + "/"
							+ galleries.size());
					galleryAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is caught. Setting the field to null makes a repeat call skip
		// this block.
		if (selectReceiver != null) {
			try {
				unregisterReceiver(selectReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			selectReceiver = null;
		}
		super.onDestroy();
	}
}
