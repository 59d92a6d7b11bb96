/*
 * Custom view that draws a grey track with an orange segment and two round thumbs marking the low
 * and high values. Values map linearly to x positions inset by the thumb radius, so a thumb at 0
 * or at max stays fully visible. Each gesture picks the nearer thumb, snaps the finger to a value,
 * keeps the pair ordered and is bracketed by start and end callbacks.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with two thumbs that pick a low and a high value over 0..max. Dragging reports
 * each value change; the low value never passes the high value.
 */
public class DoubleEndSeekBar extends View {

	public interface OnProgressChangedListener {
		void onProgressStart(int lowValue, int highValue);

		void onProgressEnd(int lowValue, int highValue);

		void onMinProgressChanged(int progress);

		void onMaxProgressChanged(int progress);
	}

	private static final int THUMB_RADIUS_DP = 12;

	private int mMaxValue = 100;
	private int mLowValue;
	private int mHighValue = 100;
	/**
	 * Whether the low thumb (rather than the high one) is being dragged.
	 */
	private boolean mIsDraggingLow;
	private OnProgressChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Thumb radius in pixels, fixed at construction from the screen density: 12dp is 24px at
	 * density 2.
	 */
	private final float mRadius;

	public DoubleEndSeekBar(Context context) {
		this(context, null);
	}

	public DoubleEndSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = THUMB_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		mListener = listener;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public void setMaxValue(int maxValue) {
		// Keeping the maximum at least 1 prevents division by zero in valueToX and xToValue;
		// current values are cut down to fit, so high 100 becomes 50 when the max is set to 50.
		mMaxValue = Math.max(1, maxValue);
		mLowValue = Math.min(mLowValue, mMaxValue);
		mHighValue = Math.min(mHighValue, mMaxValue);
		invalidate();
	}

	public int getLowValue() {
		return mLowValue;
	}

	public void setLowValue(int lowValue) {
		// Only the range 0..max is enforced here: with max 100, -5 becomes 0 and 150 becomes 100.
		mLowValue = clamp(lowValue);
		invalidate();
	}

	public int getHighValue() {
		return mHighValue;
	}

	public void setHighValue(int highValue) {
		mHighValue = clamp(highValue);
		invalidate();
	}

	private int clamp(int value) {
		return Math.max(0, Math.min(mMaxValue, value));
	}

	private float valueToX(int value) {
		// With width 300 and radius 12 the usable span is 276, so value 50 of 100 sits at 12 + 138
		// = 150.
		return mRadius + (getWidth() - 2 * mRadius) * value / mMaxValue;
	}

	private int xToValue(float x) {
		float width = getWidth() - 2 * mRadius;
		// Inverse of valueToX with rounding and clamping: x 150 in that example gives 50, and a
		// touch left of the track gives 0. While the view is no wider than two radii, every touch
		// maps to 0.
		return width <= 0 ? 0 : clamp(Math.round((x - mRadius) * mMaxValue / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to three radii, 72px at density 2, unless the parent's spec fixes it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRadius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		float lowX = valueToX(mLowValue);
		float highX = valueToX(mHighValue);
		mPaint.setStrokeWidth(mRadius / 3);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mPaint);
		mPaint.setColor(Color.rgb(0xff, 0x80, 0x00));
		canvas.drawLine(lowX, y, highX, y, mPaint);
		canvas.drawCircle(lowX, y, mRadius, mPaint);
		canvas.drawCircle(highX, y, mRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int value = xToValue(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is dragged; on a tie the low thumb moves down, the high one up.
			float lowDistance = Math.abs(event.getX() - valueToX(mLowValue));
			float highDistance = Math.abs(event.getX() - valueToX(mHighValue));
			// With both thumbs at 40, a touch at value 30 drags the low thumb and a touch at 50
			// drags the high one.
			mIsDraggingLow = lowDistance < highDistance
					|| (lowDistance == highDistance && value < mLowValue);
			// Keeps a scrolling parent from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) {
				mListener.onProgressStart(mLowValue, mHighValue);
			}
			moveThumb(value);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(value);
			return true;
		case MotionEvent.ACTION_UP:
			// The final position is applied before falling through, so onProgressEnd reports it; a
			// cancel reports the values unchanged.
			moveThumb(value);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onProgressEnd(mLowValue, mHighValue);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void moveThumb(int value) {
		if (mIsDraggingLow) {
			// Capping at the other thumb lets the two meet but not cross, and the listener fires
			// only when the value really changes, so small moves within one step stay silent.
			value = Math.min(value, mHighValue);
			if (value != mLowValue) {
				mLowValue = value;
				if (mListener != null) {
					mListener.onMinProgressChanged(value);
				}
			}
		} else {
			value = Math.max(value, mLowValue);
			if (value != mHighValue) {
				mHighValue = value;
				if (mListener != null) {
					mListener.onMaxProgressChanged(value);
				}
			}
		}
		invalidate();
	}
}
