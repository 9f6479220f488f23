/*
 * Supplies the cells of a seven-column month grid: first some blank cells that line the 1st up
 * with the controller's first day of week, then one cell per day. The constructor registers the
 * adapter with the controller. On each date change the adapter jumps to the month of the selected
 * day, and moveMonth shifts the shown month within the controller's year range. Both paths go
 * through setDisplayedMonth, which recomputes the day and blank counts and calls
 * notifyDataSetChanged. getView reads the selected day from the controller when it binds a cell,
 * so the circle follows the current selection without extra state here.
 */
package com.renredex.cxbx.view.datetimepicker.fourmob.datetimepicker.date;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 一个月的日历格子 (7 列): 月初按一周的第一天空出几格, 之后每格一天。选中的日期画成圆形高亮,
 * 今天用强调色。显示的月份可以前后翻, 选中日期改变时跳到选中日期所在的月份。
 */
public class SimpleMonthAdapter extends BaseAdapter implements DatePickerDialog.OnDateChangedListener {

    /**
     * Opaque ARGB accent, used both as the fill of the selected day's circle and as the text
     * colour of today.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF33B5E5;

    private final Context mContext;
    private final DatePickerController mController;

    private int mYear;
    private int mMonth;
    /** 月初空出的格数 */
    private int mLeadingBlanks;
    private int mDaysInMonth;

    public SimpleMonthAdapter(Context context, DatePickerController datePickerController) {
        mContext = context;
        mController = datePickerController;
        // The onDateChanged call that follows sets year, month and counts from the selected day,
        // so getCount already has a value before any list asks for it.
        mController.registerOnDateChangedListener(this);
        onDateChanged();
    }

    /** 显示中的年份 */
    int getYear() {
        return mYear;
    }

    /** 显示中的月份 (从 0 开始) */
    int getMonth() {
        return mMonth;
    }

    /**
     * 前后翻 offset 个月, 不超出年份范围
     */
    void moveMonth(int offset) {
        // Months are flattened into one index so an offset can cross a year boundary: for 2023,
        // month 11 (December) and offset 1, the index is 2023*12+11+1 = 24288, which gives year
        // 2024 and month 0.
        int index = mYear * 12 + mMonth + offset;
        int year = index / 12;
        // A move that leaves the controller's min/max year range is ignored, and the shown month
        // stays as it was.
        if (year < mController.getMinYear() || year > mController.getMaxYear()) {
            return;
        }
        setDisplayedMonth(year, index % 12);
    }

    private void setDisplayedMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 are set
        // before the queries below.
        calendar.clear();
        calendar.set(year, month, 1);
        // The actual maximum accounts for month length and leap years, e.g. 29 for February 2024.
        mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 7 keeps the difference
        // non-negative before the modulo. If the 1st is a Tuesday (3) and the first day of week is
        // 2 (Monday), (3-2+7)%7 gives 1 blank; with 1 (Sunday) it gives 2.
        mLeadingBlanks = (calendar.get(Calendar.DAY_OF_WEEK) - mController.getFirstDayOfWeek() + 7) % 7;
        notifyDataSetChanged();
    }

    @Override
    public void onDateChanged() {
        // The grid jumps to the month that holds the selected day, which replaces any month
        // reached earlier through moveMonth.
        CalendarDay selected = mController.getSelectedDay();
        setDisplayedMonth(selected.year, selected.month);
    }

    @Override
    public int getCount() {
        // The cell count is blanks plus days, e.g. 1 + 30 = 31 for a 30-day month that starts one
        // cell in; the last row is left short, not padded.
        return mLeadingBlanks + mDaysInMonth;
    }

    /**
     * @return 这一格的日期, 月初的空格为 null
     */
    @Override
    public CalendarDay getItem(int position) {
        // Positions before mLeadingBlanks are blank cells. Later positions map to day = position -
        // blanks + 1, so with 2 blanks, position 2 is the 1st.
        if (position < mLeadingBlanks) {
            return null;
        }
        return new CalendarDay(mYear, mMonth, position - mLeadingBlanks + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which is how the blank
        // cells become unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= mLeadingBlanks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, as this method creates it. A new cell is a
        // centred 40dp-high text view that fills its column.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(mContext);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        CalendarDay day = getItem(position);
        if (day == null) {
            cell.setText("");
            // A blank cell has to clear any circle left over from a recycled day cell.
            cell.setBackgroundDrawable(null);
            return cell;
        }
        cell.setText(String.valueOf(day.day));
        CalendarDay selected = mController.getSelectedDay();
        // Today is read again on each bind, so the highlight follows the device clock.
        Calendar today = Calendar.getInstance();
        // The selected day takes precedence: when it is also today, the cell gets the circle and
        // white text.
        if (day.equals(selected)) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(HIGHLIGHT_COLOR);
            cell.setBackgroundDrawable(circle);
            cell.setTextColor(Color.WHITE);
        } else {
            // Clears a circle that a recycled cell may still carry from a previous selection.
            cell.setBackgroundDrawable(null);
            boolean isToday = day.year == today.get(Calendar.YEAR) && day.month == today.get(Calendar.MONTH)
                    && day.day == today.get(Calendar.DAY_OF_MONTH);
            cell.setTextColor(isToday ? HIGHLIGHT_COLOR : Color.DKGRAY);
        }
        return cell;
    }

    /**
     * 一天 (月份从 0 开始)
     */
    public static class CalendarDay {
        /**
         * Year, month from 0 (as in Calendar) and day of month from 1.
         */
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public CalendarDay(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public boolean equals(Object o) {
            // Compares field by field, which lets getView match a freshly built cell day against
            // the controller's selected day.
            if (!(o instanceof CalendarDay)) {
                return false;
            }
            CalendarDay other = (CalendarDay) o;
            return year == other.year && month == other.month && day == other.day;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since equal fields always produce the same hash.
            return (year * 12 + month) * 31 + day;
        }
    }
}
