/*
 * Edits the shop name and logo. handleClick fills the form from the "shop_name" and "logo" extras.
 * Tapping the logo row offers camera or gallery, and both return through onActivityResult to
 * prepareAvatar and compressAndSetAvatar, which shrink, rotate and recompress the picture, show
 * it, write it to a file and keep its Base64 text in logoBase64. submitShopSettings posts the name
 * and that logo as JSON with a bearer token; on a "Success" reply it broadcasts the new name and
 * photo path and closes. photoPath, logoBase64 and logoType carry state between these steps.
 */
package com.ralmerex.store;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader3;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置
 */
public class StoreSetActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout avatarLayout;
	private EditText shopNameInput;
	private ImageView avatarView;
	/**
	 * Path of the chosen picture: the camera output file set by launchCamera, or the gallery file
	 * resolved in onActivityResult. It is also the logo path sent in the success broadcast.
	 */
	private String photoPath;
	/**
	 * Used both as the permission request code and as the camera activity request code; the two
	 * arrive in different callbacks, so they do not clash.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_PICK_IMAGE = 3;
	private Uri photoUri;
	/**
	 * Stays null until a picture has been processed, which makes submitShopSettings send empty
	 * logo fields.
	 */
	private String logoBase64;
	private ImageLoader3 imageHelper;
	private String logoType;

	@Override
	protected void initViews() {
		titleView.setText("店铺设置");

		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(R.layout.aty_store_set);
		handleClick(view);
		return view;
	}

	@Override
	protected LoadPageView.LoadState createLoader() {
		// Nothing is fetched for this screen, so the form is always shown at once.
		return LoadPageView.LoadState.SUCCESS;
	}

	@Override
	protected void handleClick(View view) {
		avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
		shopNameInput = (EditText) view.findViewById(R.id.etShopName);
		avatarLayout = (RelativeLayout) view.findViewById(R.id.rlAvatar);
		// 点击设置头像
		avatarLayout.setOnClickListener(this);
		imageHelper = new ImageLoader3();
		// An absent or empty name leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("shop_name"))) {
			shopNameInput.setText(getIntent().getStringExtra("shop_name"));
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("logo"))) {
			imageHelper.displayImage(avatarView, getIntent().getStringExtra("logo"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlAvatar:
			new ActionSheetDialog(StoreSetActivity.this).builder().setTitle("请选择操作")
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							// The camera needs a runtime permission first; the gallery pick below
							// asks for none here.
							requestCameraPermission();
						}
					})
					.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							// 启动系统相册
							startActivityForResult(intent, REQUEST_PICK_IMAGE);
						}
					}).show();

			break;
		case R.id.btnSave:
			submitShopSettings();
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Before Android 6.0 permissions are granted at install time, so the camera opens at once.
        // From 6.0 on, a missing grant is requested and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
            }else {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

	private void submitShopSettings() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(R.string.not_network);
			return;
		}

		// An empty name stops the save before any dialog or request is made.
		if (TextUtils.isEmpty(shopNameInput.getText().toString())) {
			AppUtils.toast("店铺名称不能为空");
			return;
		}

		LoadingDialog.show(this);
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("user_id", Integer.parseInt(UserSession.getUserId()));
			jsonObject.put("shop_name",
					shopNameInput.getText().toString() + "");

			// When no new picture was chosen, the logo keys are still sent, as empty strings.
			if(!TextUtils.isEmpty(logoBase64)){
				jsonObject.put("logo",logoBase64 +"");
				jsonObject.put("logo_type",logoType +"");
			}else{
				jsonObject.put("logo","");
				jsonObject.put("logo_type","");
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.logDebug(">>>>" + jsonObject.toString());
		LoadingDialog.show(this);
		// 创建json请求对象
		JsonObjectRequest request = new JsonObjectRequest("http://api.shopapp.example/api/Users/ShopSetting",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						AppUtils.logDebug(jsonObject.toString());
						if (jsonObject != null) {
							AppUtils.logDebug("返回结果：" + jsonObject.toString());
							/** ----------------------------- 解析返回的数据 ----------------------------- */
							ResultMessage resultMessage = ResponseParser
									.fromJson(jsonObject,
											ResultMessage.class);
							// Only the exact type "Success" counts; any other type leaves the
							// screen open and shows a failure toast.
							if (resultMessage.getType().equals(
									"Success")) {
								// Listeners for this action receive the new name and the source
								// picture path, not the compressed file.
								Intent intent = new Intent(
										"czy.ACTION_SHOP_EDIT");
								intent.putExtra("shopName", shopNameInput
										.getText().toString());
								intent.putExtra("shopLogo", photoPath);
								sendBroadcast(intent);
								finish();
								AppUtils.toast("店铺信息修改成功！");

							} else {
								AppUtils.toast("店铺信息修改失败！");
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LoadingDialog.dismiss();
						if (volleyError != null
								&& volleyError.networkResponse != null) {
							AppUtils.logDebug(">>>>"
									+ volleyError.networkResponse.statusCode);
							// A 401 goes to TokenManager.refreshTokenLogout. Any error that
							// carries a response, 401 or not, shows the network error toast; an
							// error without a response shows the save-failed toast.
							if (volleyError.networkResponse.statusCode == 401) {
								// 刷新token
								TokenManager
										.refreshTokenLogout(context);
							}

							AppUtils.toastRes(R.string.abnormal_network);
						} else {
							AppUtils.toast("店铺信息修改失败！");
						}
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Headers are built when Volley sends the request, so the token is read at that
				// moment.
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};

		// Sets a 500000 ms timeout, one retry and a backoff multiplier of 1.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1));
		// 将请求加入消息队列
		MyApplication.getRequestQueue().add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery leaves the previous picture and logoBase64 as they were.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// The camera wrote its image to photoPath, which launchCamera set before starting the
		// intent.
		case REQUEST_CAMERA:
			// 将保存在本地的图片取出并缩小后显示在界面上
			prepareAvatar(photoPath);
			break;
		case REQUEST_PICK_IMAGE:
			// 选择图库图片，然后显示到头像上
			Uri originalUri = data.getData(); // 获得图片的uri
			photoPath = imageHelper.getPathFromUri(this, originalUri);
			/** 获取相册图片的真实路径 */
			AppUtils.logDebug("path>>>>" + photoPath);
			// 将保存在本地的图片取出并缩小后显示在界面上
			prepareAvatar(photoPath);
			break;
		}
	}

	public void prepareAvatar(String filePath) {
		// 判断是否有SD卡。
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Without mounted external storage nothing is processed, since the compressed copy is
		// written there.
		if (!sdCardExist) {
			Toast mytoast = Toast.makeText(this, "抱歉，內存卡不能用！",
					Toast.LENGTH_LONG);
			mytoast.show();
			return;
		}

		// 建立文件夹
		String path = Environment.getExternalStorageDirectory()
				+ "/Czy/myimg/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			compressAndSetAvatar(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片转换成Base64编码的字符串
	 */
	public static String encodeFileBase64(String fileName) {
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			// available() is taken as the file size, and the whole file is read in one call.
			buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(buffer, Base64.NO_WRAP);

	}

	/**
	 * 按指定宽度等比缩放图片，并回收原图
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {

		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / w;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// One factor for both axes keeps the aspect ratio: 500×300 scaled to width 200 gives a
		// factor of 0.4 and a 200×120 result. createBitmap can return the same object, so the
		// source is recycled only when a new bitmap comes back.
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				true);
		if (resizeBitmap != bitmap) {
			bitmap.recycle();
		}
		return resizeBitmap;
	}

	/**
	 * 压缩并设置头像
	 * 
	 * @param srcPath
	 */
	public void compressAndSetAvatar(String srcPath) {
		// The target is 200 px wide and at most 10 KB (10 × 1024 bytes) of JPEG.
		final int kb = 1024;
		final int size = 10;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
		// no pixels; the flag is cleared before the real decode.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		AppUtils.logDebug("w>>>>" + w);

		int needWeight = 200;

		int size1 = 1;
		if ((float) w <= 200) {
			size1 = 2;
		} else {
			// Picks the smallest power of two that is at least w/200. For w = 1000: 1000/200 = 5,
			// log2 5 ≈ 2.32, ceil gives 3, so inSampleSize is 8. For w = 400 it is 2, and images
			// 200 px wide or less start at 2.
			size1 = (int) Math.pow(2, Math.ceil((Math.log((float) w
					/ (float) needWeight) / Math.log(2))));
			AppUtils.logDebug("size>>>>" + size1);
		}
		// 设置缩放比例 这里是一个近似值
		newOpts.inSampleSize = size1;

		AppUtils.logDebug("srcPath>>>>" + srcPath);
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap != null && !bitmap.isRecycled()) {

			/** 如果宽度在200以内，而且图片大小小于10k，那么不再进行压缩 */
			if ((float) w <= 200) {
				// For a narrow image decoded at half size, if a quality-100 JPEG of it is under 10
				// KB, the file is read again at sample size 1, which is full resolution.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				int tol = baos.toByteArray().length;
				if (tol < kb * size) {
					newOpts.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
				}
			}

			/** 将拍照得来的图片变为指定的尺寸200 */
			Bitmap use_map = bitmap;
			// The test uses the original width w, not the sampled width, and scaleBitmap then
			// brings the sampled bitmap to exactly 200 px wide.
			if (w > needWeight) {
				use_map = scaleBitmap(bitmap, needWeight);
			}

			// 读取图片属性：旋转的角度
			int degree = imageHelper.readPictureDegree(srcPath);
			// The angle read for srcPath is applied to the already scaled bitmap.
			Bitmap new_bitmap = imageHelper.rotateBitmap(degree, use_map);

			/** 对压缩后的图片设置头像并保存 */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if ((new_bitmap == null) || new_bitmap.isRecycled()) {
				AppUtils.toast("该图片无法设置为头像");
				return;
			}

			new_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			// 通过判断baos的大小是否大于10k
			int begin = 100;
			int down = 5;
			// Quality drops from 100 in steps of 5 while the output is over 10 KB, and the first
			// pass repeats quality 100. The loop ends once begin falls below 0, so an image still
			// over 10 KB at quality 0 keeps that last output.
			while (baos.toByteArray().length > (size * kb) && begin >= 0) {
				baos.reset();// 重置baos即清空baos
				new_bitmap.compress(Bitmap.CompressFormat.JPEG, begin, baos);// 以质量begin压缩，把压缩后的数据存放到baos中

				begin -= down;
			}

			// The view shows the bitmap itself, not the recompressed bytes.
			avatarView.setImageBitmap(new_bitmap);

			try {
				Long times = new Date().getTime();
				// A millisecond timestamp keeps each saved file name distinct. logoBase64 is read
				// back from this file, so a failed write leaves logoBase64 at its earlier value.
				String url = Environment.getExternalStorageDirectory()
						+ "/Czy/myimg/" + times + ".jpg";
				FileOutputStream fileOutputStream = new FileOutputStream(url);
				baos.writeTo(fileOutputStream);
				fileOutputStream.close();
				AppUtils.logDebug("fileName>>>>" + encodeFileBase64(url));
				logoBase64 = encodeFileBase64(url);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.logoType = "jpg";

		} else {
			AppUtils.toast("该图片无法设置为头像");
			return;
		}

	}

	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(R.layout.loadpage_empty);
	}
	
	private void launchCamera() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Czy/");
		if (!file.exists()) {
			file.mkdirs();
		}
		
		// A millisecond timestamp names a new file under the folder. The file is created in
		// advance and its Uri is passed as EXTRA_OUTPUT, so the camera writes the full picture
		// there instead of returning a thumbnail.
		Long times = new Date().getTime();
		photoPath = Environment.getExternalStorageDirectory()
				+ "/Czy/"+times+".jpg";
		logoType="jpg";
		File f = new File(photoPath);
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		photoUri = Uri.fromFile(f);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults){
	    switch (requestCode){
	        case REQUEST_CAMERA:
	            // An empty grant array, as when the request is interrupted, counts as a refusal.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	                launchCamera();
	            } else {
	                AppUtils.toast("操作失败，请在设置中打开拍照权限！");
	            }
	            break;
	        default:
	            super.onRequestPermissionsResult(requestCode, permission, grantResults);
	            break;
	    }
	}
}
