/*
 * Shows a single marker at one GeoPoint and, when changeable, turns raw touches into long-press
 * and double-tap gestures. setData replaces the single item and calls populate(), which feeds it
 * to the base through size and createItem. With mChangable set, onTouchEvent consumes touches
 * itself. A one-finger down posts MoveToPoint on the handler. After TIME_LEN ms it sends message 0
 * carrying the pressed GeoPoint, unless an up, a second pointer, or a move beyond LIMIT_DISTANCE
 * removes it first. setOnLongPressHandler must be called before changeable touches arrive, because
 * mOnPress is used without a null check.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndicatorOverlay extends ItemizedOverlay<OverlayItem> {

    // long press detection
    final int STD_TIME = 500;
    /**
     * Movement limit in pixels, applied separately to x and y.
     */
    final int LIMIT_DISTANCE = 20;

    long mLastPressedTime;
    GeoPoint mLastPressed;
    Point mLastPoint;
    Timer mTimer;
    MoveToPoint mTask;
    private Handler mOnPress;   
    private boolean mNeedShadow = true;

    // bit 1: pressed long enough, bit 2: moved
    int mTouchState = 0;


    public void setOnLongPressHandler(Handler h) {
        mOnPress = h;
    }

    long TIME_LEN = STD_TIME;

    /**
     * Posted to the Handler as a Runnable rather than scheduled on a Timer. restore is true when
     * no callback is pending, which lets the next down post again.
     */
    class MoveToPoint extends TimerTask {
        public boolean restore = true;

        @Override
        public void run() {
            // Message what 0 with the map point where the finger went down.
            mOnPress.sendMessage(mOnPress.obtainMessage(0, mLastPressed));
        }
    }

    public void setNeedShadow(boolean needShadow) {
        this.mNeedShadow = needShadow;
    }

    private List<OverlayItem> mGeoList;
    private Drawable mMarker;
    private OnIndicatorChangedListener mListener;
    private boolean mChangable;

    public IndicatorOverlay(Drawable marker) {
        super(marker);
        mGeoList = new ArrayList<OverlayItem>();
        mMarker = marker;
        mChangable = false;
        mTimer = new Timer();
        mTask = new MoveToPoint();
    }

    public void setChangable(boolean change) {
        mChangable = change;
    }

    public interface OnIndicatorChangedListener {
        public boolean OnTap(GeoPoint p, MapView mapView);

        public void OnIndicatorChanged(GeoPoint p);
    }

    public void setOnIndicatorChangedListener(OnIndicatorChangedListener l) {
        mListener = l;
    }

    /**
     * A null point is ignored and the existing marker stays.
     */
    public void setData(GeoPoint point) {
        if (point != null) {
            mGeoList.clear();
            mGeoList.add(new OverlayItem(point, "", ""));
            populate();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Without a shadow the shadow pass draws nothing, and the marker is centred on the point
        // instead of anchored at its bottom like a pin.
        if (shadow) {
            if (mNeedShadow) {
                boundCenterBottom(mMarker);
                super.draw(canvas, mapView, shadow);
            }
        } else {
            if (mNeedShadow) {
                boundCenterBottom(mMarker);
            } else {
                boundCenter(mMarker);
            }
            super.draw(canvas, mapView, shadow);
        }
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mGeoList.get(i);
    }

    @Override
    public int size() {
        return mGeoList.size();
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        boolean toDefault = true;
        if (mChangable) {
            toDefault = false;

            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // A second finger cancels the pending long press. Moving mLastPressedTime back by
                // STD_TIME keeps the next down from being read as a double tap.
                if (event.getPointerCount() > 1) {
                    mLastPressedTime = -1 * STD_TIME;
                    mTask.restore = true;
                    mOnPress.removeCallbacks(mTask);
                    break;
                }

                long t = System.currentTimeMillis();
                // A down within the double-tap timeout of the previous down zooms in around the
                // touch point. The timestamp is updated, so a third quick tap zooms again.
                if (t - mLastPressedTime < ViewConfiguration.getDoubleTapTimeout()) {
                    mapView.getController().zoomInFixing((int) event.getX(),
                            (int) event.getY());
                    mLastPressedTime = t;
                    break;
                }
                mLastPressedTime = System.currentTimeMillis();
                // Posts only when no long press is pending, and records both the screen point and
                // the map point of the press.
                if (mTask.restore) {
                    mTask.restore = false;
                    mOnPress.postDelayed(mTask, TIME_LEN);
                    Projection pro = mapView.getProjection();
                    if (mLastPoint == null) {
                        mLastPoint = new Point();
                    }
                    mLastPoint.x = (int) event.getX();
                    mLastPoint.y = (int) event.getY();
                    mLastPressed = pro
                            .fromPixels((int) event.getX(), (int) event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                long t1 = System.currentTimeMillis();
                // mLastPressedTime holds the down time. For example, an up 600 ms later sets bit
                // 1, while an up at 300 ms resets the state to 0.
                if (t1 - mLastPressedTime > STD_TIME) {
                    mTouchState |= 1;
                } else {
                    mTouchState = 0;
                }
                mTask.restore = true;
                mOnPress.removeCallbacks(mTask);
                mLastPoint = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mLastPoint == null) {
                    break;
                }
                // Moving more than 20 px on either axis cancels the long press and sets the moved
                // bit.
                if (Math.abs(mLastPoint.x - (int) event.getX()) > LIMIT_DISTANCE
                        || Math.abs(mLastPoint.y - (int) event.getY()) > LIMIT_DISTANCE) {
                    mTouchState |= 2;
                    mTask.restore = true;
                    mOnPress.removeCallbacks(mTask);
                    mLastPoint = null;
                }
                break;
            }
        } else {
            // When not changeable, touches get the base behaviour.
            toDefault = super.onTouchEvent(event, mapView);
        }
        return toDefault;
    }
}
