/*
 * Calls OnLoadMoreListener once when the last row comes into view during a user scroll, or when a
 * scroll comes to rest there. Both scroll callbacks lead to checkEnd, which sets mIsLoading before
 * calling the listener. The owner must call onLoadMoreComplete after adding rows, or no further
 * load starts.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for more rows when the user scrolls to its last row. Loading stops while a
 * load is running (until onLoadMoreComplete) and while the list is not refreshable.
 */
public class PullToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mListener;
	private boolean mIsRefreshable = true;
	private boolean mIsLoading;
	/**
	 * Last state reported by onScrollStateChanged; onScroll reads it to tell user scrolling apart
	 * from layout passes.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public PullToLoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PullToLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setonLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	public void onLoadMoreComplete() {
		mIsLoading = false;
	}

	/**
	 * @param refreshable false when there is nothing more to load
	 */
	public void setRefreshable(boolean refreshable) {
		mIsRefreshable = refreshable;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			// Checks again at rest, e.g. after a fling that stopped on the last row.
			checkEnd(getFirstVisiblePosition(), getChildCount(), getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only scrolling by the user loads more, not the first layout of a short list.
		if (mScrollState != SCROLL_STATE_IDLE) {
			checkEnd(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void checkEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mIsRefreshable && !mIsLoading && mListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is set before the call, so a listener that lays out again synchronously
			// cannot start a second load.
			mIsLoading = true;
			mListener.onLoadMore();
		}
	}
}
