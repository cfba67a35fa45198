/*
 * Compares the server's latest version record with the installed versionCode and, when the
 * server's is higher, shows a non-cancelable dialog with the current and new version names and the
 * release notes. The context must be both an Activity (for the display size) and an
 * UpdateListener. The listener gets onNoUpdate for an empty, unparsable, typed or failed check,
 * and onUpdateConfirmed or onUpdateCanceled from the dialog buttons. State passes through fields:
 * checkUpdate fills downloadUrl, mustUpdate and the new version text, and getLocalVersionCode
 * fills versionName, all read later by the dialog.
 */
package com.ralmerex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Version;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.service.DownloadWifiService;

@SuppressLint("HandlerLeak")
public class UpdateChecker {

	// 最新版本信息
	private String newVersionName;
	private String newVersionContent;

	private Context context;
	private UpdateListener listener;
	private StringRequest versionRequest = null;

	private String downloadUrl = "";

	private int versionCode;
	private String versionName;

	// 是否需要更新
	public interface UpdateListener {
		// 用户点击确定，需要更新
		void onUpdateConfirmed(String url, int flag);

		// 无需更新或检查失败
		void onNoUpdate();
		
		// 用户取消更新
		void onUpdateCanceled();
	}

	public UpdateChecker(Context context) {
		this.context = context;
		this.listener = (UpdateListener) context;
	}

	public void checkUpdate() {

		// Cleared first, so a check that fails before the server record is read carries no URL
		// over from an earlier check.
		downloadUrl = "";

		versionRequest = new StringRequest("http://api.service.example/api/Version/GetMaxEntity?ctype=0", new Response.Listener<String>() {

			@Override
			public void onResponse(String volleyResponse) {
				if (TextUtils.isEmpty(volleyResponse)) {
					listener.onNoUpdate();
					return;
				}
				AppUtils.logDebug("oldVerCode>>>>>" + volleyResponse);

				Version version = ResponseParser.fromJson(volleyResponse, Version.class);
				if (version == null) {
					listener.onNoUpdate();
					return;
				}

				// Any non-empty type field is treated as no update, so only records with an empty
				// type are compared.
				if (!TextUtils.isEmpty(version.getType())) {

					listener.onNoUpdate();
					return;
				}

				//是否必须更新
				mustUpdate = version.getMustupdate();

				// Must run before showUpdateInfo, because it also sets versionName, which is the
				// dialog's current-version line.
				versionCode = getLocalVersionCode();
				downloadUrl = version.getFilepath();
				if (TextUtils.isEmpty(version.getVerno())) {
					listener.onNoUpdate();
					return;
				}

				// Compares as integers: server "12" against installed 11 opens the dialog, while
				// "11" reports no update.
				if (Integer.valueOf(version.getVerno()) > versionCode) {

					newVersionName = version.getVername();
					newVersionContent = version.getVercontent();
					showUpdateInfo();
				}
				else {
					listener.onNoUpdate();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				listener.onNoUpdate();
			}
		});

		MyApplication.getAppInstance().addToRequestQueue(versionRequest);
	}

	public void showUpdateInfo() {
		// Any exception while building or showing the dialog is only printed, and the listener
		// then hears nothing for this check.
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:" + versionName);
			sb.append("\n最新版本:" + newVersionName);
			sb.append("\n更新内容:" + newVersionContent);

			showUpdateDialog(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLocalVersionCode() {
		try {

			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server version count as newer.
			return 0;
		}
	}

	public String getLocalVersionName() {
		try {

			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Copied from the server record on each check; 1 hides the cancel button, and the value is
	 * passed on as the flag of onUpdateConfirmed.
	 */
	private int mustUpdate = 0;
	/**
	 * 更新提醒对话框
	 */
	private void showUpdateDialog(String dialogContent) {

		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.version_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(context).create();
		// The back key and outside taps cannot close the dialog, so when mustUpdate is 1 only the
		// confirm button can close it.
		dialog.setCancelable(false);
		// The custom layout is set on the window only after show(), because AlertDialog installs
		// its own content when first shown and would replace it.
		dialog.show();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Two thirds of the screen width, e.g. 1080 px gives 720 px; the Activity cast throws when
		// the context is not an Activity.
		params.width = display.getWidth() * 2 / 3;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(ll);

		TextView tvContent = (TextView) ll.findViewById(R.id.tvContent);
		tvContent.setText(dialogContent);
		
		Button btnCanl = (Button)ll.findViewById(R.id.btnCanl);
		btnCanl.setVisibility(View.VISIBLE);
		btnCanl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onUpdateCanceled();
				dialog.dismiss();
				// On Wi-Fi the new version still downloads in the background; UpdateDialogActivity then offers to install it.
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
					context.startService(new Intent(context, DownloadWifiService.class).putExtra("url", downloadUrl));
				}
			}
		});

		ll.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//确定更新
				listener.onUpdateConfirmed(downloadUrl, mustUpdate);
				dialog.dismiss();
			}
		});
		
		// The cancel button is hidden after the dialog is already showing, which is why it was
		// made visible unconditionally above.
		if(mustUpdate == 1) {
			
			btnCanl.setVisibility(View.GONE);
		}
	}
}
