/*
 * Draws 26 letters in cells of equal height and maps the y of a touch to a letter index. While the
 * finger is down, each new index goes to selectLetter, which asks the CityListAdapter for that
 * letter's list position. Only when that lookup succeeds does it record the choice, show the
 * letter in the overlay and call setSelection on the list. Lifting or cancelling the touch clears
 * the choice and hides the overlay. Without an adapter the lookup fails, and that failure is
 * caught just like a letter with no cities.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.hotelfinder.model.adapter.CityListAdapter;

/**
 * Vertical A-Z bar beside the city list. Touching a letter shows it in the overlay and moves the
 * list to that letter's header; letters with no cities are skipped.
 */
public class QuickAlphabeticBar extends View {

	private static final int LETTER_COUNT = 26;
	/**
	 * Height and width in dp of one letter cell when the layout leaves the size open.
	 */
	private static final int CELL_SIZE_DP = 20;

	private TextView mOverlay;
	private ListView mListView;
	private CityListAdapter mAdapter;
	/**
	 * Height given by the owner; used only while the view has not been laid out.
	 */
	private int mHight;
	/**
	 * Index 0-25 of the letter drawn in red, or -1 when no letter is held.
	 */
	private int mChosen = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(TextView overlay) {
		mOverlay = overlay;
		if (mOverlay != null) {
			mOverlay.setVisibility(View.INVISIBLE);
		}
	}

	public void setHight(int hight) {
		mHight = hight;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setCityListAdapter(CityListAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: at density 1.5 a cell is 30 px, so a bar with no size limits asks for 30 by
		// 780.
		int cell = (int) (CELL_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(cell, widthMeasureSpec),
				resolveSize(cell * LETTER_COUNT, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cells split the real height evenly; the text is 70% of the smaller of cell height and
		// width, so it fits both ways.
		float cellHeight = (float) getHeight() / LETTER_COUNT;
		mPaint.setTextSize(Math.min(cellHeight, getWidth()) * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTER_COUNT; i++) {
			mPaint.setColor(i == mChosen ? Color.RED : Color.DKGRAY);
			// The baseline sits 0.8 of a cell down; e.g. with 30 px cells the baseline of B is at
			// 54.
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f,
					cellHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getHeight is 0 before layout, so the height set through setHight is used instead; when
		// both are zero, moves are ignored.
		int height = getHeight() > 0 ? getHeight() : mHight;
		int action = event.getAction();
		// Up and cancel are handled before the height check, so the overlay always hides.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChosen = -1;
			if (mOverlay != null) {
				mOverlay.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		if (height <= 0) {
			return true;
		}
		// Example: a height of 520 gives 20 px cells, and y 45 maps to 45*26/520 = 2, the letter
		// C; clamping keeps drags above or below the bar on A or Z.
		int index = Math.max(0, Math.min(LETTER_COUNT - 1, (int) (event.getY() * LETTER_COUNT / height)));
		// Moves that stay within one cell do nothing, so the list is not reset while the finger
		// rests.
		if (index != mChosen) {
			selectLetter(index);
		}
		return true;
	}

	private void selectLetter(int index) {
		String letter = String.valueOf((char) ('A' + index));
		int position;
		try {
			// getPositionByIndex throws for a letter that has no cities.
			position = mAdapter.getPositionByIndex(letter);
		} catch (RuntimeException e) {
			// A letter with no cities keeps the previous choice and overlay text, and the list
			// does not move.
			return;
		}
		mChosen = index;
		if (mOverlay != null) {
			mOverlay.setText(letter);
			mOverlay.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setSelection(position);
		}
		invalidate();
	}
}
