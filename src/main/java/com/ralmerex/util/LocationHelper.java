/*
 * Wraps one location client per instance. The constructor creates it with a cached default option.
 * Callers register listeners, may swap options with applyOption, then call start and stop. start
 * and stop check isStarted under a shared lock, so a second start or stop in a row does nothing.
 */
package com.ralmerex.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;

public class LocationHelper {
	private LocationClient client = null;

	private LocationClientOption defaultOption;

	private LocationClientOption option;

	/**
	 * Held only around client creation, start and stop; the listener and option methods run
	 * without it.
	 */
	private Object lock = new Object();

	/**
	 * Applies the default option at once, so start works with no applyOption call; getOption still
	 * returns null until applyOption succeeds.
	 */
	public LocationHelper(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				client.setLocOption(getDefaultOption());
			}
		}
	}

	/**
	 * 注册位置监听器
	 * 
	 * @param listener
	 * @return true 注册成功；false 注册失败
	 */
	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			client.registerLocationListener(listener);
			isSuccess = true;
		}

		return isSuccess;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数，定位中时先停止
	 */
	public boolean applyOption(LocationClientOption option) {
		// A null option changes nothing and returns false. A running client is stopped first and
		// is not restarted here, so the caller must call start again to get fixes with the new
		// option.
		if (option != null) {
			if (client.isStarted())
				client.stop();
			this.option = option;

			client.setLocOption(option);
		}

		return option != null;
	}

	public LocationClientOption getOption() {
		return option;
	}

	public LocationClientOption getDefaultOption() {
		// Built on the first call and cached, so later calls return the same object and changes to
		// it alter the stored default. With a scan span of 3000 the client asks for a fix every 3
		// seconds.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			// 可选，设置定位模式
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// 可选，设置返回经纬度坐标类型
			// "gcj02"：国测局的加密坐标系
			// "bd09"：百度墨卡托坐标
			// "bd09ll"：百度经纬度坐标
			defaultOption.setCoorType("bd09ll");
			// 可选，设置发起定位请求的间隔，单位ms
			defaultOption.setScanSpan(3000);
			defaultOption.setIsNeedAddress(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setNeedDeviceDirect(false);
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIsNeedLocationPoiList(true);
			defaultOption.SetIgnoreCacheException(false);
			defaultOption.setIsNeedAltitude(false);
		}

		return defaultOption;
	}

	/**
	 * 开始定位
	 */
	public void start() {
		synchronized (lock) {
			if (client != null && !client.isStarted())
				client.start();
		}
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted())
				client.stop();
		}
	}
}
