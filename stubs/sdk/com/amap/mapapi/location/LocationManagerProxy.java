/*
 * Stand-in for the AMap map SDK's LocationManagerProxy: hands every call on to the platform
 * LocationManager; updates arrive on the main looper.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

public class LocationManagerProxy {
	private final LocationManager mManager;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public boolean isProviderEnabled(String provider) {
		return mManager.isProviderEnabled(provider);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return mManager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		mManager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
	}

	public void removeUpdates(LocationListener listener) {
		mManager.removeUpdates(listener);
	}

	/**
	 * Empty in this stub, whereas the SDK's destory frees the proxy's resources.
	 */
	public void destory() {
	}
}
