/*
 * One day of a calendar grid that paints itself into a rectangle handed over by setBound. The
 * constructor captures the day number and time in millis and prepares every paint. The owner then
 * sets the bound, the invalid flag and the select status before calling draw. draw fills the
 * background, centres the day number, adds a check-in or check-out caption under it for start and
 * end cells, and on the first of a month overlays a band with the month label. setBound must come
 * before draw or toString, since both read mBound.
 */
package cn.jalvetix.hotelfinder.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarCell {
	private final static String TAG = CalendarCell.class.getSimpleName();
	private Drawable mMonthIcon;
	protected Rect mBound;
	protected Paint mValidPaint;
	private Paint mInvalidPaint;
	private Paint mMonthRectPaint;
	private Paint mDescPaint;
	private Paint mNormalBackgroundPaint;
	private Paint mSelectBackgroundPaint;
	private Paint mMonthDescPaint;
	private long mDateTime;
	private Calendar day;
	private int state;
	private Context mContext;
	private int mDayOfMonth;

	private SelectStatus mStatus;
	private boolean mIsInvalidCell;
	private boolean mIsFirstDayOfMonth;

	/**
	 * A null status means unselected; any value switches to the selected background, but only
	 * START and END add a caption.
	 */
	enum SelectStatus {
		// 入住日期
		START_SELECT_CELL,
		// 离店日期
		END_SELECT_CELL,
		// 中间的日期
		MIDDLE_SELECT_CELL
	}

	public CalendarCell(Calendar day, final Context context) {

		mDayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		// getDate builds a fresh Calendar from the millis on each call, and getDay returns a copy
		// taken here, so the caller's later changes to day do not move this cell's date.
		mDateTime = day.getTime().getTime();
		this.day = (Calendar) day.clone();
		mContext = context;
		LogUtils.d(TAG, "CanlendarCell()-- mDayOfMonth is " + mDayOfMonth);
		// Read by draw to add the month band on the 1st.
		if (1 == mDayOfMonth) {

			mIsFirstDayOfMonth = true;
		}

		// The valid and invalid paints share size and alignment and differ only in colour, so the
		// number sits in the same place either way.
		mValidPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mValidPaint
				.setTextSize(context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.first_level_text_size));
		mValidPaint.setColor(context.getResources().getColor(
				R.color.black_text_color));
		mValidPaint.setTextAlign(Paint.Align.CENTER);

		mInvalidPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mInvalidPaint
				.setTextSize(context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.first_level_text_size));
		mInvalidPaint.setColor(context.getResources().getColor(
				R.color.gray_text_color));
		mInvalidPaint.setTextAlign(Paint.Align.CENTER);

		mMonthRectPaint = new Paint();
		mMonthRectPaint.setColor(context.getResources().getColor(
				R.color.red_common_color));

		mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mDescPaint.setTextSize(context.getResources().getDimensionPixelSize(
				R.dimen.third_level_text_size));
		mDescPaint.setColor(context.getResources().getColor(
				R.color.black_text_color));
		mDescPaint.setTextAlign(Paint.Align.CENTER);

		mNormalBackgroundPaint = new Paint();
		mNormalBackgroundPaint
				.setColor(Color.WHITE);

		mSelectBackgroundPaint = new Paint();
		mSelectBackgroundPaint
				.setColor(context.getResources().getColor(R.color.mx_background_color));

		mMonthDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.SUBPIXEL_TEXT_FLAG);
		mMonthDescPaint.setTextSize(context.getResources()
				.getDimensionPixelSize(R.dimen.third_level_text_size));
		mMonthDescPaint.setColor(Color.WHITE);
		mMonthDescPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The Rect is kept by reference, so changing it afterwards moves where the cell draws.
	 */
	void setBound(Rect bound) {
		mBound = bound;
	}

	Rect getBound() {
		return mBound;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

	public Calendar getDay() {
		return day;
	}

	protected void draw(Canvas canvas) {
		LogUtils.d(TAG, "draw() -- start");

		if (null == mStatus) {

			canvas.drawRect(mBound, mNormalBackgroundPaint);
		} else {

			canvas.drawRect(mBound, mSelectBackgroundPaint);
		}

		final String dayString = Integer.toString(mDayOfMonth);

		Paint.FontMetrics fontMetrics = null;
		if (mIsInvalidCell) {

			LogUtils.d(TAG, "draw() -- isInvalidCell");
			LogUtils.d(TAG, "draw() -- dayText is " + dayString);
			mInvalidPaint.measureText(dayString);
			fontMetrics = mInvalidPaint.getFontMetrics();
		} else {

			mValidPaint.measureText(dayString);
			fontMetrics = mValidPaint.getFontMetrics();
		}

		// Baseline that centres the text's top-to-bottom box: with a top of 0, a height of 100 and
		// metrics top -30, bottom 8, fontHeight is 38 and y = 100 - 31 - 8 = 61, so the glyphs
		// span 31 to 69.
		float xAxis = ((float) mBound.left + (float) mBound.right) / 2;
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		float yAxis = (float) mBound.top + (float) mBound.height()
				- ((float) mBound.height() - fontHeight) / 2 - fontMetrics.bottom;
		// 绘制日期
		if (mIsInvalidCell) {
			
			canvas.drawText(dayString, xAxis, yAxis, mInvalidPaint);
		} else {

			canvas.drawText(dayString, xAxis, yAxis, mValidPaint);
		}

		// 绘制需要额外描述的日期
		if (SelectStatus.START_SELECT_CELL == mStatus
				|| SelectStatus.END_SELECT_CELL == mStatus) {

			String descText = "";
			// The caption strip runs from the number's descent down to the cell bottom, and the
			// caption is centred in that strip with the same formula.
			yAxis += fontMetrics.descent;
			float descHeight = mBound.bottom - yAxis;
			Paint.FontMetrics descFontMetrics = mDescPaint.getFontMetrics();
			float descFontHeight = descFontMetrics.bottom - descFontMetrics.top;
			yAxis += descHeight - (descHeight - descFontHeight) / 2
					- descFontMetrics.bottom;
			if (SelectStatus.START_SELECT_CELL == mStatus) {

				descText = mContext.getString(R.string.check_in_cell_desc);
			} else {

				descText = mContext.getString(R.string.check_out_cell_desc);
			}
			canvas.drawText(descText, xAxis, yAxis, mDescPaint);
		}

		// 1号的话要附加月份描述
		if (mIsFirstDayOfMonth) {
			String monthText = "";
			Paint.FontMetrics monthFontMetrics = mMonthDescPaint
					.getFontMetrics();
			float monthFontHeight = monthFontMetrics.bottom - monthFontMetrics.top;

			xAxis = ((float) mBound.left + (float) mBound.right) / 2;
			Rect monthRect = new Rect();
			monthRect.left = mBound.left;
			monthRect.top = mBound.top;
			monthRect.right = mBound.right;
			// The band is as tall as the month font, truncated to int, and is drawn over the top
			// of the cell after the number.
			monthRect.bottom = mBound.top + (int) monthFontHeight;
			canvas.drawRect(monthRect, mMonthRectPaint);
			yAxis = (float) mBound.top + (float) monthRect.height()
					- ((float) monthRect.height() - monthFontHeight) / 2
					- monthFontMetrics.bottom;
			// Calendar.MONTH counts from 0, so 1 is added to pass 1 to 12 into the month_desc
			// format.
			monthText = mContext.getString(R.string.month_desc, getDate().get(Calendar.MONTH)+1);

			canvas.drawText(monthText, xAxis, yAxis, mMonthDescPaint);
		}
	}

	/**
	 * Only the colour of the day number depends on this flag.
	 */
	void setIsInvalidCell(boolean b) {
		mIsInvalidCell = b;
	}

	Calendar getDate() {
		// Builds a fresh Calendar from the stored millis, so the date matches the one captured at
		// construction.
		Calendar rightNow = Calendar.getInstance(Locale.CHINA);
		rightNow.setTime(new Date(mDateTime));
		return rightNow;
	}

	boolean isInvalidCell() {
		return mIsInvalidCell;
	}

	void setSelectStatus(SelectStatus status) {
		mStatus = status;
	}

	SelectStatus getSelectStatus() {
		return mStatus;
	}

	void setMonthIcon(Drawable icon) {
		mMonthIcon = icon;
	}

	@Override
	public String toString() {
		// Needs setBound to have been called first, as it reads mBound.
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}
}
