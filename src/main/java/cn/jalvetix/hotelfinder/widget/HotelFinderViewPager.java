/*
 * Keeps the pager from paging when a gesture starts, on screen, inside one of the listed touch
 * views. The decision is made once, on ACTION_DOWN. isInTouchViews compares the raw screen
 * coordinates with each shown view's bounds on screen. The answer is kept in mIsTouchInView, so
 * the rest of that gesture is neither intercepted nor handled by the pager.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * ViewPager that leaves a gesture to its child when the gesture starts inside one of the touch
 * views (e.g. a gallery or a map), so that child can scroll instead of the pager paging.
 */
public class HotelFinderViewPager extends ViewPager {

	private List<View> mTouchViews;
	/**
	 * Whether the current gesture started inside a touch view.
	 */
	private boolean mIsTouchInView;

	public HotelFinderViewPager(Context context) {
		super(context);
	}

	public HotelFinderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param views views whose gestures are not taken for paging; null clears them
	 */
	public void setTouchViews(List<View> views) {
		mTouchViews = views;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the down event decides; later moves keep that answer even if the finger leaves
			// the view.
			mIsTouchInView = isInTouchViews(ev);
		}
		return !mIsTouchInView && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Paging is blocked here too, for events that reach the pager itself.
		return !mIsTouchInView && super.onTouchEvent(ev);
	}

	private boolean isInTouchViews(MotionEvent ev) {
		if (mTouchViews == null) {
			return false;
		}
		int[] location = new int[2];
		for (View view : mTouchViews) {
			// Null or hidden entries are skipped, so a listed view that is not shown never takes
			// gestures.
			if (view == null || !view.isShown()) {
				continue;
			}
			view.getLocationOnScreen(location);
			Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(),
					location[1] + view.getHeight());
			// Raw coordinates share the screen frame of getLocationOnScreen; e.g. a view at
			// (0,300) sized 480x200 takes a down at raw y 450, since 300 ≤ 450 < 500.
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
