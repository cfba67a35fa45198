/*
 * Lets the user create a new invite code or edit the "addprice" value of an existing one. The
 * choice depends on whether the launching intent carried a nonzero invite_id. In edit mode,
 * onRetry fetches the entity with a bearer-authorized GET, and ensureLoadPage fills the price
 * field and renders the stored qrcode string into a bitmap. That bitmap is shared by the save and
 * share actions. The title-bar right button posts to the Add or Edit endpoint; on a "Success"
 * result the activity broadcasts an invite-code action and finishes. On API 23 and above, saving
 * the QR image first asks for storage permission and may finish in onRequestPermissionsResult.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.ShareDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.QrCodeGenerator;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

public class InviteCodeEditActivity extends BaseActivity2 implements
		View.OnClickListener {

	private ImageView coinIcon;
	private EditText addPriceEdit;
	private TextView addPriceText;
	private TextView inviteCodeText;
	private ImageView qrCodeImage;
	private Button downloadButton;
	private Button shareButton;
	private LinearLayout qrCodeLayout;
	/**
	 * Zero means create mode. Any other value is the id of the code being edited, and it decides
	 * the title, whether the QR block shows, what onRetry loads and which endpoint the save button
	 * calls.
	 */
	private int inviteId;
	/**
	 * Display text for the code, taken from the intent rather than from the fetched entity.
	 */
	private String inviteCodeStr;
	/**
	 * Stays null until ensureLoadPage renders a nonempty qrcode. While it is null, saving only
	 * toasts a failure and sharing falls back to the bundled share_icon drawable.
	 */
	private Bitmap qrBitmap;
	private InviteCode inviteCode;
	/**
	 * Created only in ensureLoadPage, in the same step that can set qrBitmap. Both save paths
	 * check qrBitmap before calling it, so it is never used while still null.
	 */
	private QrCodeGenerator qrCodeHelper;
	/**
	 * Raw qrcode string from the entity. It is also passed as the share target URL, so it is null
	 * until an entity has loaded.
	 */
	private String qrCodeUrl;

	/**
	 * Fixed title and text attached to every share, whichever platform is picked.
	 */
	private String shareTitle = "示例商城";
	private String shareText = "示例商城注册邀请！";

	@Override
	protected void initViews() {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(this);
		// A missing extra yields the default 0, which puts the screen in create mode.
		inviteId = getIntent().getIntExtra("invite_id", 0);
		inviteCodeStr = getIntent().getStringExtra("invite_code");
		if (inviteId == 0) {
			titleView.setText("生成邀请码");
		} else
			titleView.setText("返利设置");
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_invite_code_edit);
		// handleClick reads inviteId to decide QR visibility, so it relies on initViews having
		// read the intent first.
		handleClick(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}

	@Override
	protected void handleClick(View v) {
		addPriceEdit = (EditText) v.findViewById(R.id.etAddPrice);
		addPriceText = (TextView) v.findViewById(R.id.tvAddPrice);
		addPriceText.setOnClickListener(this);
		coinIcon = (ImageView) v.findViewById(R.id.ivXjb);
		// The coin icon next to the price is always hidden on this screen.
		coinIcon.setVisibility(View.GONE);
		inviteCodeText = (TextView) v.findViewById(R.id.tvCode);
		qrCodeImage = (ImageView) v.findViewById(R.id.ivQRcode);
		qrCodeLayout = (LinearLayout) v.findViewById(R.id.llQRcode);
		// A code that has not been created yet has no QR image, so the block is hidden. In edit
		// mode a long press on the image saves it the same way the download button does.
		if (inviteId == 0)
			qrCodeLayout.setVisibility(View.GONE);
		else
			qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					saveQrCode();
					// Returning false leaves the long press unconsumed, as Android's long-click
					// contract defines.
					return false;
				}
			});
		downloadButton = (Button) v.findViewById(R.id.btnDownLoad);
		shareButton = (Button) v.findViewById(R.id.btnShare);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void onRetry() {
		// With no network it shows the error page, so the base class retry path can call this
		// again later.
		hideLoadPage();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// Edit mode shows the success page only from the response callback. Create mode has
		// nothing to load, so the empty form is shown at once.
		if (inviteId != 0)
			fetchInviteCode();
		else
			// 如果是添加邀请码，可以不用到后台提取数据
			showSuccessPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownLoad:
			// 一键保存
			saveQrCode();
			break;
		case R.id.btnShare:
			showShareBoard();
			break;
		// The title-bar save button posts to Add in create mode and to Edit otherwise.
		case R.id.btnRight:
			if (inviteId == 0) {
				addInviteCode();
			} else {
				updateInviteCode();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 数据加载
	 */
	private void ensureLoadPage() {
		// If no entity was parsed, the inflated fields stay as they are and no bitmap is made.
		if (inviteCode != null) {
			addPriceEdit.setText("" + inviteCode.getAddprice());
			inviteCodeText.setText("" + inviteCodeStr);
			qrCodeHelper = new QrCodeGenerator();
			qrCodeUrl = inviteCode.getQrcode();
			// An empty qrcode leaves the image unset and qrBitmap null, which later makes save
			// report a failure.
			if (!TextUtils.isEmpty(qrCodeUrl)) {
				qrBitmap = qrCodeHelper.generate(qrCodeUrl, 10);
				qrCodeImage.setImageBitmap(qrBitmap);
			}
		}
	}

	/**
	 * 保存二维码
	 */
	private void saveQrCode() {
		// Runtime permission checks apply only from API 23. When permission is missing, this tap
		// only requests it, and the save runs from onRequestPermissionsResult under request code 1
		// if the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		} else {
			AppUtils.logDebug(">>>>33333");
			if (qrBitmap != null)
				qrCodeHelper.saveImage(context, qrBitmap);
			else
				AppUtils.toast("图片异常，保存失败！");
		}
	}

	/**
	 * 获取邀请码信息
	 */
	private void fetchInviteCode() {
		// The id goes in the query string because this is a plain GET with no body.
		String params = "?invite_id=" + inviteId;
		StringRequest request = new StringRequest("http://api.sample-shop.example/api/"
				+ "Invitecode/GetEntity" + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The form is shown before the body is checked, so an empty response
						// leaves a blank form plus a failure toast.
						showSuccessPage();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							inviteCode = ResponseParser
									.fromJson(response, InviteCode.class);
							ensureLoadPage();
						} else {
							AppUtils.toastRes(R.string.data_fail);// 数据获取失败
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error page lets the user retry. A 401 goes to the token refresh or
						// logout path; any other status, or an error with no network response,
						// shows the generic failure text.
						showErrorPage();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) { // 未授权
								TokenManager.refreshTokenLogout(context);
							} else { // 服务错误
								AppUtils.toastRes(R.string.data_fail);
							}
						} else
							AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Built each time the request is sent, so it carries whatever token UserSession
				// holds at that moment.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * 生成邀请码
	 */
	private void addInviteCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// The loading dialog is dismissed in both the success and error listeners, so every
		// outcome closes it.
		LoadingDialog.show(context);
		String params = "?user_id=" + UserSession.getUserId() + "&addprice="
				+ addPriceEdit.getText().toString();
		StringRequest request = new StringRequest(Method.POST,
				"http://api.sample-shop.example/api/" + "Invitecode/Add",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage result = ResponseParser
									.fromJson(response, ResultMessage.class);
							// Only a "Success" type broadcasts and closes the screen. The server's
							// content message is toasted in every case, so failures show the
							// server's reason.
							if ("Success".equals(result.getType())) {
								Intent localIntent = new Intent("czy."
										+ "ACTION_InviteCode");
								sendBroadcast(localIntent);
								finish();
							}
							AppUtils.toast(result.getContent());
						} else {
							AppUtils.toastRes(R.string.data_fail);// 数据获取失败
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) { // 未授权
								TokenManager.refreshTokenLogout(context);
							} else { // 服务错误
								AppUtils.toastRes(R.string.data_fail);
							}
						} else
							AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserSession.getUserId());
				map.put("addprice", "" + addPriceEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	/**
	 * 更新邀请码
	 */
	private void updateInviteCode() {
		// Follows the same flow as addInviteCode, except that the body also carries invite_id so
		// the server updates the existing code.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		String params = "?invite_id=" + inviteId + "&user_id="
				+ UserSession.getUserId()
				+ "&addprice="
				+ addPriceEdit.getText().toString();
		StringRequest request = new StringRequest(Method.POST,
				"http://api.sample-shop.example/api/" + "Invitecode/Edit",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage result = ResponseParser
									.fromJson(response, ResultMessage.class);
							if ("Success".equals(result.getType())) {
								Intent localIntent = new Intent("czy."
										+ "ACTION_InviteCode");
								sendBroadcast(localIntent);
								finish();
							}
							AppUtils.toast(result.getContent());
						} else {
							AppUtils.toastRes(R.string.data_fail);// 数据获取失败
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) { // 未授权
								TokenManager.refreshTokenLogout(context);
							} else { // 服务错误
								AppUtils.toastRes(R.string.data_fail);
							}
						} else
							AppUtils.toastRes(R.string.data_fail);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserSession.getUserId());
				// Identifies which code to update; it is the same nonzero id that put the screen
				// in edit mode.
				map.put("invite_id", "" + inviteId);
				map.put("addprice", "" + addPriceEdit.getText().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches the request made in saveQrCode, so only that request is handled here.
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (qrBitmap != null)
					qrCodeHelper.saveImage(this, qrBitmap);
				else
					AppUtils.toast("图片异常，保存失败！");
			} else {
				// Also reached when grantResults is empty, which Android reports when the request
				// is interrupted.
				AppUtils.toast("二维码保存失败，请在下次一次操作中允许该权限！");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so that returns from external share targets reach
		// shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each share outcome is reported only as a toast, with no state change.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享成功的回调
		 *
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			AppUtils.toast("分享成功");
		}

		/**
		 * 分享失败的回调
		 *
		 * @param platform
		 *            平台类型
		 * @param t
		 *            错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			AppUtils.toast("分享失败");
		}

		/**
		 * 分享取消的回调
		 *
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			AppUtils.toast("分享取消");
		}
	};

	private void showShareBoard() {
		// Sets the SDK-wide Config.dialog to a ShareDialog for this activity before opening the
		// board.
		Config.dialog = ShareDialog.create(this);
		// The board lists exactly these four platforms.
		SHARE_MEDIA[] shareList = new SHARE_MEDIA[] {
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE };

		new ShareAction(this).setDisplayList(shareList)
				.setShareboardclickCallback(shareBoardListener).open();
	}

	/**
	 * Runs when a platform is tapped on the board. It shares the fixed title and text, qrCodeUrl
	 * as the target and the rendered QR bitmap, or the bundled icon when no bitmap exists.
	 */
	private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform,
                      SHARE_MEDIA shareMedia) {

			UMImage image = null;
			if (qrBitmap != null)
				image = new UMImage(context, qrBitmap);
			else
				image = new UMImage(context, BitmapFactory.decodeResource(
					                getResources(), R.drawable.share_icon));

			new ShareAction(InviteCodeEditActivity.this)
					.setPlatform(shareMedia).setCallback(shareListener)
					.withTitle(shareTitle).withText(shareText)
					.withTargetUrl(qrCodeUrl)
					.withMedia(image).share();
		}
	};

}
