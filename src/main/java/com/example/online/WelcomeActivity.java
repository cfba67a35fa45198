/*
 * A splash screen that runs the startup sequence. It exits at once when the task is only brought
 * to front; otherwise it shows a dialog when offline, clears the session unless it is marked as
 * set up, and runs an update check. The UpdateListener callbacks, sometimes after a
 * storage-permission round trip, fetch a client-credentials token when none is stored and then the
 * ad list. Ads appear as one image or as a gallery with dots, while a skip button counts down once
 * per second before MainActivity opens. Tapping an ad opens MainActivity and then a screen chosen
 * by the ad's target type. Ad-loading failures fall back to MainActivity after two seconds, and
 * token failures finish the activity with a toast.
 */
package com.example.online;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.PintuanGoodsActivity;
import com.ralmerex.home.FlashSaleGoodsActivity;
import com.ralmerex.home.FlashSaleVarietiesActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.home.adapter.AdAdapter;
import com.ralmerex.model.Advertisement1;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.service.DownloadUpdateService;
import com.ralmerex.set.DisplayPictureActivity;
import com.ralmerex.store.StorePreviewActivity;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UpdateChecker;
import com.ralmerex.util.UserSession;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity implements UpdateChecker.UpdateListener{

	private ImageView adImage;
	private Button skipButton;
	private Context context;
	/**
	 * Seconds shown on the skip button. fetchAdList sets it to three per ad, or to 4 when there is
	 * only one ad.
	 */
	private int countdown;
	private List<Advertisement1> adList;
	private LinearLayout dotContainer;
	private PicGallery picGallery;
	private AdAdapter adAdapter;
	/**
	 * Index of the dot currently highlighted in the gallery; it starts at 0.
	 */
	private int currentIndex;
	private boolean active = true; // 是否启动
	/**
	 * Target of the first ad, used when the single ad image is tapped.
	 */
	private String targetValue;
	/**
	 * Stored by onUpdateConfirmed so that onRequestPermissionsResult can start the download and
	 * continue after a permission request with code 2.
	 */
	private String downloadUrl;
	private int targetType;
	private int adCount;
	private int updateMode;
	/**
	 * Set to null once the countdown ends, so the null checks elsewhere skip cancelling a timer
	 * that has already stopped. A cancelled Timer cannot be scheduled again.
	 */
	private Timer countdownTimer = new Timer();
	/**
	 * Runs on the Timer thread each second and moves its work to the UI thread before touching
	 * views. With two ads, countdown starts at 6: the ticks show 5 down to 1, the sixth tick shows
	 * the plain label and stops the timer, and MainActivity opens 500 ms later, about 6.5 s after
	 * scheduling.
	 */
	TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            WelcomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	countdown--;
                    if (countdown <= 0) {
                    	skipButton.setText("跳过");
                        countdownTimer.cancel();
                        countdownTimer = null;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	startActivity(new Intent(context,MainActivity.class));
                                finish();
                                overridePendingTransition(0,
        		                       R.anim.base_slide_right_out);
                            }
                        }, 500);
                    } else {
                    	skipButton.setText(countdown+"跳过");
                    }
                }
            });
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logDebug(">>>oncreate...");
		context = this;
		AppManager.getInstance().addActivity(this);
		startFlow();
	}

	/**
	 * Stops pending ticks so they do not touch the views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 启动流程
	 */
	protected void startFlow() {
        // This flag is set when an existing task is brought forward, for example by a launcher tap
        // while the app is already running. Finishing here keeps the splash from showing again
        // over that task.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
        	 AppUtils.logDebug("WelcomeActivity>>>finish");
             finish();
             active = false;
             return;
        }
		setContentView(R.layout.aty_welcome);
		initViews();
		// Uses request code 1, which onRequestPermissionsResult does not act on; only code 2 from
		// onUpdateConfirmed is handled there.
		requestStoragePermission();
        // 判断是否有网络
        if(!AppUtils.isNetworkAvailable()){//提示无网络的信息
        	// While offline the flow stops at the dialog: no update check, no token and no ads.
        	showNetworkError();
        	return;
        }
        // isNew becomes 1 only after a successful token fetch, so any other value means setup
        // never finished and the stored session is wiped.
        if (UserSession.getInt("isNew",
				0) != 1) {
        	UserSession.clear();
        }
        // 检查app是否有更新
        UpdateChecker updateChecker = new UpdateChecker(context);
        updateChecker.checkUpdate();
    }
	
	/**
	 * 提示无网络
	 */
	private void showNetworkError() {
		View contentView = AppUtils.inflateLayout(this,
				R.layout.subscri_prompt_dialog);
	
		TextView title = (TextView) contentView
				.findViewById(R.id.tvTitle);
		TextView describe = (TextView) contentView
				.findViewById(R.id.tvContent);
		title.setTextSize(16);
		title.setText("网络错误");
		describe.setTextSize(16);
		describe.setText(R.string.not_network);
		Button confirm = (Button) contentView
				.findViewById(R.id.btnOk);
		confirm.setText("去设置网络");
		Button cancel = (Button) contentView
				.findViewById(R.id.btnCanl);
		cancel.setText("退出");
		
		final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setCancelable(false);
		dialog.show();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// The dialog takes 85% of the display width; for example, a 1080 px wide display gives 918
		// px.
		layoutParams.width = (int) (display.getWidth() * 0.85);
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setContentView(contentView);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivity(intent);
				finish();
			}
		});

		contentView.findViewById(R.id.btnCanl)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
	}
    
    /**
     * Runtime permission requests exist only on API 23 and later; older versions grant the
     * permission at install.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    
    /**
     * The skip button stays hidden until ads load. The skip button and the single ad image both
     * cancel the countdown and open MainActivity.
     */
    protected void initViews() {
		adImage = (ImageView)findViewById(R.id.ivWelcome);
		skipButton = (Button)findViewById(R.id.btnClose);
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				startActivity(new Intent(context,MainActivity.class));
				finish();
				overridePendingTransition(0,
		                R.anim.base_slide_right_out);
			}
		});
		adImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				startActivity(new Intent(context,MainActivity.class));
				finish();
				overridePendingTransition(0,
		                R.anim.base_slide_right_out);
				// Any target screen is started after MainActivity, so it opens on top of it. Type
				// 0 opens a store preview URL and is skipped when empty; types 1, 2 and 3 need
				// targetValue to be a decimal integer string for Integer.valueOf; types 4 to 6
				// take no extras.
				switch (targetType) {
				case 0:
					if (TextUtils.isEmpty(targetValue)) {
						return;
					}
					startActivity(new Intent(context,StorePreviewActivity.class)
					.putExtra("urlStr", targetValue));
					break;
				case 1:
					startActivity(new Intent(context,GoodsActivity.class)
					.putExtra("pCateId", 0)
					.putExtra("cate_id", Integer.valueOf(targetValue)));
					break;
				case 2:
					startActivity(new Intent(context,FlashSaleGoodsActivity.class)
					.putExtra("activity_id", Integer.valueOf(targetValue)));
					break;
				case 3:
					Intent info = new Intent(context,GoodsInfoActivity.class);
					info.putExtra("goods_id", Integer.valueOf(targetValue));
					startActivity(info);
					break;
				case 4:
					startActivity(new Intent(context,DisplayPictureActivity.class));
					break;
				case 5:
					startActivity(new Intent(context,PintuanGoodsActivity.class));
					break;
					
				case 6:
					startActivity(new Intent(context,FlashSaleVarietiesActivity.class));
					break;

				default:
					break;
				}
			}
		});
	}
    
    /**
     * Used only when there are two or more ads. It binds adList to the gallery and adds one dot
     * per ad, and a tapped ad is routed by its own target type, as with the single image.
     */
    private void initAdGallery() {
		dotContainer = (LinearLayout) findViewById(R.id.vb);
		picGallery = (PicGallery) findViewById(R.id.pic_gallery);
		picGallery.setVerticalFadingEdgeEnabled(false);
		picGallery.setHorizontalFadingEdgeEnabled(false);
		adAdapter = new AdAdapter(context);
		picGallery.setAdapter(adAdapter);
		picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				startActivity(new Intent(context,MainActivity.class));
				finish();
				overridePendingTransition(0,
		                R.anim.base_slide_right_out);
				switch (adList.get(position).getTargetType()) {
				case 0:
					if (TextUtils.isEmpty(adList.get(position).getTarGet())) {
						return;
					}
					startActivity(new Intent(context,StorePreviewActivity.class)
					.putExtra("urlStr", adList.get(position).getTarGet()));
					break;
				case 1:
					startActivity(new Intent(context,GoodsActivity.class)
					.putExtra("pCateId", 0)
					.putExtra("cate_id", Integer.valueOf(adList.get(position).getTarGet())));
					break;
				case 2:
					startActivity(new Intent(context,FlashSaleGoodsActivity.class)
					.putExtra("activity_id", Integer.valueOf(adList.get(position).getTarGet())));
					break;
				case 3:
					AppUtils.logDebug(">>>"+adList.get(position).getTarGet());
					Intent info = new Intent(context,GoodsInfoActivity.class);
					info.putExtra("goods_id", Integer.valueOf(adList.get(position).getTarGet()));
					startActivity(info);
					break;
				case 4:
					startActivity(new Intent(context,DisplayPictureActivity.class));
					break;
				case 5:
					startActivity(new Intent(context,PintuanGoodsActivity.class));
					break;
				case 6:
					startActivity(new Intent(context,FlashSaleVarietiesActivity.class));
					break;
				default:
					break;
				}
			}
		});
		picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Clears the highlight on the previous dot and sets it on the newly selected one.
				// This relies on dotContainer holding a child for every position, one per ad as
				// added by addDots.
				dotContainer.getChildAt(currentIndex).findViewById(R.id.ad_item_v)
				.setBackgroundResource(R.drawable.dot_normal);
				dotContainer.getChildAt(position).findViewById(R.id.ad_item_v)
				.setBackgroundResource(R.drawable.dot_focused);
				currentIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		adAdapter.setData(adList);
		adAdapter.notifyDataSetChanged();
		dotContainer.setVisibility(View.VISIBLE);
		picGallery.setVisibility(View.VISIBLE);
		addDots(dotContainer, R.layout.item_ad_bottom, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal);
	}
    
	/**
	 * Adds adCount copies of item_view, leaving each dot's initial drawable to the layout and to
	 * onItemSelected.
	 */
	private void addDots(LinearLayout dotContainer, int item_view,
			int item_id, int cur_position, int position) {
		if (dotContainer == null) {
			return;
		}
		LayoutInflater dotInflater = LayoutInflater.from(this);
		for (int i = 0; i < adCount; i++) {
			View v = dotInflater.inflate(item_view, null);
			dotContainer.addView(v);
		}
	}
    
    /**
     * Only request code 2, from onUpdateConfirmed, is acted on. When granted, it records update as
     * -1, starts the download with the saved URL and, when updateMode is 0, continues to the token
     * or ads. When denied, it only shows a toast, so the startup flow goes no further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	AppUtils.logDebug(">>>权限服务");
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 成功开启服务
            	UserSession.putInt("update", -1);
                AppUtils.logDebug(">>>启动服务");
                Intent updateIntent = new Intent(
                        this,
                        DownloadUpdateService.class);
                updateIntent.putExtra("url", downloadUrl);
                startService(updateIntent);
                if (updateMode == 0) {
                    if (TextUtils.isEmpty(UserSession.getToken())) {
            			// 获取accessToken
            			fetchAccessToken();
            		} else {
            			// 加载广告
                        loadAdsOrLogin();
            		}
                }
            } else {
                // 开启服务失败！
                AppUtils.toast("更新失败，请在设置中打开读写权限！");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * All three branches start the download service the same way. Only mode 0 continues to the
     * token or ads here, so any other mode ends the startup flow in this method. When the
     * permission is missing, the work is deferred to onRequestPermissionsResult with request code
     * 2.
     */
    @Override
    public void onUpdateConfirmed(String url, int mode) {
        downloadUrl = url;
        updateMode = mode;
        //檢驗權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有写权限
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            } else {
            		AppUtils.logDebug(">>>启动服务");
                    // 启动服务
                    Intent updateIntent = new Intent(
                            getApplicationContext(),
                            DownloadUpdateService.class);
                    updateIntent.putExtra("url", url);
                    startService(updateIntent);
                    if (mode == 0) {
                        if (TextUtils.isEmpty(UserSession.getToken())) {
                			// 获取accessToken
                			fetchAccessToken();
                		} else {
                			// 加载广告
                            loadAdsOrLogin();
                		}
                    }
            }
        } else {
            // 启动服务
        	AppUtils.logDebug(">>>启动服务");
            Intent updateIntent = new Intent(
                    getApplicationContext(),
                    DownloadUpdateService.class);
            updateIntent.putExtra("url", url);
            startService(updateIntent);
            if (mode == 0) {
                if (TextUtils.isEmpty(UserSession.getToken())) {
        			// 获取accessToken
        			fetchAccessToken();
        		} else {
        			// 加载广告
                    loadAdsOrLogin();
        		}
            }
        }
    }
    
    /**
     * With no update pending, startup continues directly: fetch a token if none is stored,
     * otherwise load ads.
     */
    @Override
    public void onNoUpdate() {
        if (TextUtils.isEmpty(UserSession.getToken())) {
			// 获取accessToken
			fetchAccessToken();
		} else {
			// 加载广告
            loadAdsOrLogin();
		}
    }
    
    @Override
    public void onUpdateCanceled() {
        if (TextUtils.isEmpty(UserSession.getToken())) {
			// 获取accessToken
			fetchAccessToken();
		} else {
			// 加载广告
            loadAdsOrLogin();
		}
    }
    
	/**
	 * 延迟跳转到主界面
	 */
	private void jumpToMainDelayed() {
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	startActivity(new Intent(context,MainActivity.class));
                finish();
                overridePendingTransition(0,
		                R.anim.base_slide_right_out);
            }
        }, 2000);
	}
	
    private void loadAdsOrLogin() {
		fetchAdList();
	}
	
	/**
	 * A GET request on the app-wide Volley queue. A null parse, an unsuccessful result, an empty
	 * list or a network error each fall back to jumpToMainDelayed.
	 */
	private void fetchAdList() {
		String url = "https://api.mall.example/api/Index/AdList";
		StringRequest stringRequest = new StringRequest(
				url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppUtils.logDebug(">>>成功...."+response);
						ResultData result = ResponseParser.fromJson(response,
								ResultData.class);
						if (result == null) {
							jumpToMainDelayed();
							return;
						}
						if (result.isSuccess()) {
							// The generic data payload is re-encoded to a JSON string so that
							// parseAdvertisements can parse it into typed ads.
							Gson gson = new Gson();
							adList = ResponseParser.parseAdvertisements(gson
									.toJson(result.getData()));
							if (adList == null || adList.size() <= 0) {
								jumpToMainDelayed();
								return;
							}
							ImageLoader2.loadImage(context,
									adList.get(0).getAdContent(),
									adImage);
							// The first ad's target is what a tap on the single image opens.
							targetValue = adList.get(0).getTarGet();
							targetType = adList.get(0).getTargetType();
							skipButton.setVisibility(View.VISIBLE);
							adCount = adList.size();
							// Three seconds per ad, so three ads give 9. A single ad gets 4
							// instead and is shown as the plain image rather than the gallery.
							countdown = adCount*3;
							if (adCount == 1) {
								countdown = 4;
								adImage.setVisibility(View.VISIBLE);
							} else {
								initAdGallery();
							}
							skipButton.setText(countdown+"跳过");
							// The first tick runs after one second, and later ticks follow every
							// second.
							countdownTimer.schedule(countdownTask, 1000, 1000);
						} else {
							jumpToMainDelayed();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						jumpToMainDelayed();
					}
				});
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}
	
	/**
	 * 获取AccessToken
	 */
	private void fetchAccessToken() {
		String accessUrl = "https://api.mall.example/token";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, accessUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppUtils.logDebug(">>>成功....");
						LoginInfo info = ResponseParser
								.parseTokenInfo(response);
						// 获取访问token失败
						if (info == null) {
							AppUtils.toastRes(R.string.start_fail);
							finish();
							return;
						}
						// The success flag is compared as the string "true", not as a boolean.
						if ("true".equals(info.getSuccess())) {
							UserSession.setAccessToken(info
									.getAccess_token());
							UserSession.setRefreshToken(info
									.getRefresh_token());
							UserSession.putInt("isNew",
									1);
							loadAdsOrLogin();
						} else {
							if (!TextUtils.isEmpty(info.getMessage())) {
								AppUtils.toast(info.getMessage());
							} else {
								AppUtils.toastRes(R.string.start_fail);
							}
							finish();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The activity is finished first, and the checks that follow only decide
						// which message to show.
						adImage.setVisibility(View.GONE);
						finish();
						if (error == null) {
							AppUtils.toastRes(R.string.start_fail);
							return;
						}
						if (error.networkResponse == null) {
							AppUtils.toastRes(R.string.start_fail);
							return;
						}
						if (error.networkResponse.data == null) {
							AppUtils.toastRes(R.string.start_fail);
							return;
						}
						byte[] htmlBodyBytes = error.networkResponse.data;
						AppUtils.logDebug("strMsg>>>" + error);
						
						// The error body is decoded with the platform default charset before being
						// shown or parsed.
						if (TextUtils.isEmpty(new String(htmlBodyBytes))) {
							AppUtils.toastRes(R.string.start_fail);
						} else {
							AppUtils.logDebug("strMsg>>>" + new String(htmlBodyBytes));
							ResponseParser.handleLoginError(new String(
									htmlBodyBytes));
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("grant_type", "client_credentials");
				params.put("client_id", "YOUR_CLIENT_ID");
				params.put("client_secret", "YOUR_CLIENT_SECRET");
				return params;
			}
		};
		// Volley delivers both listeners on the main thread, which is why they can update views
		// directly.
		MyApplication.getAppInstance().addToRequestQueue(stringRequest);
	}

}
