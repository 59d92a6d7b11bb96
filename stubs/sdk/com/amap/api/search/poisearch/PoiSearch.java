/*
 * Stand-in for the AMap search SDK's PoiSearch: finds the stand-ins' POIs whose title contains the
 * keyword, within the bound when one is set (nearest first), in pages.
 */
package com.amap.api.search.poisearch;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import standin.amap.Places;

public class PoiSearch {
	private final Query mQuery;
	private SearchBound mBound;
	private int mPageSize = 10;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void setPageSize(int size) {
		mPageSize = size;
	}

	public PoiPagedResult searchPOI() throws AMapException {
		List<Places.Place> found = mBound == null ? Places.find(mQuery.mKeyword, 0, 0, 0)
				: Places.find(mQuery.mKeyword, mBound.mCenter.getLatitude(), mBound.mCenter.getLongitude(),
						mBound.mRadius);
		List<PoiItem> items = new ArrayList<PoiItem>();
		for (Places.Place p : found) {
			items.add(new PoiItem(new LatLonPoint(p.lat, p.lon), p.name));
		}
		return new PoiPagedResult(items, mPageSize);
	}

	public static class Query {
		final String mKeyword;

		/**
		 * category is ignored in this stub, whereas the SDK's POI search also filters by it.
		 */
		public Query(String keyword, String category) {
			mKeyword = keyword;
		}
	}

	public static class SearchBound {
		final LatLonPoint mCenter;
		final int mRadius;

		public SearchBound(LatLonPoint center, int radiusMetres) {
			mCenter = center;
			mRadius = radiusMetres;
		}
	}
}
