/*
 * Static helpers that reach the application singleton for its context, main-thread handler and
 * resources, so callers can post work, inflate layouts, read strings and show toasts without
 * holding a Context. The thread-sensitive helpers (runOnUiThread, toast) first test isMainThread,
 * then either run the work inline or post it to the main handler. The other helpers are standalone
 * queries: network state, the first non-loopback IPv4 address, price formatting, a foreground-task
 * check and an installed-package check. The last routine opens the customer-service chat by group
 * id, clears the stored push notification and unread counts in UserSession, then broadcasts two
 * intents so the screens refresh their message badges.
 */
package com.ralmerex.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.UdeskSDKManager;

import com.example.online.MyApplication;
import com.umeng.socialize.utils.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class AppUtils
{
	private static final String TAG = "cai";

	// app context.
	public static Context getContext()
	{
		return MyApplication.getInstance();
	}

	// main thread.
	public static Thread getMainThread()
	{
		return MyApplication.getMainThread();
	}
	
	// main thread id.
	public static long getMainThreadId()
	{
		return MyApplication.getMainThreadId();
	}

	public static Looper getMainLooper()
	{
		return MyApplication.getMainThreadLooper();
	}

	public static Handler getMainHandler()
	{
		return MyApplication.getMainHandler();
	}

	/**
	 * Returns the Handler's result, which is false when the runnable could not be queued, for
	 * example while the main looper is quitting; delay is in milliseconds.
	 */
	public static boolean postDelayed( Runnable runnable, long delay )
	{
		return getMainHandler().postDelayed( runnable, delay );
	}

	public static boolean post( Runnable runnable )
	{
		return getMainHandler().post( runnable );
	}

	/**
	 * Removes only pending posts of this same Runnable instance from the main handler; a run
	 * already in progress is not stopped.
	 */
	public static void removeCallbacks( Runnable runnable )
	{
		getMainHandler().removeCallbacks( runnable );
	}

	public static View inflateLayout( int layoutId )
	{
		// A null parent means the root's layout_* attributes are not applied until the view is
		// added somewhere, and the application context gives no activity theme.
		return LayoutInflater.from( getContext() ).inflate( layoutId, null );
	}
	
	public static View inflateLayout(Context context, int layoutId) {
		return LayoutInflater.from( context ).inflate( layoutId, null );
	}

	public static Resources getResources()
	{
		return getContext().getResources();
	}

	public static String getString( int stringId )
	{
		return getResources().getString( stringId );
	}

	public static String[] getStringArray( int arrayId )
	{
		return getResources().getStringArray( arrayId );
	}

	/**
	 * 当前是否是主线程
	 */
	public static boolean isMainThread()
	{
		return android.os.Process.myTid() == getMainThreadId();
	}

	/**
	 * 保证在 UI 线程中运行
	 */
	public static void runOnUiThread( Runnable runnable )
	{
		// On the main thread the runnable has finished when this returns; from any other thread it
		// is only queued and this returns at once.
		if( isMainThread() )
		{
			runnable.run();
		}
		else
		{
			post( runnable );
		}
	}

	public static void toastRes( int resId )
	{
		toast( getString( resId ) );
	}

	/**
	 * Uses the same main-thread test as runOnUiThread, because Toast.makeText needs a Looper on
	 * the calling thread; calls from other threads are posted and shown later.
	 */
	public static void toast( final String content )
	{
		if( isMainThread() )
		{
			showToast( content );
		}
		else
		{
			post( new Runnable()
			{
				@Override
				public void run()
				{
					showToast( content );
				}
			} );
		}
	}

	private static void showToast( String content )
	{
		// The length is fixed at LENGTH_LONG, and the application context is used so that no
		// activity is held.
		Toast toast = Toast.makeText( getContext(), content, Toast.LENGTH_LONG );
		toast.show();
	}

	public static void logDebug( String content )
	{
		Log.d( TAG, content );
	}
	
	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // A network counts as available while it is still connecting, so true does not yet
        // guarantee a working connection.
        if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
	}
	
	/** 
     * 获取手机本地IP地址 
     * 
     * @return 返回本地IP地址 
     */  
    public static String getLocalIp() {  
    	
        try {  
            // Walks the interfaces and their addresses in enumeration order and returns the first
            // non-loopback address whose text form is IPv4, skipping IPv6. It returns an empty
            // string when nothing matches or when a SocketException is thrown.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
            
            while (en.hasMoreElements()) {  
            	
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                
                while (inet.hasMoreElements()) {  
                	
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {  
                        return ip.getHostAddress();
                    }  
                }  
            }  
        } catch (SocketException e) {
        	logDebug("获取本地ip地址失败");
            e.printStackTrace();  
        }
        return "";
    }
    
    /**
     * 格式化金钱
     */
    public static String formatPrice(double price) {
    	
    	// Negative values skip formatting and use Java's double-to-string form, e.g. -3.5 gives
    	// "-3.5" with no fixed decimals.
    	if(price < 0) {
    		return "" + price;
    	}
    	else if(price == 0){
    		
    		return "0.00";
    	}
    	
    	DecimalFormat df = new DecimalFormat();
    	// The pattern has no grouping separator and always two decimals, rounded half-even by
    	// default: 1234.5 gives "1234.50", while 0.5 gives ".50" because ### emits no leading
    	// zero.
    	String s = "###.00";
    	df.applyPattern(s);
    	
    	// Puts back the missing leading digit below one: 0.5 becomes "0" + ".50" = "0.50".
    	if(price < 1) {
    		
    		return "0" + df.format(price);
    	}
    	
    	return df.format(price);
    }
    
    /**
     * 格式化整数金钱
     */
    public static String formatInteger(double price) {
    	
    	if(price < 0) {
    		return "" + price;
    	}
    	else if(price == 0){
    		return "0";
    	}
    	
    	DecimalFormat df = new DecimalFormat();
    	// No decimals, rounded half-even: 2.5 gives "2", 3.5 gives "4" and 0.4 gives "0". Both
    	// remaining branches return the same text.
    	String s = "###";
    	df.applyPattern(s);
    	if(price < 1) {
    		
    		return df.format(price);
    	}
    	
    	return df.format(price);
    }
    
    /**
     * 判断app是否在后台运行
     */
    public static boolean isAppInBackground(Context context) {
    	
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is examined; the app counts as in the background when that task's top
        // activity belongs to another package, and an empty list yields false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
        	
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
            	
                return true;
            }
            
            return false;
        }
        
        return false;
    }
    
    /**
	 * 判断手机是否安装了微信
	 */
	public static boolean isWeChatInstalled(Context context) {

		// 获取packagemanager
		PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> installedPackages = packageManager
				.getInstalledPackages(0);
		// Scans every installed package for an exact match on the fixed package name; a null list
		// yields false.
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo packageInfo = installedPackages.get(i);
				if (packageInfo.packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * 启动云客服并清除云客服通知消息
     */
    public static void notifyChatAndClearCount(String chatId, Context context) {
    	
    	//启动云客服
    	UdeskSDKManager.getInstance().lanuchChatByGroupId(context.getApplicationContext(), chatId);
    	
    	//清除极光通知消息
    	JPushInterface.clearNotificationById(context.getApplicationContext(), UserSession.getInt("notifactionId", 0));
    	//清除消息条数
    	UserSession.putInt("totalCount", UserSession.getInt("totalCount", 0) - UserSession.getInt("serviceNum", 0));
    	//清除云客服消息条数
    	UserSession.remove("serviceNum");
    	//清除通知的消息（界面数字）
    	context.sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
    	//清除通知的消息（界面消息）
		context.sendBroadcast(new Intent("czy.ACTION_TONGZHI"));
    }
}
