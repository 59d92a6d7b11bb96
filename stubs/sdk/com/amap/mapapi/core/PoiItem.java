/* Stand-in for the AMap map SDK's PoiItem: a named place found by its POI search. */
package com.amap.mapapi.core;

public class PoiItem {
	private final GeoPoint mPoint;
	private final String mTitle;

	public PoiItem(GeoPoint point, String title) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}
}
