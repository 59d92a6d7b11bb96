/*
 * Returns an empty list for every name or coordinate lookup. maxResults only sets the initial
 * capacity of that list, and a negative value makes the ArrayList constructor throw
 * IllegalArgumentException.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding by an online service that is not reached here: every lookup finds nothing.
 */
public class GeoCoding {

	private int mMaxResults = 1;

	public void setMaxResults(int maxResults) {
		mMaxResults = maxResults;
	}

	/** An empty list: no address found. */
	public List<Address> getFromLocationName(String locationName) throws IOException {
		return new ArrayList<Address>(mMaxResults);
	}

	/** An empty list: no address found. */
	public List<Address> getFromLatLon(double latitude, double longitude) throws IOException {
		return new ArrayList<Address>(mMaxResults);
	}
}
