/*
 * Builds a seven-column grid of day cells, starting on the Monday of the current week, and lets
 * the user pick a check-in and check-out range on it. The grid holds 90 selectable days from
 * today, padded with unselectable days before today and after the last valid day so that every
 * week is whole. initData fills mCalendarCells once; onMeasure turns the view width into column
 * and row boundaries and gives each cell its bound; onDraw paints dividers, cells and cancel
 * icons. The touch listener edits the shared start and end cells, the MIDDLE cells between them
 * and mEndRegions, and reports rejected taps to an OnDateSelectListener. Hit tests and icon
 * positions read values that onMeasure fills, so layout must come before taps.
 */
package cn.jalvetix.hotelfinder.widget.calendar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.widget.calendar.CalendarCell.SelectStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends View {
    private static final String TAG = CalendarView.class.getSimpleName();

    /**
     * Calendar.DAY_OF_WEEK numbers Sunday 1 and Monday 2; the code shifts Sunday to 8, so a week
     * runs from Monday 2 to Sunday 8.
     */
    private static final int INDEX_SUNDAY = 8;
    private static final int INDEX_MONDAY = 2;
    private static final int COLUMN_COUNT = 7;
    private static final int DIVIDER_STROKE_WIDTH = 1;

    /**
     * Counts every finger lift on the view, including taps that change nothing; getClickCount and
     * clearClickCount read and reset it.
     */
    int mClickCount;

    private OnDateSelectListener mListener;

    /**
     * Cells in display order, row by row, seven per row; consecutive cells are consecutive days,
     * so a difference of list indexes equals a number of days.
     */
    private List<CalendarCell> mCalendarCells = new ArrayList<CalendarCell>();

    /**
     * Column boundaries (COLUMN_COUNT+1 x values) and row boundaries (mRowCount+1 y values),
     * filled by onMeasure; cell (row, col) spans from boundary col to col+1.
     */
    private int [] mColumnX;
    private int [] mRowY;

    private int mCellHeight;
    private int mRowCount;
    private int mPadding;

    /**
     * The selected check-in and check-out cells; either may be null, and while both are set, taps
     * on other valid cells are ignored until one end is cancelled.
     */
    private CalendarCell mSelectStartCell;
    private CalendarCell mSelectEndCell;
    private Drawable mMonthIcon;
    private Drawable mCancelIcon;

    /**
     * Largest allowed difference in list index, that is in nights, between check-in and check-out;
     * mLimit copies it when the view is constructed.
     */
    private static int DAYS_LIMIT = 20;
    private int mLimit = DAYS_LIMIT;

    private Paint mDividerPaint;

    /**
     * One entry per selected endpoint that has a cancel icon, pairing the cell with the icon
     * rectangle; tapping either one cancels that endpoint, and onDraw paints an icon for each
     * entry.
     */
    private final List<EndRegion> mEndRegions = new ArrayList<EndRegion>();

    public CalendarView(Context context) {
        super(context);
        initData();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    /**
     * 设置点击计数归零
     */
    void clearClickCount() {
        mClickCount = 0;
    }

    /**
     * 获取点击计数
     * @return 点击日历View的累计计数
     */
    int getClickCount() {
        return mClickCount;
    }

    private void initData() {
        mMonthIcon = new BitmapDrawable(
                getContext().getResources(), 
                BitmapFactory.decodeResource(
                        getContext().getResources(), 
                        R.drawable.date_widget_month_tag));

        // Today
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());

        // The three builders share one Calendar: addDaysBeforeStart leaves it back on today,
        // addValidDays leaves it 90 days later, and addDaysAfterLimit steps back one day from
        // there, so the order of the calls matters.
        addDaysBeforeStart(calendar);
        addValidDays(calendar);
        addDaysAfterLimit(calendar);

		for (CalendarCell cell : mCalendarCells)
		{
			LogUtils.d(TAG, "initData() -- cell.getDay is " +  cell.getDate().get(Calendar.DAY_OF_MONTH));
		}


        mCancelIcon = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.date_widget_cancel);

        LogUtils.d(TAG, "initData() -- mMonthIcon is " + mMonthIcon);
        // Half the cancel icon's width is kept as a margin, so an icon centred on a cell's
        // top-right corner still fits inside the view at the right edge and at the top.
        mPadding = mCancelIcon.getIntrinsicWidth() / 2;
        mCellHeight = getContext().getResources().getDimensionPixelSize(R.dimen.date_widget_cell_height);


        // Example: if today is a Wednesday, there are 2 leading invalid days plus 90 valid ones,
        // 92 cells; the last valid day is then a Monday, so 6 trailing days are added, giving 98
        // cells and 14 rows.
        mRowCount = mCalendarCells.size() / COLUMN_COUNT;
        mColumnX = new int[COLUMN_COUNT + 1];
        mRowY = new int[mRowCount + 1];

        int dividerColor = getContext().getResources().getColor(R.color.gray);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(dividerColor);
        mDividerPaint.setStrokeWidth(DIVIDER_STROKE_WIDTH);
        
        this.setBackgroundColor(getContext().getResources().getColor(R.color.mx_background_color));

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float eventX = event.getX();
                float eventY = event.getY();

                // Only the finger-up action is handled; every event, including down and move,
                // returns true so the view keeps receiving the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	mClickCount++;
                	
                    // A tap on a selected endpoint's cell or on its cancel icon cancels that
                    // endpoint, and this takes priority over normal selection.
                    if (!mEndRegions.isEmpty()) {
                        EndRegion selectRegion = null;
                        for (EndRegion region : mEndRegions) {
                            if (region.contains((int) eventX, (int) eventY)) {
                                CalendarCell cell = region.mCell;
                                // Cancelling check-in walks forward, clearing MIDDLE cells until
                                // the first cell that is not MIDDLE; any check-out cell stays
                                // selected.
                                if (cell.getSelectStatus() == SelectStatus.START_SELECT_CELL) {
                                    int index = mCalendarCells.indexOf(cell);
                                    cell.setSelectStatus(null);
                                    mSelectStartCell = null;

                                    for (int i = index + 1; i < mCalendarCells.size(); i++) {
                                        CalendarCell loopCell = mCalendarCells.get(i);
                                        if (loopCell.getSelectStatus() == SelectStatus.MIDDLE_SELECT_CELL) {
                                            loopCell.setSelectStatus(null);
                                        } else {
                                            break;
                                        }
                                    }
                                    selectRegion = region;
                                } else {
                                    // Any other region belongs to the check-out cell, which is
                                    // cleared while MIDDLE cells are cleared walking backwards,
                                    // stopping at the first cell that is not MIDDLE.
                                    int index = mCalendarCells.indexOf(cell);
                                    cell.setSelectStatus(null);
                                    mSelectEndCell = null;

                                    for (int i = index - 1; i >= 0; i--) {
                                        CalendarCell loopCell = mCalendarCells.get(i);
                                        if (loopCell.getSelectStatus() == SelectStatus.MIDDLE_SELECT_CELL) {
                                            loopCell.setSelectStatus(null);
                                        } else {
                                            break;
                                        }
                                    }
                                    selectRegion = region;
                                }

                                break;
                            }
                        }

                        if (selectRegion != null) {
                            mEndRegions.remove(selectRegion);
                            invalidate();

                            return true;
                        }
                    }

                    // getIncludingCell returns null when the tap falls on a divider or outside the
                    // grid, so such taps do nothing.
                    CalendarCell cell = getIncludingCell(eventX, eventY);
                    if (cell != null) {
                        if (cell.isInvalidCell()) {
                            if (mListener != null) {
                                mListener.onInvalidDateSelect(cell.getDate());
                            }
                        } else {
                            // With both ends set, taps on valid cells skip this branch and change
                            // nothing.
                            if (mSelectStartCell == null || mSelectEndCell == null) {
                                if (mSelectStartCell != null) {
                                    // With only check-in set, an earlier day is reported as
                                    // illegal, the same day is ignored because neither before nor
                                    // after holds, and a later day becomes check-out if it is
                                    // within the limit.
                                    if (cell.getDate().before(mSelectStartCell.getDate())) {
                                        if (mListener != null) {
                                            mListener.onIllegalDateSelect(mSelectStartCell.getDate(), cell.getDate());
                                        }
                                    } else if (cell.getDate().after(mSelectStartCell.getDate())) {
                                        int startIndex = mCalendarCells.indexOf(mSelectStartCell);
                                        int endIndex = mCalendarCells.indexOf(cell);

                                        // Example: with check-in at index 5, a tap at index 26
                                        // gives 21 > 20 and is rejected; index 25 gives exactly 20
                                        // and is accepted.
                                        if (endIndex - startIndex > mLimit) {
                                            if (mListener != null) {
                                                mListener.onOverLimit(mLimit);
                                            }
                                        } else {
                                            cell.setSelectStatus(SelectStatus.END_SELECT_CELL);
                                            Rect iconRect = calculateCancelIconBound(cell);
                                            EndRegion region = new EndRegion(cell, iconRect);
                                            mEndRegions.add(region);

                                            mSelectEndCell = cell;

                                            // Cells strictly between the two indexes become
                                            // MIDDLE; for adjacent days the loop runs zero times.
                                            for (int i = startIndex + 1; i < endIndex; i++) {
                                                CalendarCell loopCell = mCalendarCells.get(i);
                                                loopCell.setSelectStatus(SelectStatus.MIDDLE_SELECT_CELL);
                                            }

                                            invalidate();
                                        }
                                    }
                                } else if (mSelectEndCell != null) {
                                    // With only check-out set, an earlier day becomes the new
                                    // check-in if it is within the limit, and a later day discards
                                    // the check-out and starts over with that day as check-in.
                                    if (cell.getDate().before(mSelectEndCell.getDate())) {
                                        int startIndex = mCalendarCells.indexOf(cell);
                                        int endIndex = mCalendarCells.indexOf(mSelectEndCell);

                                        if (endIndex - startIndex > mLimit) {
                                            if (mListener != null) {
                                                mListener.onOverLimit(mLimit);
                                            }

                                            return true;
                                        }

                                        cell.setSelectStatus(SelectStatus.START_SELECT_CELL);
                                        Rect iconRect = calculateCancelIconBound(cell);
                                        EndRegion region = new EndRegion(cell, iconRect);

                                        mEndRegions.add(region);

                                        mSelectStartCell = cell;

                                        for (int i = startIndex + 1; i < endIndex; i++) {
                                            CalendarCell loopCell = mCalendarCells.get(i);
                                            loopCell.setSelectStatus(SelectStatus.MIDDLE_SELECT_CELL);
                                        }

                                        invalidate();

                                        return true;
                                    } else if (cell.getDate().after(mSelectEndCell.getDate())) {
                                        mSelectEndCell.setSelectStatus(null);
                                        // Clearing every region also drops the check-out icon; no
                                        // check-in exists at this point.
                                        mEndRegions.clear();

                                        mSelectEndCell = null;

                                        cell.setSelectStatus(SelectStatus.START_SELECT_CELL);
                                        mSelectStartCell = cell;

                                        Rect iconRect = calculateCancelIconBound(cell);
                                        EndRegion region = new EndRegion(cell, iconRect);
                                        mEndRegions.add(region);

                                        invalidate();

                                        return true;
                                    }
                                }

                                // True only when neither end was set on entry, because each branch
                                // above leaves at least one set; the tapped day then becomes
                                // check-in with a cancel icon.
                                if (mSelectStartCell == null && mSelectEndCell == null) {
                                    mSelectStartCell = cell;

                                    cell.setSelectStatus(CalendarCell.SelectStatus.START_SELECT_CELL);

                                    Rect iconRect = calculateCancelIconBound(cell);
                                    cell.getBound();

                                    EndRegion region = new EndRegion(cell, iconRect);
                                    mEndRegions.add(region);

                                    invalidate();
                                }
                            }
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Returns a rectangle of the icon's intrinsic size centred on the cell's top-right corner.
     * Example: a 40x40 icon on a cell with right 100 and top 50 gives left 80, right 120, top 30
     * and bottom 70. It reads the bound set by onMeasure, so the rectangle reflects the layout at
     * the time of selection.
     */
    private Rect calculateCancelIconBound(CalendarCell cell) {
        Rect bound = cell.getBound();

        int iconWidth = mCancelIcon.getIntrinsicWidth();
        int iconHeight = mCancelIcon.getIntrinsicHeight();

        int widthDiff = iconWidth / 2;
        int heightDiff = iconHeight / 2;

        Rect iconRect = new Rect();
        iconRect.left = bound.right - widthDiff;
        iconRect.right = bound.right + widthDiff;
        iconRect.top = bound.top - heightDiff;
        iconRect.bottom = bound.top + heightDiff;

        return iconRect;
    }

    /**
     * Stores the date for getStartDate. A day of the grid marks and uses the grid's own cell, so taps
     * measure from its index; a day outside the grid keeps a cell of its own. No region is created
     * for it.
     */
    public void setStartSelectCalendar(Calendar start) {
        if (start != null) {
            mSelectStartCell = new CalendarCell(start, getContext());
            mSelectStartCell.setMonthIcon(mMonthIcon);
            mSelectStartCell = getGridCell(mSelectStartCell, SelectStatus.START_SELECT_CELL);
        }
    }

    /**
     * Counterpart of setStartSelectCalendar for the check-out day; it marks the matching grid cell
     * END_SELECT_CELL.
     */
    public void setEndSelectCalendar(Calendar end) {
        if (end != null) {
            mSelectEndCell = new CalendarCell(end, getContext());
            mSelectEndCell.setMonthIcon(mMonthIcon);
            mSelectEndCell = getGridCell(mSelectEndCell, SelectStatus.END_SELECT_CELL);
        }
    }

    /**
     * The selectable grid cell of the same day as cell, marked with status, or cell itself when its
     * day is not in the grid.
     */
    private CalendarCell getGridCell(CalendarCell cell, SelectStatus status) {
        for (CalendarCell gridCell : mCalendarCells) {
            if (!gridCell.isInvalidCell() && StringUtils.compareCalendar(gridCell.getDate(), cell.getDate()) == 0) {
                gridCell.setSelectStatus(status);
                return gridCell;
            }
        }
        return cell;
    }

    /**
     * Moves start back to this week's Monday and adds one invalid cell per day up to today,
     * leaving start on today again. Example: a Wednesday has DAY_OF_WEEK 4, so diff is 2 and
     * Monday and Tuesday are added; a Sunday (1, shifted to 8) gives 6; a Monday gives 0.
     */
    private void addDaysBeforeStart(Calendar start) {
        int index = start.get(Calendar.DAY_OF_WEEK);
        if (index < INDEX_MONDAY) {
            index = index + 7;
        }

        int diff = index - INDEX_MONDAY;
        start.add(Calendar.DAY_OF_YEAR, -diff);

        if (diff > 0) {
            CalendarCell dateCell = null;
            for (int i = 0; i < diff; i++) {
                dateCell = new CalendarCell(start, getContext());
                dateCell.setMonthIcon(mMonthIcon);
                dateCell.setIsInvalidCell(true);
                mCalendarCells.add(dateCell);
                
				start.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * Pads from the day after the last valid day through Sunday with invalid cells, so the last
     * row is full. Example: a last valid Thursday has index 5, so diff is 3 and Friday, Saturday
     * and Sunday are added; a last valid Sunday (8) adds none.
     */
    private void addDaysAfterLimit(Calendar date) {
    	// step back to last day
        date.add(Calendar.DAY_OF_YEAR, -1);
    	
        int index = date.get(Calendar.DAY_OF_WEEK);
        if (index < INDEX_MONDAY) {
            index = index + 7;
        }

        int diff = INDEX_SUNDAY - index;

        if (diff > 0) {
            CalendarCell dateCell = null;
            for (int i = 1; i <= diff; i++) {
            	date.add(Calendar.DAY_OF_YEAR, 1);
            	
                dateCell = new CalendarCell(date, getContext());
                dateCell.setMonthIcon(mMonthIcon);
                dateCell.setIsInvalidCell(true);
                mCalendarCells.add(dateCell);
            }
        }
    }
    
    /**
     * Adds 90 valid cells, one per day from date onward, leaving date one day past the last of
     * them. Statuses come from the selection fields; when initData calls this during construction,
     * both fields are still null, so each cell takes the default case with no status.
     */
    private void addValidDays(Calendar date) {
    	
    	Calendar startSelectDate = null;
    	Calendar endSelectDate = null;
        if (mSelectStartCell != null) {
        	startSelectDate = mSelectStartCell.getDate();
        }

        if (mSelectEndCell != null) {
        	endSelectDate = mSelectEndCell.getDate();
        }
        
        CalendarCell dateCell = null;
        
        // go through next 90 days, set Status when start/end Check-In
        for (int i = 1; i <= 90; i++) {
        	dateCell = new CalendarCell(date, getContext());
            dateCell.setMonthIcon(mMonthIcon);

            
            // case 1: start Check-In
        	if (startSelectDate != null)
        	{
            	if (date.equals(startSelectDate))
            	{
            		dateCell.setSelectStatus(SelectStatus.START_SELECT_CELL);
            		dateCell.setIsInvalidCell(false);
            		mCalendarCells.add(dateCell);
            		date.add(Calendar.DAY_OF_YEAR, 1);
            		continue;
            	}
	            // case 2: start end Check-In, set middle cell from start to end
                else if (endSelectDate != null && startSelectDate != null && date.after(startSelectDate) && date.before(endSelectDate))
	            {
	        		dateCell.setIsInvalidCell(false);
	                dateCell.setSelectStatus(SelectStatus.MIDDLE_SELECT_CELL);
	                mCalendarCells.add(dateCell);
	                date.add(Calendar.DAY_OF_YEAR, 1);
	                continue;
	            }

        	}

            // case 3: end Check-In
            if (endSelectDate != null && date.equals(endSelectDate))
            {
            	dateCell.setIsInvalidCell(false);
                dateCell.setSelectStatus(SelectStatus.END_SELECT_CELL);
                mCalendarCells.add(dateCell);
                date.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }

            // default case:
    		dateCell.setIsInvalidCell(false);
            dateCell.setSelectStatus(null);
            mCalendarCells.add(dateCell);
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
    	
   }
    
    private int getRowIndex(CalendarCell cell) {
        int index = mCalendarCells.indexOf(cell);
        return index / COLUMN_COUNT;
    }

    private int getColumnIndex(CalendarCell cell) {
        int index = mCalendarCells.indexOf(cell);
        return index % COLUMN_COUNT;
    }

    /**
     * Maps a point to a cell from its column and row intervals; returns null when either lookup
     * misses, meaning the point is outside the grid or exactly on a boundary.
     */
    public CalendarCell getIncludingCell(float x, float y) {
        int i = getIndex(mColumnX, x);//返回触握点x的下表，“触点”去匹配某个屏幕划分X list，帅选出map的去一列 
        int j = getIndex(mRowY, y);//返回触握点y的下表，“触点”去匹配某个屏幕划分行 list，去帅位出map的取一行.

        if (i < mColumnX.length - 1 && j < mRowY.length - 1) {
            return mCalendarCells.get(getListIndexByGridPosition(j, i));
        }
        return null;
    }

    /**
     * Returns the first i with boundaries[i] < coordinate < boundaries[i+1], or
     * boundaries.length-1 when none matches, which getIncludingCell treats as a miss; because the
     * comparisons are strict, a point exactly on a divider misses.
     */
    private int getIndex(int[] boundaries, float coordinate) {
        int i = 0;
        for (; i < boundaries.length - 1; i++) {
            if (boundaries[i] < coordinate && coordinate < boundaries[i + 1]) {
                break;
            }
        }
        return i;
    }

    private int getListIndexByGridPosition(int rowIndex, int columnIndex) {
        return rowIndex * COLUMN_COUNT + columnIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height is each row plus its one-pixel divider, one closing divider, and mPadding
        // above the first row for the overhang of the cancel icons.
        int measuredHeight = (mCellHeight + DIVIDER_STROKE_WIDTH) * mRowCount + DIVIDER_STROKE_WIDTH + mPadding;
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Example: a width of 720 with padding 20 leaves 679, so the boundaries are 20, 117, 214,
        // and so on up to 699; the integer division spreads any remainder over the columns.
        int width = measuredWidth - mPadding * 2 - DIVIDER_STROKE_WIDTH;
        for (int i = 0; i < mColumnX.length; i ++) {
            mColumnX[i] = width * i / COLUMN_COUNT + mPadding;//屏幕按比例大花分list
        }

        for (int i = 0; i < mRowY.length; i ++) {
            mRowY[i] = (mCellHeight + DIVIDER_STROKE_WIDTH) * i + mPadding;//日历格子的行map
        }

        int columnIndex = 0;
        int rowIndex = 0;

        int x = 0;
        int y = 0;

        Rect cellBound = null;
        for (CalendarCell cell : mCalendarCells) {
            columnIndex = getColumnIndex(cell);
            rowIndex = getRowIndex(cell);

            x = mColumnX[columnIndex];
            y = mRowY[rowIndex];

            // Each bound starts one pixel past its left and top divider lines, so cells sit
            // between the dividers.
            cellBound = new Rect(x + DIVIDER_STROKE_WIDTH, y + DIVIDER_STROKE_WIDTH, mColumnX[columnIndex + 1], mRowY[rowIndex + 1]);
            cell.setBound(cellBound);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
		LogUtils.d(TAG, "onDraw() -- start");
        // Dividers are drawn first and cancel icons last, so the icons sit on top of the cell
        // corners they overlap.
        drawDivider(canvas);

        for (CalendarCell cell : mCalendarCells) {
        	cell.getBound();
            cell.draw(canvas);
        }

        drawCancelIcon(canvas);
    }

    private void drawCancelIcon(Canvas canvas) {
        if (!mEndRegions.isEmpty()) {
            for (EndRegion region : mEndRegions) {
                mCancelIcon.setBounds(region.mCancelIconRect);
                mCancelIcon.draw(canvas);
            }
        }
    }

    /**
     * Draws a horizontal line at each row boundary across the full grid width and a vertical line
     * at each column boundary down the full grid height.
     */
    private void drawDivider(Canvas canvas) {
        for (int i = 0; i < mRowY.length; i++) {
            canvas.drawLine(mColumnX[0], mRowY[i], mColumnX[COLUMN_COUNT], mRowY[i], mDividerPaint);
        }

        for (int i = 0; i < mColumnX.length; i++) {
            canvas.drawLine(mColumnX[i], mRowY[0], mColumnX[i], mRowY[mRowCount], mDividerPaint);
        }
    }

    public int getRowCount() {
        return mRowCount;
    }

    /**
     * DateWidgetActivity uses this margin to align its week header and tip text with the grid.
     */
    public int getPadding() {
        return mPadding;
    }

    /**
     * The date may come from a tap or from setStartSelectCalendar; the result is null while no
     * check-in is selected.
     */
    public Calendar getStartDate() {
        return mSelectStartCell == null ? null : mSelectStartCell.getDate();
    }

    public Calendar getEndDate() {
        return mSelectEndCell == null ? null : mSelectEndCell.getDate();
    }

    /**
     * Hit area for cancelling a selected endpoint: the icon rectangle is fixed when the endpoint
     * is selected, while the cell bound is read on each test.
     */
    private class EndRegion {
        private CalendarCell mCell;
        private Rect mCancelIconRect;

        private EndRegion(CalendarCell cell, Rect cancelIconRect) {
            mCell = cell;
            mCancelIconRect = cancelIconRect;
        }

        private boolean contains(int x, int y) {
            return mCell.getBound().contains(x, y) || mCancelIconRect.contains(x, y);
        }
    }

    /**
     * Callbacks for rejected taps: onOverLimit receives mLimit, onIllegalDateSelect receives the
     * current check-in and the earlier tapped day, and onInvalidDateSelect receives the date of a
     * padding cell.
     */
    public interface OnDateSelectListener {
        public void onOverLimit(int limit);

        public void onIllegalDateSelect(Calendar boundaryCheckInDate, Calendar itemCheckInDate);

        public void onInvalidDateSelect(Calendar itemCheckInDate);
    }
}
