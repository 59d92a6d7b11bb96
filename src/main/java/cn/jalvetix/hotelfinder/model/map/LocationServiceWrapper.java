/*
 * Abstracts a location source that LocationService drives: starts and stops updates for a
 * listener, picks a provider by Criteria, and lists enabled providers.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.location.Criteria;
import android.location.LocationListener;

import java.util.List;

public interface LocationServiceWrapper {
	public void startLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener);
	public void stopLocationUpdates(LocationListener listener);
	public String getBestProvider(Criteria criteria, boolean enabledOnly);
	public List<String> getAllEnabledProvider();
}
