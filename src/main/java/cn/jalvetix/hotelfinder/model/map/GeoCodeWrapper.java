/*
 * Declares geocoding lookups that return Address lists: by place name, optionally limited to a
 * latitude/longitude box, or reverse from coordinates, each capped by maxResult.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.location.Address;

import java.util.List;

public interface  GeoCodeWrapper {
	List<Address> getFromLocationName(String locationName, int maxResult,
				double lowerLeftLatitude, double lowerLeftLongitude,
				double upperRightLatitude, double upperRightLongitude);
	List<Address> getFromLocationName(String locationName, int maxResult);
	List<Address> getFromLocation(double latitude, double longitude, int maxResult);
}
