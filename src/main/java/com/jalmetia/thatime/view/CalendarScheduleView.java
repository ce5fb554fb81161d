/*
 * Draws one month as seven equal rows of seven cells. Each onDraw first sizes the cells from the
 * current view size, then writes the weekday header, then each day number with its circle.
 * setCurrentDate keeps year, month and date in step and redraws; until then the current month is
 * shown. The colour and size setters and setmSelectableDates do not call invalidate, so their
 * changes appear on the next redraw.
 */
package com.jalmetia.thatime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalmetia.thatime.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month grid. Row 0 holds the weekday header starting with 日, and rows 1-6 hold the days. Dates in
 * mSelectableDates that fall in the shown month get a circle behind their number.
 */
public class CalendarScheduleView extends View {

    private DisplayMetrics displayMetrics;
    private Paint paint;
    /**
     * Cell width and height in pixels, set by integer division in each onDraw: a 1000-pixel width
     * gives 142 per column and leaves 6 pixels unused at the right.
     */
    private int mColumnWidth;
    private int mRowHeight;

    private static final int NUMS_COLUMN = 7;
    private static final int NUMS_ROW = 7;

    private int mCurrentYear;
    private int mCurrentMonth;

    /**
     * Used only for the day count in drawDateText; the first weekday comes from mCurrentYear and
     * mCurrentMonth, so all three must describe the same month, as setCurrentDate ensures.
     */
    private Date date;

    //颜色属性
    private int mWeekColor = Color.parseColor("#8B8B8B");
    private int mMonthDateColor = Color.parseColor("#000000");
    private int mSelectableDayColor = Color.parseColor("#00bcbe");

    //大小属性
    private int mWeekSize = 10;
    /**
     * Text sizes are in scaled pixels, since drawing multiplies them by scaledDensity: 10 at a
     * scaledDensity of 3 gives 30 pixels.
     */
    private int mDateSize = 10;
    /**
     * Recomputed from the column width on every circle drawn, so a value given to setmCircleR
     * lasts only until the next draw.
     */
    private float mCircleR;

    /**
     * Day number per cell, indexed [row][column]; drawDateText writes rows 1 to 6 and never row 0,
     * the header.
     */
    private int[][] days = new int[NUMS_ROW][NUMS_COLUMN];

    private List<Date> mSelectableDates = new ArrayList<>();

    public CalendarScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        displayMetrics = getResources().getDisplayMetrics();
        Calendar now = Calendar.getInstance();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCurrentYear = now.get(Calendar.YEAR);
        // 1-based month, as in setCurrentDate
        mCurrentMonth = now.get(Calendar.MONTH) + 1;

        date = new Date();
    }

    /**
     * Reads year and month by formatting the date with TimeUtils and parsing the digits, so "MM"
     * gives a 1-based month like the constructor's; invalidate then schedules a redraw.
     */
    public void setCurrentDate(Date date) {
        mCurrentYear = Integer.parseInt(TimeUtils.date2String(date, "yyyy"));
        mCurrentMonth = Integer.parseInt(TimeUtils.date2String(date, "MM"));
        this.date = date;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthResult, heightResult;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under AT_MOST the size is capped by the offered size.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthResult = Math.min(displayMetrics.densityDpi * 100, widthSpecSize);
        } else {
            widthResult = widthSpecSize;
        }

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            heightResult = Math.min(displayMetrics.densityDpi * 120, heightSpecSize);
        } else {
            heightResult = heightSpecSize;
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mColumnWidth = getWidth() / NUMS_COLUMN;
        mRowHeight = getHeight() / NUMS_ROW;

        drawDayOfWeekText(canvas);
        drawDateText(canvas);
    }

    private void drawDayOfWeekText(Canvas canvas) {
        int rowNum = 0;
        int columnNum = 0;
        String[] day = {"日", "一", "二", "三", "四", "五", "六"};
        for (int c = 0; c < NUMS_COLUMN; c++) {
            columnNum = c;
            paint.setTextSize(mWeekSize * displayMetrics.scaledDensity);
            paint.setColor(mWeekColor);
            // Centres each one-character label by taking its width to be the text size rather than
            // measuring it.
            int x = (int) (columnNum * mColumnWidth + (mColumnWidth - paint.getTextSize()) / 2);
            // Centres the text vertically: ascent is negative, so with an ascent of -30 and a
            // descent of 8 the baseline sits 11 pixels below the row centre.
            int y = (int) (rowNum * mRowHeight + mRowHeight / 2 - (paint.ascent() + paint.descent()) / 2);

            canvas.drawText(day[c], x, y, paint);
        }
    }

    private void drawDateText(Canvas canvas) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Number of days in the month of date, 28 to 31; it is read before the loop below reuses
        // calendar for other dates.
        int nowDateOfMonth = calendar.getActualMaximum(Calendar.DATE);

        // The placement below puts the 1st in column firstDay - 1, so a week index of 1 lands
        // under 日 and 7 under 六.
        int firstDay = TimeUtils.getWeekIndex(TimeUtils.string2Date(String.valueOf(mCurrentYear) + "-"
                + String.valueOf(mCurrentMonth) + "-" + "01", "yyyy-MM-dd"));

        int rowNum = 0;
        int columnNum = 0;
        //绘制文字
        for (int x = 1; x <= nowDateOfMonth; x++) {
            // The offset x + firstDay - 2 counts day cells from the top left. With firstDay 7, the
            // 1st has offset 6 (row 1, column 6), the 2nd offset 7 (row 2, column 0) and the 31st
            // offset 36 (row 6, column 1).
            rowNum = ((x + firstDay - 1 - 1) / NUMS_COLUMN + 1);
            columnNum = ((x + firstDay - 1 - 1) % NUMS_COLUMN);
            days[rowNum][columnNum] = x;
            // Only selectable dates in the shown month are circled. The circle is drawn before the
            // number so the text stays on top.
            for (Date date : mSelectableDates) {
                calendar.setTime(date);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is 0-based, hence the + 1 to match mCurrentMonth; a date listed
                // twice has its circle drawn twice.
                if (day == x && calendar.get(Calendar.YEAR) == mCurrentYear
                        && calendar.get(Calendar.MONTH) + 1 == mCurrentMonth) {
                    drawSelectableBackground(canvas, rowNum, columnNum);
                }
            }
            paint.setTextSize(mDateSize * displayMetrics.scaledDensity);
            paint.setColor(mMonthDateColor);
            // Unlike the header, the number is centred by its measured width, so one-digit and
            // two-digit days both sit in the middle of the cell.
            int x2 = (int) (
                    columnNum * mColumnWidth + (mColumnWidth - paint.measureText(x + ""))
                            / 2);
            int y2 = (int) (rowNum * mRowHeight + mRowHeight / 2 - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(x + "", x2, y2, paint);
        }
    }

    /**
     * 画圆形背景
     */
    private void drawSelectableBackground(Canvas canvas, int rowNum, int columnNum) {

        //绘制边框
        Paint paint2 = new Paint();
        paint2.setColor(mSelectableDayColor);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);
        float cX = columnNum * mColumnWidth + mColumnWidth / 2;
        float cY = rowNum * mRowHeight + mRowHeight / 2;
        // The radius is 80% of half the column width, with the half taken in integers: a 142-pixel
        // column gives 71 * 0.8 = 56.8.
        mCircleR = (float) (mColumnWidth / 2 * 0.8);
        canvas.drawCircle(cX, cY, mCircleR, paint2);
    }

    public int getmWeekColor() {
        return mWeekColor;
    }

    public void setmWeekColor(int mWeekColor) {
        this.mWeekColor = mWeekColor;
    }

    public int getmMonthDateColor() {
        return mMonthDateColor;
    }

    public void setmMonthDateColor(int mMonthDateColor) {
        this.mMonthDateColor = mMonthDateColor;
    }

    public int getmSelectableDayColor() {
        return mSelectableDayColor;
    }

    public void setmSelectableDayColor(int mSelectableDayColor) {
        this.mSelectableDayColor = mSelectableDayColor;
    }

    public int getmWeekSize() {
        return mWeekSize;
    }

    public void setmWeekSize(int mWeekSize) {
        this.mWeekSize = mWeekSize;
    }

    public int getmDateSize() {
        return mDateSize;
    }

    public void setmDateSize(int mDateSize) {
        this.mDateSize = mDateSize;
    }

    public float getmCircleR() {
        return mCircleR;
    }

    public void setmCircleR(float mCircleR) {
        this.mCircleR = mCircleR;
    }

    /**
     * Returns the live list, so changes made through it appear at the next redraw.
     */
    public List<Date> getmSelectableDates() {
        return mSelectableDates;
    }

    /**
     * The view keeps a copy of the dates in its own list, so the caller's list is never cleared.
     */
    public void setmSelectableDates(List<Date> mSelectableDates) {
        // Copying before clearing matters when the argument is this view's own list from
        // getmSelectableDates, since clearing first would empty it before addAll. A null argument
        // throws here and leaves the old dates in place.
        List<Date> dates = new ArrayList<>(mSelectableDates);
        this.mSelectableDates.clear();
        this.mSelectableDates.addAll(dates);
    }
}
