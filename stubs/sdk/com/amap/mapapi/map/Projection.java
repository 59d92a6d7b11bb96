/*
 * Stand-in for the AMap map SDK's Projection: Web-Mercator pixels (256 px tiles) around the
 * MapView's centre at its zoom level, the view's middle being the centre.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mMapView.mZoom);
	}

	private double x(int lonE6) {
		return (lonE6 / 1E6 + 180) / 360 * worldSize();
	}

	private double y(int latE6) {
		double lat = Math.toRadians(latE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mMapView.mCenter;
		out.x = (int) Math.round(x(point.getLongitudeE6()) - x(c.getLongitudeE6()) + mMapView.getWidth() / 2);
		out.y = (int) Math.round(y(point.getLatitudeE6()) - y(c.getLatitudeE6()) + mMapView.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		GeoPoint c = mMapView.mCenter;
		double x = x(c.getLongitudeE6()) + px - mMapView.getWidth() / 2;
		double y = y(c.getLatitudeE6()) + py - mMapView.getHeight() / 2;
		double lon = x / worldSize() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
