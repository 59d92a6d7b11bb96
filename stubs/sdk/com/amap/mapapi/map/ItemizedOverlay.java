/*
 * Stand-in for the AMap map SDK's ItemizedOverlay: caches the subclass's items on populate(), draws
 * each item's default marker at its projected point, and hit-tests a tap against the markers
 * (top item first) to call onTap(index).
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() and createItem() again; call after every change of the data. */
	protected final void populate() {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	public Item getItem(int i) {
		return mItems.get(i);
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	/**
	 * Does nothing in this stub; focus never changes how an item is drawn.
	 */
	public void setDrawFocusedItem(boolean draw) {
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : mItems) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return mItems.isEmpty() ? 0 : max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : mItems) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return mItems.isEmpty() ? 0 : max - min;
	}

	/** Sets the bounds so that the drawable's bottom centre is at (0, 0). */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Sets the bounds so that the drawable's centre is at (0, 0). */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	private Rect markerBounds() {
		if (mDefaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(mDefaultMarker);
		}
		return mDefaultMarker.getBounds();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, and every item uses the default marker.
		if (shadow) {
			return;
		}
		markerBounds();
		for (Item item : mItems) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Hook for a tap on item i; returns whether it was handled. */
	protected boolean onTap(int i) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Rect bounds = markerBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), null);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
