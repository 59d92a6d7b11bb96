/* Stand-in for the AMap map SDK's GeoPoint: a position in micro-degrees (E6 ints). */
package com.amap.mapapi.core;

public class GeoPoint {
	private final int mLatE6;
	private final int mLonE6;

	public GeoPoint(int latE6, int lonE6) {
		mLatE6 = latE6;
		mLonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return mLatE6;
	}

	public int getLongitudeE6() {
		return mLonE6;
	}
}
