/*
 * Sends one batch of files as a multipart POST on a background thread. Back on the main thread,
 * each successful task adds one to the imgSize counter stored by UserSession, and only the task
 * that brings the count up to totalNewImages posts the product JSON with Volley. The counter is
 * read from preferences and is only ever incremented here, so it must be 0 before the save's first
 * task finishes. The counter also counts tasks rather than files, so totalNewImages has to equal
 * the number of tasks started.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads a product's new pictures to uploadUrl (multipart, one part per file). UserSession's
 * imgSize counts the uploads of one save that have finished; the task that finishes the last of
 * totalNewImages posts the product to saveUrl, then, as EditGoodsActivity.saveGoods does,
 * closes the editing screen and tells the goods lists.
 */
public class UploadTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * This must be an Activity, because a successful save casts it to finish the screen.
	 */
	private Context context;
	private String uploadUrl;
	private String saveUrl;
	/**
	 * This is the body of the save request, sent only once every upload has finished.
	 */
	private JSONObject goodsJson;
	private ArrayList<File> files;
	private int totalNewImages;

	public UploadTask(Context context, String uploadUrl, String saveUrl, JSONObject goodsJson,
			ArrayList<File> files, int totalNewImages) {
		this.context = context;
		this.uploadUrl = uploadUrl;
		this.saveUrl = saveUrl;
		this.goodsJson = goodsJson;
		this.files = files;
		this.totalNewImages = totalNewImages;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			// Each file becomes one part of the body. The Content-Type header is taken from this
			// same entity, so it describes the body that is written later.
			MultipartEntity entity = new MultipartEntity();
			for (File file : files) {
				entity.addFile(file);
			}
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			// If connecting or reading takes more than 15 seconds, an exception is thrown, which
			// the catch turns into false.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			conn.setRequestProperty("Authorization", "Bearer " + UserSession.getToken());
			entity.writeTo(conn.getOutputStream());
			// Reading the status code completes the request. Any status other than 200 counts as a
			// failure, and the body is then not read.
			if (conn.getResponseCode() != 200) {
				AppUtils.logDebug("upload code>>>" + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			AppUtils.logDebug("upload>>>" + out.toString("UTF-8"));
			// The batch succeeds only when the body parses and its type is exactly "Success". Text
			// that cannot be parsed gives null, and so false.
			ResultMessage result = ResponseParser.fromJson(out.toString("UTF-8"), ResultMessage.class);
			return result != null && "Success".equals(result.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The connection is released on every path, including the early return and an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean uploaded) {
		// A failed batch is not counted, so the count cannot reach totalNewImages through this
		// task and the product is not posted.
		if (!uploaded) {
			LoadingDialog.dismiss();
			AppUtils.toast("图片上传失败，商品未保存");
			return;
		}
		// For example, with totalNewImages 3 and the counter at 0, the tasks store 1, then 2, then
		// 3, and only the third calls saveGoods. All of this runs on the main thread, so two tasks
		// never interleave their read and write.
		int done = UserSession.getInt("imgSize", 0) + 1;
		UserSession.putInt("imgSize", done);
		if (done == totalNewImages) {
			saveGoods();
		}
	}

	private void saveGoods() {
		// Volley sends this request as a POST because a JSON body is given.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(saveUrl, goodsJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.logDebug(response.toString());
				LoadingDialog.dismiss();
				ResultMessage resultMessage = ResponseParser.fromJson(response, ResultMessage.class);
				// Only on "Success" is the editing screen closed and the three goods broadcasts
				// sent. The server's message is toasted in both cases.
				if (resultMessage.getType().equals("Success")) {
					((Activity) context).finish();
					context.sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
					context.sendBroadcast(new Intent("czy.ACTION_GOODS_SEARCH"));
					context.sendBroadcast(new Intent("czy.ACTION_GOODS_AFF"));
				}
				AppUtils.toast(resultMessage.getContent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				// If the server answered, a 401 also logs the user out through the token refresh,
				// and every HTTP error shows the network message. If there was no response at all,
				// the data-error text is shown instead.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						TokenManager.refreshTokenLogout(context);
					}
					AppUtils.toastRes(R.string.abnormal_network);
				} else {
					AppUtils.toast("数据异常，商品添加失败");
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				// The token is read each time the headers are built, so a token refreshed before
				// sending is the one used.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		// Volley allows one retry, and with a backoff multiplier of 1.0 it raises the timeout from
		// 15 s to 30 s for that retry.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
		MyApplication.getAppInstance().addToRequestQueue(jsonRequest, "EditGoods");
	}
}
