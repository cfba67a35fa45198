// Stand-in for the Baidu location SDK's LocationClient: hands on the device's own fix, the newest
// last known location of Android's LocationManager, with province, city and district from
// android.location.Geocoder when it answers. Listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			final LocationClientOption current = option;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final BDLocation location = fix(current.isNeedAddress);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!started) {
								return;
							}
							for (BDLocationListener listener : listeners) {
								listener.onReceiveLocation(location);
							}
							if (started && current.scanSpan >= 1000) {
								mainHandler.postDelayed(locate, current.scanSpan);
							}
						}
					});
				}
			}, "LocationClient").start();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			mainHandler.post(locate);
		}
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(locate);
	}

	private BDLocation fix(boolean needAddress) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		if (manager != null) {
			for (String provider : manager.getProviders(true)) {
				try {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (newest == null || last.getTime() > newest.getTime())) {
						newest = last;
					}
				} catch (SecurityException e) {
					// No location permission: this provider gives nothing.
				}
			}
		}
		if (newest == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, null, null, null);
		}
		// Only types 61, 62 and 161 come out of this stub, because no server is asked; the Baidu
		// SDK can also answer 167, TypeServerError, when its location server fails.
		int type = LocationManager.GPS_PROVIDER.equals(newest.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		if (needAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					return new BDLocation(type, address.getAdminArea(), address.getLocality(), address.getSubLocality());
				}
			} catch (IOException e) {
				// The geocoder did not answer: the fix goes on without an address.
			}
		}
		return new BDLocation(type, null, null, null);
	}
}
