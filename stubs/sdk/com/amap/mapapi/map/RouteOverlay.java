/* Stand-in for the AMap map SDK's RouteOverlay: draws a route's steps as lines on a MapView. */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.route.Route;

public class RouteOverlay extends Overlay {
	private final Route mRoute;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Context context, Route route) {
		mRoute = route;
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(6);
	}

	/**
	 * The handler is never called in this stub, so no drag or route event is reported, and
	 * showRouteButton is empty too.
	 */
	public void registerRouteMessage(RouteMessageHandler handler) {
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	public void showRouteButton(boolean show) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			for (int i = 0; i < mRoute.getStepCount(); i++) {
				GeoPoint[] step = mRoute.getStep(i);
				Point a = mapView.getProjection().toPixels(step[0], null);
				Point b = mapView.getProjection().toPixels(step[1], null);
				canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
			}
		}
	}
}
