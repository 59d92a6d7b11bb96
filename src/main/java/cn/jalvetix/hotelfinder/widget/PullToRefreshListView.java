/*
 * Watches touches in dispatchTouchEvent without consuming them. It calls OnRefreshListener when a
 * downward drag that began with the list at its top ends more than PULL_DISTANCE_DP below its
 * start. mStartY holds the point where the list was first at the top during the gesture.
 * mIsRefreshing blocks further refreshes until the owner calls onRefreshComplete.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that asks for a refresh when the user pulls down at its top. It adds no header row, so
 * every position the click listener gets is an adapter item.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * How far, in dp, the finger must travel down from the top to refresh.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener mListener;
	private boolean mIsRefreshing;
	/**
	 * Y where the pull began at the top of the list, or -1 when no pull is going on.
	 */
	private float mStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Called by the owner when the refresh has ended; a new pull may then refresh again.
	 */
	public void onRefreshComplete() {
		mIsRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The start is the first down or move seen while the list is at the top, so scrolling
			// back up to the top starts the pull from there.
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: at density 2 the threshold is 120 px, so a pull that starts at y 50 and
			// ends at 200 (a distance of 150) refreshes.
			float distance = ev.getY() - mStartY;
			if (mStartY >= 0 && isAtTop() && !mIsRefreshing && mListener != null
					&& distance > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				mIsRefreshing = true;
				mListener.onRefresh();
			}
			// Cleared on every up, so the next gesture measures from scratch.
			mStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			break;
		default:
			break;
		}
		// The list still receives every event, so normal scrolling and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top; otherwise the first row must not have scrolled
		// above the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}
}
