/*
 * Implements the location wrapper on top of the platform LocationManager, limited to the network
 * provider. isConnected checks wifi through ConnectivityManager, and getAllEnabledProvider uses it
 * to report no providers at all while wifi is down. Updates are removed by listener, so the same
 * listener object given to start must be passed to stop.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Location over wifi: the platform's network provider, used while wifi is connected.
 */
public class WifiLocationService implements LocationServiceWrapper {
	private Context mContext;
	private LocationManager mLocationManager;

	public WifiLocationService(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * The provider name is ignored: updates always come from the network provider.
	 */
	public void startLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		// Callbacks arrive on the main looper, so the listener runs on the UI thread whatever
		// thread started the updates.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				listener, Looper.getMainLooper());
	}

	/**
	 * A null listener stops nothing.
	 */
	public void stopLocationUpdates(LocationListener listener) {
		if (listener != null) {
			mLocationManager.removeUpdates(listener);
		}
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		// Both arguments are ignored; the answer is the network provider even when that provider
		// is disabled.
		return LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * Null while wifi is not connected; otherwise the network provider if it is enabled.
	 */
	public List<String> getAllEnabledProvider() {
		if (!isConnected()) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		// While wifi is connected but the provider is off, the result is an empty list rather than
		// null.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}
}
