/*
 * Stand-in for the AMap map SDK's MapController: moves and zooms its MapView at once (no
 * animation); calculateDistance gives great-circle metres.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

import java.util.List;

import standin.amap.Places;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	/**
	 * This stub jumps to the point at once, whereas the SDK's animateTo pans there gradually.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		setCenter(mMapView.mCenter);
	}

	/** The closest zoom at which the spans fit the view (a view not laid out counts as 480x800). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0) {
			return;
		}
		int w = mMapView.getWidth() > 0 ? mMapView.getWidth() : 480;
		int h = mMapView.getHeight() > 0 ? mMapView.getHeight() : 800;
		double cos = Math.cos(Math.toRadians(mMapView.mCenter.getLatitudeE6() / 1E6));
		double fit = Math.min(lonSpanE6 > 0 ? w * 360E6 / (256.0 * lonSpanE6) : Double.MAX_VALUE,
				latSpanE6 > 0 ? h * 360E6 * cos / (256.0 * latSpanE6) : Double.MAX_VALUE);
		setZoom((int) Math.floor(Math.log(fit) / Math.log(2)));
	}

	/** Zooms in one level keeping the GeoPoint under pixel (x, y) where it is. */
	public void zoomInFixing(int x, int y) {
		Projection projection = mMapView.getProjection();
		GeoPoint fixed = projection.fromPixels(x, y);
		setZoom(mMapView.mZoom + 1);
		Point p = projection.toPixels(fixed, null);
		setCenter(projection.fromPixels(mMapView.getWidth() / 2 + p.x - x, mMapView.getHeight() / 2 + p.y - y));
	}

	/** Centres on the box around the points and zooms to show it. */
	public void setFitView(List<GeoPoint> points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		setCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
		zoomToSpan(maxLat - minLat, maxLon - minLon);
	}

	public static float calculateDistance(GeoPoint a, GeoPoint b) {
		return (float) Places.distance(a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6,
				b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6);
	}
}
