/* Stand-in for the AMap search SDK's PoiItem: a named place found by its POI search. */
package com.amap.api.search.poisearch;

import com.amap.api.search.core.LatLonPoint;

public class PoiItem {
	private final LatLonPoint mPoint;
	private final String mTitle;

	public PoiItem(LatLonPoint point, String title) {
		mPoint = point;
		mTitle = title;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}
}
