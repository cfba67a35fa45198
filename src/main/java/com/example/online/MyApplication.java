/*
 * The static handles, captured in onCreate, give any code the main thread and one shared Volley
 * queue; all of them are null until this onCreate has run. Requests added without a tag get
 * DEFAULT_TAG, so cancelDefaultRequests() cancels all of them at once, including the login and
 * reset-code requests.
 */
package com.example.online;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralmerex.util.LocationHelper;

/**
 * The application: keeps the main thread's handles and the one Volley request queue, and sets up
 * the image loader and the location service.
 */
public class MyApplication extends Application {

	private static final String DEFAULT_TAG = "MyApplication";

	private static MyApplication instance;
	private static Thread mainThread;
	private static int mainThreadId;
	private static Looper mainThreadLooper;
	private static Handler mainHandler;
	private static RequestQueue requestQueue;

	/**
	 * The device's location service, read by MainActivity.
	 */
	public LocationHelper czyManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainThread = Thread.currentThread();
		// Process.myTid() is called on the thread that runs onCreate, the main thread, so a later
		// myTid() can be compared with it.
		mainThreadId = Process.myTid();
		mainThreadLooper = getMainLooper();
		mainHandler = new Handler(mainThreadLooper);
		// Created once per process and shared by every caller of addToRequestQueue.
		requestQueue = Volley.newRequestQueue(this);
		czyManager = new LocationHelper(getApplicationContext());
		// ImageLoader must be set up before it first displays an image, so it is done at
		// application start.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getAppInstance() {
		return instance;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Thread getMainThread() {
		return mainThread;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	public static Looper getMainThreadLooper() {
		return mainThreadLooper;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		addToRequestQueue(request, DEFAULT_TAG);
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// Any tag already set on the request is overwritten here.
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelRequests(String tag) {
		requestQueue.cancelAll(tag);
	}

	public void cancelDefaultRequests() {
		cancelRequests(DEFAULT_TAG);
	}
}
