/*
 * Stand-in for the AMap map SDK's Geocoder: reverse-geocodes to the nearest known city (within
 * 100 km) from the stand-ins' place list; the locality is the city name plus "市".
 */
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.amap.Places;

public class Geocoder {

	public Geocoder(Context context) {
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws AMapException {
		List<Address> result = new ArrayList<Address>();
		// This stub reads a local city list instead of the SDK's online reverse geocoding, so only
		// the locality is filled in.
		Places.Place city = Places.nearestCity(latitude, longitude, 100000);
		if (city != null && maxResults > 0) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city.name + "市");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			result.add(address);
		}
		return result;
	}
}
