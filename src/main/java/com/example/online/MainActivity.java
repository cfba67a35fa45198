/*
 * MainActivity hosts five bottom tabs (home, category, message, cart, shop) and swaps their
 * fragments in R.id.content with hide/show transactions. A tab click goes through onClick, which
 * applies a login check, then switchTab, then showFragment, with fragmentMap mapping each tab
 * index to its fragment. initViews registers the broadcast receiver, sets the layout and sends the
 * push alias through aliasHandler. initData then binds the buttons and builds the fragments, so it
 * needs the layout that initViews sets. The broadcasts and loadMessageCount share the unread total
 * through the UserSession keys totalCount and serviceNum, and both update the serviceBadge view.
 */
package com.example.online;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.udesk.UdeskSDKManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.ralmerex.fragment.CategoryFragment;
import com.ralmerex.fragment.FragmentFactory;
import com.ralmerex.fragment.HomeFragment;
import com.ralmerex.fragment.ShopFragment;
import com.ralmerex.jpush.JPushUtils;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.CommonHelper;
import com.ralmerex.util.LocationHelper;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UpdateChecker;
import com.ralmerex.util.UserSession;
import com.ralmerex.fragment.MessageFragment;
import com.ralmerex.fragment.ShopCartFragment;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.CustomerService;
import com.ralmerex.model.MsgCount;
import com.ralmerex.model.ResultData;
import com.ralmerex.service.DownloadUpdateService;
import com.ralmerex.set.SetActivity;
import com.google.gson.Gson;
import com.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements
		OnClickListener ,UpdateChecker.UpdateListener{

	/**
	 * Message code that aliasHandler acts on; the message's obj carries the alias string to
	 * register.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	 /**
	  * Bundle key that restoreFragments reads to get the class name of the fragment that was
	  * visible.
	  */
	 private static final String STATE_FRAGMENT_SHOW="STATE_FRAGMENT_SHOW";
	 /**
	  * Push-message action the receiver listens for; its payload is read through EXTRA_MESSAGE and
	  * EXTRA_EXTRAS.
	  */
	 public static final String ACTION_MESSAGE_RECEIVED = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	    public static final String EXTRA_TITLE = "title";
	    public static final String EXTRA_MESSAGE = "message";
	    public static final String EXTRA_EXTRAS = "extras";
	/**
	 * Static, so one flag is shared by every instance. It is true only during the 2000 ms window
	 * after the first back press.
	 */
	private static Boolean exitPending=false;
	/**
	 * The last tab button clicked, kept so onActivityResult can switch to it once login succeeds.
	 */
	private View clickedView;
	private Button btnHome, btnCommodity, btnMessage, btnStore,btnExtra;
	private Button btnCart;
	private TextView serviceBadge;
	private FragmentManager fragmentManager;
	/**
	 * Order must match the indexes set in onClick: 0 home, 1 commodity, 2 message, 3 cart, 4
	 * store. bindViews fills it in that order.
	 */
	private List<Button> tabButtons = new ArrayList<>();
	private OnPageSelectedListener pageSelectedListener;
	private ViewPager viewPager;
	private String[] tabNames;
	private CommonHelper commonHelper;
	private FragmentFactory fragmentProvider;
	/**
	 * Set by onClick before the login check. If login is abandoned, it holds the requested tab
	 * while lastTabIndex still holds the tab on screen.
	 */
	private int tabIndex;// 将要切换的视图
	private int spareIndex;
	/**
	 * Starts at 0, the home tab shown by initFragments. onClick ignores a click whose index equals
	 * it.
	 */
	private int lastTabIndex; // 上一项
	private int msgCount;
	private MessageReceiver messageReceiver;
	/**
	 * Rebuilt before each alias message is sent; aliasHandler reads it when the message is
	 * handled, not when it is posted.
	 */
	private Set<String> aliasTags;
	/**
	 * Kept because the permission result arrives later, in onRequestPermissionsResult, which
	 * starts the download with it.
	 */
	private String downloadUrl;
	private HomeFragment homeFragment;
	private CategoryFragment commodityFragment;
	private MessageFragment messageFragment;
	private ShopCartFragment shopCartFragment;
	private ShopFragment storeFragment;
	/**
	 * Set in each onStart from the application object. onStop unregisters the listener and stops
	 * it, and onStart registers the listener again.
	 */
	private LocationHelper locationService;
	// 当前选中的底部按钮
	private View selectedTab;
	
	/**
	 * Code 0 only logs success. Code 6002 (timeout) schedules the same alias again after 60000 ms,
	 * so repeated timeouts retry once a minute. Any other code is only logged.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int errorCode, String alias, Set<String> tags) {
			switch (errorCode) {
				case 0:
					AppUtils.logDebug("Set tag and alias success");

					break;
				case 6002:
					AppUtils.logDebug("Failed to set alias and tags due to timeout. Try again after 60s.");
					aliasHandler.sendMessageDelayed(
							aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;
				default:
					AppUtils.logDebug("Failed with errorCode = " + errorCode);
			}

		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Alias
	 * calls therefore run there, including the delayed retries from aliasCallback.
	 */
	private final Handler aliasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					AppUtils.logDebug("Set alias in handler.");
					// aliasTags is read here, at handling time, so a retry sends whatever tags
					// were built most recently.
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, aliasTags, aliasCallback);
					break;
				default:
					AppUtils.logDebug("Unhandled msg - " + msg.what);
			}
		}
	};
	
	/**
	 * Starts as a blank Fragment so that the first showFragment call has a non-null fragment to
	 * hide.
	 */
	private Fragment currentFragment=new Fragment();
	
	/**
	 * Filled by initFragments with keys 0 to 4; switchTab looks up the fragment for tabIndex here.
	 */
	private Map<Integer,Fragment> fragmentMap=new HashMap<>();
	
	@Override
	protected void initData() {
		// The initial header matches tab 0, as switchTab sets it: title bar shown, search bar
		// hidden.
		searchLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		saveButton.setText("设置");
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,SetActivity.class));
			}
		});
		sysButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//扫描二维码
				Intent openCameraIntent = new Intent(MainActivity.this,MipcaActivityCapture.class);
				openCameraIntent.putExtra("flag","goodsInfo");
			   	startActivity(openCameraIntent);
			}
		});
		searchBarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			  startActivity(new Intent(MainActivity.this,SearchActivity.class));
			}
		});
		// 绑定底部栏按钮
		bindViews();
		// tabIndex still holds its default 0 here, so the home button starts selected.
		selectedTab = tabButtons.get(tabIndex); // 当前选中项
		selectedTab.setSelected(true);// 选中当前项
		// 读取各tab的标题
		tabNames = AppUtils.getStringArray(R.array.tab_names);
		// 设置当前tab的标题
		titleView.setText(tabNames[tabIndex]);

		// Must be set before removeRestoredFragments and initFragments, because both open
		// transactions on it.
		fragmentManager = getSupportFragmentManager();
		// 初始化各个视图
		if (savedState != null) {
			removeRestoredFragments();
		}
		initFragments();
	}

	@Override
	protected void initViews() {
		AppUtils.logDebug("savedInstanceState>>>"+savedState);
		// Initializes JPush and registers the receiver before the alias message below is posted.
		registerReceivers();
		setContentView(R.layout.fragment_main);
		if (savedState != null){//从保存的状态恢复时检查更新
			UpdateChecker updateChecker=new UpdateChecker(context);
			updateChecker.checkUpdate();
		}

		// Logged in: load customer-service info, register the user id as the push alias and tag,
		// and pass the user to Udesk. The receiver repeats this on the SDK-setup broadcast.
		if(!TextUtils.isEmpty(UserSession.getUserId())){
			//设置云客服编号
			loadCustomerService();
			//用户已经登录，添加别名
			aliasTags = new LinkedHashSet<String>();
			aliasTags.add(UserSession.getUserId());

			//调用JPush API设置Alias
			aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, UserSession.getUserId()));

			String sdk_token = UserSession.getUserId();
			Map<String, String> infoMap = new HashMap<String, String>();
			infoMap.put("sdk_token", sdk_token);
			// The nickname joins lev_name and the user name with an underscore; for example, "VIP"
			// and "tom" give "VIP_tom".
			infoMap.put("nick_name",UserSession.getString("lev_name")+"_"+UserSession.getUserName());
			UdeskSDKManager.getInstance().setUserInfo(getApplicationContext(), sdk_token, infoMap);

			UdeskSDKManager.getInstance().setRegisterId(context,UserSession.getUserId());
		}else{
			//用户没有登录，添加别名
			aliasTags = new LinkedHashSet<String>();
			// With no user id, "000" is registered as both the alias and the only tag.
			aliasTags.add("000");
			//调用JPush API设置Alias
			aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, "000"));

		}

		// One-shot URL: it is opened once in WebGoodsActivity and then removed, so the next start
		// does not open it again.
		if(!TextUtils.isEmpty(UserSession.getString("xinrenlibaoUrl"))){
			Intent intent=new Intent(context, WebGoodsActivity.class);
			intent.putExtra("urlStr",UserSession.getString("xinrenlibaoUrl"));
			startActivity(intent);
			UserSession.remove("xinrenlibaoUrl");
		}
	}

	@Override
	public void onClick(View v) {

		// Remembered so that a successful login can call switchTab with this button.
		clickedView=v;
		// An id not in the list leaves tabIndex unchanged, so the check below usually ends the
		// call.
		switch (v.getId()) {
			case R.id.btnHome:
				tabIndex = 0;
				break;
			case R.id.btnCommodity:
				tabIndex = 1;
				break;
			case R.id.btnXiaoxi:
				tabIndex = 2;
				break;
			case R.id.btnCart:
				tabIndex = 3;
				break;
			case R.id.btnStore:
				tabIndex = 4;
				break;
			default:
				break;
		}

		if (lastTabIndex == tabIndex) {
			return;
		}

		// 如果是选择了【消息】或【购物车】，并且当前用户还没有登录，就跳转至【登录】页面
		if ((tabIndex == 2 || tabIndex == 3)
				&& TextUtils.isEmpty(UserSession.getUserId())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, loginRequestCode);
			return;
		}

		switchTab(v);
	}

	/**
	 * 切换tab至指定选项
	 * @param v 被点击的底部按钮
     */
	private void switchTab(View v) {
		// Expects tabIndex to already hold the target index. It is called from onClick and again
		// after login.
		selectedTab.setSelected(false);//反选
		selectedTab = v;//设置成新项
		selectedTab.setSelected(true);//选中新项
		titleView.setText(tabNames[tabIndex]);//设置title

		// Tab 0 shows the title bar; every other tab shows the search bar instead.
		if(tabIndex==0){
			searchLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
		}else{
			searchLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
		}

		// The settings button is visible only on the store tab, index 4.
		if(tabIndex==4){
			saveButton.setVisibility(View.VISIBLE);
		}else{
			saveButton.setVisibility(View.GONE);
		}

		showFragment(fragmentMap.get(tabIndex));
		// Updated only after the fragment is shown, so the early return in onClick compares
		// against the tab actually on screen.
		lastTabIndex = tabIndex;
	}

	/**
	 * 绑定视图对象
	 */
	private void bindViews() {
		// Each call appends to tabButtons, so it must run once per activity for the indexes to
		// stay 0 to 4.
		serviceBadge=(TextView)findViewById(R.id.tvService);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnCommodity = (Button) findViewById(R.id.btnCommodity);
		btnStore = (Button) findViewById(R.id.btnStore);
		btnCart = (Button) findViewById(R.id.btnCart);
		btnMessage = (Button) findViewById(R.id.btnXiaoxi);
		btnHome.setOnClickListener(this);
		btnCommodity.setOnClickListener(this);
		btnStore.setOnClickListener(this);
		btnCart.setOnClickListener(this);
		btnMessage.setOnClickListener(this);

		tabButtons.add(btnHome);
		tabButtons.add(btnCommodity);
		tabButtons.add(btnMessage);
		tabButtons.add(btnCart);
		tabButtons.add(btnStore);

		//请求刷新消息数量
		if(!TextUtils.isEmpty(UserSession.getUserId())) {
			loadMessageCount();
		}
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.logDebug(">>>>>执行了关闭");
		// Clears the "update" session key and unregisters the receiver added in registerReceivers
		// before releasing Glide's memory cache.
		UserSession.remove("update");
		unregisterReceiver(messageReceiver);
		Glide.get(this).clearMemory();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Back goes to the two-press exit logic; the method returns false for every key.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 handleBackPress();
		 }
		return false;
	}

	
	
	/**
	 * The first press sets exitPending, shows a toast and starts a timer that clears the flag
	 * after 2000 ms. A second press within that window calls AppManager to exit.
	 */
	private void handleBackPress(){
		if(!exitPending){
			exitPending=true;
			AppUtils.toast("再按一次退出程序");
			final Timer timer=new Timer();
			 TimerTask task = new TimerTask(){
				 public void run() {
					 exitPending=false;
					 // Cancelling inside run ends the timer's thread once the flag is cleared.
					 timer.cancel();
				 }
			 };
			timer.schedule(task, 2000);
		}else{
			AppManager.getInstance().exitApp();
		}
	}
	
	 /**
     * 初始化JPush
     */
    private void initJPush(){
        // Runs on every registerReceivers call, before the receiver is registered.
        JPushInterface.init(getApplicationContext());
    }
    public void registerReceivers(){
        initJPush();
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects the order among receivers of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ACTION_MESSAGE_RECEIVED);
        filter.addAction("czy.ACTION_MSG_COUNT");//消息数量通知
		// The receiver handles this action by redoing the login-dependent setup after a login or
		// logout.
		filter.addAction("czy.ACTION_SET_JIGUANG_SDK");//默认登录没有登录，登录了成功后的通知，设置Alise,标签
        registerReceiver(messageReceiver, filter);
    }

	/**
	 * 加载客服信息
	 */
	private void loadCustomerService(){
		// prekfId, kfId and phone are saved only when non-empty, so an empty field in the reply
		// keeps the value already in UserSession. The overridden getHeaders() adds an Authorization header
		// built from the session token at send time.
		StringRequest serviceRequest=new StringRequest(
				"https://api.shop.example/api/CustomerService/GetList", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Dismissed on every response, including empty ones, before any checks.
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(s)) {
					AppUtils.toast("数据异常");
					return;
				}
				AppUtils.logDebug("客服返回结果："+s);
				try {
					// A parse failure, or a null result causing an exception on the next line, is
					// caught and logged, and the stored values stay unchanged.
					CustomerService customerService=ResponseParser.fromJson(s, CustomerService.class);
					AppUtils.logDebug(">>>>"+customerService.getPrekfId());
					if(!TextUtils.isEmpty(customerService.getPrekfId())) {
						UserSession.putString("prekfId", customerService.getPrekfId());
					}
					if(!TextUtils.isEmpty(customerService.getKfId())) {
						UserSession.putString("kfId", customerService.getKfId());
					}
					if(!TextUtils.isEmpty(customerService.getPhone())){
						UserSession.putString("phone", customerService.getPhone());
					}
				} catch (Exception e) {
					AppUtils.logDebug("客服解析失败："+e);
				}

			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On error, nothing in UserSession changes.
						if (volleyError != null && volleyError.networkResponse != null) {
							int statusCode = volleyError.networkResponse.statusCode;
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		// Added to the application's shared Volley queue; Volley delivers both listeners on the
		// main thread.
		MyApplication.getInstance().addToRequestQueue(serviceRequest);
	}


	@Override
	public void onUpdateConfirmed(String url, int type) {
		// Saved before any permission request, so the later grant callback can use it.
		downloadUrl = url;
		//校验写存储权限，未授权时申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is the one onRequestPermissionsResult checks for.
			requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}else{
			AppUtils.logDebug(">>>启动服务");
			Intent intent = new Intent(this, DownloadUpdateService.class);
			intent.putExtra("url",url);
			startService(intent);
		}
	}

	@Override
	public void onNoUpdate() {
	}
	@Override
	public void onUpdateCanceled() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==1) {
			// An empty grantResults array, which happens when the request is interrupted, is
			// treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppUtils.logDebug(">>>启动服务");
				Intent intent = new Intent(this, DownloadUpdateService.class);
				intent.putExtra("url",downloadUrl);
				startService(intent);
			}else{
				AppUtils.toast("更新失败，请在设置中打开读写权限！");
			}
		}else{
			// Other request codes go to the superclass unchanged.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * A fragment not yet added is added with its class name as tag, the tag that
	 * removeRestoredFragments and restoreFragments look up. Later calls only show it. The previous
	 * fragment is hidden in either case.
	 */
	private void showFragment(Fragment fragment){
		FragmentTransaction transaction =fragmentManager.beginTransaction();
		if(!fragment.isAdded()){
			transaction.hide(currentFragment).add(R.id.content, fragment,fragment.getClass().getName());
		}else{
			transaction.hide(currentFragment).show(fragment);
		}
		// Set before commit, so the next call hides this fragment even if the commit has not run
		// yet.
		currentFragment = fragment;
		// commit() is asynchronous; the transaction runs on a later pass of the main looper.
		transaction.commit();
	}

	/**
	 * Creates new instances on every call. The message fragment also serves as
	 * pageSelectedListener, and home is shown first to match tabIndex 0.
	 */
	private void initFragments() {
		homeFragment = new HomeFragment();// 首页
		commodityFragment = new CategoryFragment();// 商品类别
		messageFragment = new MessageFragment();// 消息
		pageSelectedListener = messageFragment;
		shopCartFragment = new ShopCartFragment();// 购物车
		storeFragment = new ShopFragment();// 商家
		fragmentMap.put(0,homeFragment);
		fragmentMap.put(1,commodityFragment);
		fragmentMap.put(2, messageFragment);
		fragmentMap.put(3, shopCartFragment);
		fragmentMap.put(4, storeFragment);
		showFragment(homeFragment);
	}

	/**
	 * Looks up each tab by the class-name tag used in showFragment; tags not found are skipped.
	 */
	private void removeRestoredFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Class<?>[] types = {HomeFragment.class, CategoryFragment.class, MessageFragment.class, ShopCartFragment.class, ShopFragment.class};
		for (Class<?> type : types) {
			Fragment restored = fragmentManager.findFragmentByTag(type.getName());
			if (restored != null) {
				transaction.remove(restored);
			}
		}
		transaction.commit();
	}
	

	/**
	 * STATE_FRAGMENT_SHOW holds the class name of the visible fragment. The matching fragment is
	 * shown and the other four are hidden. An empty name falls back to home. A missing
	 * manager or an unknown name restarts through WelcomeActivity and exits the app.
	 */
	private void restoreFragments() {
		String fragmentName=savedState.getString(STATE_FRAGMENT_SHOW);
		if(fragmentManager==null){
			startActivity(new Intent(this,WelcomeActivity.class));
			AppManager.getInstance().exitApp();
			return;
		}
		// The lookups use the same class-name tags that showFragment uses when adding.
		homeFragment=(HomeFragment) fragmentManager.findFragmentByTag(HomeFragment.class.getName());
		commodityFragment=( CategoryFragment) fragmentManager.findFragmentByTag(CategoryFragment.class.getName());
		messageFragment=( MessageFragment) fragmentManager.findFragmentByTag(MessageFragment.class.getName());
		shopCartFragment=(ShopCartFragment) fragmentManager.findFragmentByTag(ShopCartFragment.class.getName());
		storeFragment=( ShopFragment) fragmentManager.findFragmentByTag(ShopFragment.class.getName());
		if(TextUtils.isEmpty(fragmentName)){//如果名字为空，默认显示首页
			fragmentManager.beginTransaction()
				.show(homeFragment).hide(commodityFragment).hide(messageFragment).hide(shopCartFragment).hide(storeFragment).commit();
				currentFragment=homeFragment;
		}else if(fragmentName.equals(homeFragment.getClass().getName())){
			fragmentManager.beginTransaction()
			.show(homeFragment).hide(commodityFragment).hide(messageFragment).hide(shopCartFragment).hide(storeFragment).commit();
			currentFragment=homeFragment;
		}else if(fragmentName.equals(commodityFragment.getClass().getName())){
			fragmentManager.beginTransaction()
			.show(commodityFragment).hide(homeFragment).hide(messageFragment).hide(shopCartFragment).hide(storeFragment).commit();
			currentFragment=commodityFragment;
		}else if(fragmentName.equals(messageFragment.getClass().getName())){
			fragmentManager.beginTransaction()
			.show(messageFragment).hide(homeFragment).hide(commodityFragment).hide(shopCartFragment).hide(storeFragment).commit();
			currentFragment=messageFragment;
		}else if(fragmentName.equals(shopCartFragment.getClass().getName())){
			fragmentManager.beginTransaction()
			.show(shopCartFragment).hide(homeFragment).hide(commodityFragment).hide(messageFragment).hide(storeFragment).commit();
			currentFragment=shopCartFragment;
		}else if(fragmentName.equals(storeFragment.getClass().getName())){
			fragmentManager.beginTransaction()
			.show(storeFragment).hide(homeFragment).hide(commodityFragment).hide(messageFragment).hide(shopCartFragment).commit();
			currentFragment=storeFragment;
		}else{
			startActivity(new Intent(this,WelcomeActivity.class));
			AppManager.getInstance().exitApp();
		}
	}


	/**
	 * These default place values stay in use until a fix with a non-null province replaces them.
	 */
	private String province = "福建";

    private String city = "福州";

    private String district = "闽侯县";

	//百度地图定位监听
    private com.baidu.location.BDLocationListener locationListener = new com.baidu.location.BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

			// Location stops after the first result that is not a server error, so each onStart
			// yields at most one fix. The three place fields are replaced only when location.getProvince()
			// is non-null.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				locationService.stop();

			if (location.getProvince() != null) {
				province = location.getProvince();
				city = location.getCity();
				district = location.getDistrict();
			}

				// Only the exact string "福州市" is stored as city; an empty or any other city
				// removes the key. For example, a fix with a null province keeps the default "福州",
				// which fails the check, so "city" is removed.
				if(TextUtils.isEmpty(city)){
					UserSession.remove("city");
				}else{
					if("福州市".equals(city)){
						UserSession.putString("city", city);
					}else{
						UserSession.remove("city");
					}

				}

				AppUtils.logDebug("定位>>>>" +
						location.getProvince() + location.getCity() + location.getDistrict());

			}

        }

    };

	/**
     * 接收消息的广播接收器
     *
     */
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Each of the three actions is checked separately. A receiver registered without a handler
         * runs on the main thread, so runOnUiThread below runs at once.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
			AppUtils.logDebug(">>>>收到通知广播");
			if("czy.ACTION_MSG_COUNT".equals(intent.getAction())){
				// Reads the total that loadMessageCount stored. Unlike that method, it shows
				// counts above 99 as plain numbers.
				msgCount= UserSession.getInt("totalCount",0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(msgCount>0){
							serviceBadge.setText(msgCount+"");
							serviceBadge.setVisibility(View.VISIBLE);
						}else{
							serviceBadge.setVisibility(View.GONE);
						}
					}
				});
			}
            if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String messge = intent.getStringExtra(EXTRA_MESSAGE);
                String extras = intent.getStringExtra(EXTRA_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!JPushUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }

			// Repeats the logged-in setup from initViews and also refreshes the message count. The
			// logged-out branch also hides the badge.
			if("czy.ACTION_SET_JIGUANG_SDK".equals(intent.getAction())){
				//默认登录没有登录，登录了成功后的通知，设置Alise,标签
				if(!TextUtils.isEmpty(UserSession.getUserId())){
					//设置云客服编号
					loadCustomerService();

					//设置消息数量
					loadMessageCount();

					//用户已经登录，添加别名
					aliasTags = new LinkedHashSet<String>();
					aliasTags.add(UserSession.getUserId());

					//调用JPush API设置Alias
					aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, UserSession.getUserId()));

					String sdk_token = UserSession.getUserId();
					Map<String, String> infoMap = new HashMap<String, String>();
					infoMap.put("sdk_token", sdk_token);
					infoMap.put("nick_name",UserSession.getString("lev_name")+"_"+UserSession.getUserName());
					UdeskSDKManager.getInstance().setUserInfo(getApplicationContext(), sdk_token, infoMap);

					UdeskSDKManager.getInstance().setRegisterId(context,UserSession.getUserId());
				}else{
					//用户没有登录，添加别名
					aliasTags = new LinkedHashSet<String>();
					aliasTags.add("000");
					//调用JPush API设置Alias
					aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, "000"));
					serviceBadge.setVisibility(View.GONE);
				}
			}
        }
    }
    
    /**
	 * 为各个Tab提供Fragment的适配器
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count follows tabButtons, which holds five entries after bindViews.
			return tabButtons.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentProvider.getFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}
	
	/**
	 * Implemented by MessageFragment, as the assignment in initFragments requires.
	 */
	public interface OnPageSelectedListener {
		public void onPageSelected(int position);
	}

	@Override
	public void onStop() {
		if (locationService != null) {
			locationService.unregisterListener(locationListener); // 注销掉监听
			locationService.stop(); // 停止定位服务
		}

		super.onStop();
	}
	@Override
    public void onStart() {
        super.onStart();
        
        // 获取定位服务实例
        locationService = ((MyApplication) getApplication()).czyManager;
        locationService.registerListener(locationListener); //注册监听函数
        
        //根据启动来源选择定位参数
        int tempcoor=getIntent().getIntExtra("from", 0);
        if (tempcoor == 0) {
        	locationService.applyOption(locationService.getDefaultOption());
        }  else if(tempcoor == 1){
        	locationService.applyOption(locationService.getOption());
        }
        locationService.start(); // 开始定位
        AppUtils.logDebug(">>>>开始定位");
    }

	private void loadMessageCount(){
		StringRequest request=new StringRequest(
				"https://api.shop.example/api/Message/GetCount",
				new Response.Listener<String>(){
					@Override
					public void onResponse(String s) {

						if (TextUtils.isEmpty(s)) {
							AppUtils.toast("数据异常");
							return;
						}
						AppUtils.logDebug("response>>>"+s);
						ResultData resultData=ResponseParser.fromJson(s,ResultData.class);
						// If the reply is not a success, the stored totalCount from earlier, less
						// the chat count added to it before, is used as the base below.
						if(resultData==null)return;
						// Removes the chat count added last time. For example, totalCount 8 and
						// serviceNum 3 give a base of 5.
						int baseCount=UserSession.getInt("totalCount",0)-UserSession.getInt("serviceNum",0);
						if (resultData.isSuccess()) {
							Gson gson=new Gson();
							String strGson=gson.toJson(resultData.getData());
							MsgCount msgCount=ResponseParser.fromJson(strGson,MsgCount.class);
							if(msgCount!=null){
								UserSession.putInt("notifyCount",msgCount.getNotifyCount());
								UserSession.putInt("orderCount",msgCount.getOrderCount());
								UserSession.putInt("goodsCount",msgCount.getGoodsCount());
								UserSession.putInt("totalCount",msgCount.getTotalCount());
								baseCount=msgCount.getTotalCount();
							}
						} else {
							AppUtils.toast(resultData.getMessage());
						}

						// The new total is the Udesk unread count plus the base. For example, a
						// server total of 5 and 2 unread chats store 7 as totalCount and 2 as
						// serviceNum.
						msgCount=UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount()+ baseCount;
						UserSession.putInt("serviceNum",UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount());
						UserSession.putInt("totalCount",msgCount);
						AppUtils.logDebug("msgCount>>>"+msgCount);
						// Sent after both counts are stored, so receivers read the updated values.
						sendBroadcast(new Intent("czy.ACTION_TONGZHI"));
						if(msgCount>0){
							// Totals above 99 show an ellipsis; 1 to 99 show the number.
							if(msgCount>99){
								serviceBadge.setText("…");
							}else{
								serviceBadge.setText(msgCount+"");
							}
							serviceBadge.setVisibility(View.VISIBLE);
						}else{
							serviceBadge.setVisibility(View.GONE);
						}

					}
				},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	@Override
	public void onResume() {
		// JPush统计
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		// JPush统计
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen reports success with result code 1, not RESULT_OK. tabIndex still holds
		// the requested tab, so switchTab can finish the change.
		if(loginRequestCode==requestCode&&1==resultCode){
			switchTab(clickedView);
		}
	}

	private final int initialTab=1;
	/**
	 * Used in startActivityForResult for login and checked again in onActivityResult.
	 */
	private final int loginRequestCode=2;
}
