/*
 * Stand-in for the AMap map SDK's Route: calculateRoute answers one straight route from start to
 * end, with an overview and a single step.
 */
package com.amap.mapapi.route;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class Route {
	private final GeoPoint mFrom;
	private final GeoPoint mTo;
	private final String mOverview;

	private Route(GeoPoint from, GeoPoint to) {
		mFrom = from;
		mTo = to;
		mOverview = String.format("从起点直达终点，全程约%.1f公里", MapController.calculateDistance(from, to) / 1000);
	}

	/**
	 * mode is ignored in this stub; any route is one straight step from start to end, not a road
	 * route.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new AMapException("起点或终点无效");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.mFrom, fromAndTo.mTo));
		return routes;
	}

	public String getOverview() {
		return mOverview;
	}

	public int getStepCount() {
		return 1;
	}

	/** The points of step i: its start and its end. */
	public GeoPoint[] getStep(int i) {
		return new GeoPoint[] { mFrom, mTo };
	}

	public String getStepedDescription(int i) {
		return mOverview;
	}

	public GeoPoint getLowerLeftPoint() {
		return new GeoPoint(Math.min(mFrom.getLatitudeE6(), mTo.getLatitudeE6()),
				Math.min(mFrom.getLongitudeE6(), mTo.getLongitudeE6()));
	}

	public GeoPoint getUpperRightPoint() {
		return new GeoPoint(Math.max(mFrom.getLatitudeE6(), mTo.getLatitudeE6()),
				Math.max(mFrom.getLongitudeE6(), mTo.getLongitudeE6()));
	}

	public static class FromAndTo {
		final GeoPoint mFrom;
		final GeoPoint mTo;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			mFrom = from;
			mTo = to;
		}
	}
}
