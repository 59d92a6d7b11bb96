/*
 * Stand-in for the AMap map SDK's MapView: a plain ViewGroup with no tiles. It keeps a centre and
 * a zoom level, draws its overlays (null entries skipped), offers touches to them and turns a tap
 * into onTap on the overlays from the top down, and places child views at their GeoPoints.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private float mDownX;
	private float mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * This method and the three after it are empty here, so map mode, traffic and zoom controls
	 * never change.
	 */
	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/** Overlays from the top (last added) down, without null entries. */
	private List<Overlay> topDown() {
		List<Overlay> list = new ArrayList<Overlay>();
		for (Overlay o : mOverlays) {
			if (o != null) {
				list.add(0, o);
			}
		}
		return list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
			if (o != null) {
				o.draw(canvas, this, true);
				o.draw(canvas, this, false);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay o : topDown()) {
			if (o.onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				for (Overlay o : topDown()) {
					if (o.onTap(p, this)) {
						return true;
					}
				}
				performClick();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = mProjection.toPixels(lp.point, null);
				x = p.x + lp.x;
				y = p.y + lp.y;
				if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
					x -= w / 2;
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view at a GeoPoint, shifted by (x, y) pixels and aligned as given. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		final GeoPoint point;
		final int x;
		final int y;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
