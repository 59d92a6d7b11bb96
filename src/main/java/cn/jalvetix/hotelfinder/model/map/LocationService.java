/*
 * Chooses between a wifi locator and the injected LocationServiceWrapper for location updates, and
 * keeps at most one registered listener. requestLBSUpdate stops the previous listener, then uses
 * wifi when it is enabled and connected. Otherwise it subscribes the listener to each enabled
 * provider named gps, lbs or network. Static helpers do cell-based positioning and geocoding
 * through GeoCoding and Geolocation.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.telephony.TelephonyManager;

import cn.jalvetix.common.util.google.openAPI.GeoCoding;
import cn.jalvetix.common.util.google.openAPI.Geolocation;

import java.io.IOException;
import java.util.List;

public class LocationService {
	private LocationServiceWrapper mActualLocationManager;
	private WifiLocationService mWifiLocationManager;
	private boolean mIsUseWifi;
	private Context mContext;
	private LocationListener mLocationListener;
	public LocationService(Context context, LocationServiceWrapper locationManager, boolean isUseWifi) {
		mContext = context;
		mActualLocationManager = locationManager;
		mWifiLocationManager = new WifiLocationService(context);
		mIsUseWifi = isUseWifi;
	}
	
	/**
	 * Any non-null wifi provider list counts, even an empty one; the wrapper's list must be
	 * non-empty.
	 */
	public boolean testProvider() {
		List<String> wifiProviders = mWifiLocationManager.getAllEnabledProvider();
		if (wifiProviders != null) {
			return true;
		}
		List<String> providers = mActualLocationManager.getAllEnabledProvider();
		if (providers != null && providers.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void enableWifi() {
		mIsUseWifi = true;
	}
	
	public void disableWifi() {
		mIsUseWifi = false;
		mWifiLocationManager.stopLocationUpdates(null);
	}
	 
	/**
	 * Updates come every 60000 ms, with a minimum distance of 0 for wifi and 1000 for the other
	 * providers. When the wrapper reports no provider list, the listener gets a single null
	 * location.
	 */
	public void requestLBSUpdate(LocationListener listener) {
		if (mLocationListener != null) {
			// Ensure last registered listener is stopped.
			stopLocationUpdate(mLocationListener);
		}
		mLocationListener = listener;
		if (mIsUseWifi && mWifiLocationManager.isConnected()) {
			mWifiLocationManager.startLocationUpdates("WIFI", 1*60*1000, 0, listener);		
		} else {
			List<String> providers = mActualLocationManager.getAllEnabledProvider();
			if (providers == null) {
				if (listener != null) {
					listener.onLocationChanged((Location) null);
				}
			} else {
				for (String provider : providers) {
					if (isProviderPlanToUse(provider)) {
						mActualLocationManager.startLocationUpdates(provider, 1*60*1000, 1000, listener);					
					}
				}
			}
		}
	}
	
	private boolean isProviderPlanToUse(String provider) {
		return "gps".equals(provider) || "lbs".equals(provider) || "network".equals(provider);
	}
	
	private void stopLocationUpdate(LocationListener listener) {
		mActualLocationManager.stopLocationUpdates(listener);
	}
	
	/**
	 * Stops wifi updates only while wifi is enabled, then unregisters the listener from the
	 * wrapper and forgets it.
	 */
	public void stopLocationUpdate() {
		if (mIsUseWifi) {
			mWifiLocationManager.stopLocationUpdates(mLocationListener);
		}
		if (mLocationListener != null) {
			stopLocationUpdate(mLocationListener);
			mLocationListener = null;
		}
	}
	
	public static Address getCurrentPosByCell(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Geolocation geolocation = new Geolocation(telManager);
        
        return geolocation.getMyPosition();
    }

	
	public static List<Address> getFromLocationName(String locationName, int maxResult) throws IOException {
		GeoCoding geoCoding = new GeoCoding();
		
		// A maxResult of zero or less leaves the GeoCoding default in place.
		if (maxResult > 0) {
			geoCoding.setMaxResults(maxResult);
		}
		
		return geoCoding.getFromLocationName(locationName);
	}
	
	public static List<Address> getFromLocation(double latitude, double longitude, int maxResult) throws IOException {
		GeoCoding geoCoding = new GeoCoding();
		
		if (maxResult > 0) {
			geoCoding.setMaxResults(maxResult);
		}
		
		return geoCoding.getFromLatLon(latitude, longitude);
	}
}
