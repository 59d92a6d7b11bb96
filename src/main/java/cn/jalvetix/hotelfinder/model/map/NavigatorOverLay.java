/*
 * Map overlay that draws a few points, typically the hotel and the user's location, and picks each
 * item's marker at draw time. setData replaces the items and calls populate so the base
 * ItemizedOverlay rereads size and createItem. draw skips the base drawing and paints each marker
 * itself, comparing each point with the location held by the application object.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import cn.jalvetix.hotelfinder.HotelFinderApplication;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hotel and, when given, the current location. An item at the app's located point is
 * drawn with the current-location marker, every other item with the hotel marker.
 */
public class NavigatorOverLay extends ItemizedOverlay<OverlayItem> {
	private HotelFinderApplication mApp;
	private Drawable mHotelMarker;
	private Drawable mCurrentMarker;
	private List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public NavigatorOverLay(Context context, Drawable hotelMarker, Drawable currentMarker) {
		super(boundCenterBottom(hotelMarker));
		mApp = (HotelFinderApplication) context.getApplicationContext();
		mHotelMarker = hotelMarker;
		mCurrentMarker = boundCenterBottom(currentMarker);
	}

	/**
	 * Copies the references into its own list, so later changes to the caller's list are not seen
	 * until setData is called again.
	 */
	public void setData(List<OverlayItem> items) {
		mItems.clear();
		mItems.addAll(items);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		GeoPoint location = mApp.getLocationGeoPoint();
		for (int i = 0; i < size(); i++) {
			GeoPoint p = getItem(i).getPoint();
			// Exact integer match on microdegrees: a point even one unit away from the located
			// point gets the hotel marker.
			boolean isCurrent = location != null && p.getLatitudeE6() == location.getLatitudeE6()
					&& p.getLongitudeE6() == location.getLongitudeE6();
			Point pixel = mapView.getProjection().toPixels(p, null);
			canvas.save();
			// Moving the canvas origin to the item's pixel lets the marker draw at its own bounds
			// relative to that point.
			canvas.translate(pixel.x, pixel.y);
			(isCurrent ? mCurrentMarker : mHotelMarker).draw(canvas);
			canvas.restore();
		}
	}
}
