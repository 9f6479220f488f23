/*
 * Date picker dialog built entirely in code. It has a header with previous and next arrows around
 * a month title, a weekday row, and a body in which a seven-column day grid and a year list share
 * one frame; tapping the title swaps between them. The selected date lives in a single Calendar
 * that the month adapter reads through the DatePickerController methods, while the adapter tracks
 * the displayed month itself. Day taps and year picks update that Calendar and notify every
 * listener added through registerOnDateChangedListener. The OK button, or a day tap when
 * single-tap closing is on, reports year, month and day to the callback and dismisses the dialog.
 */
package com.renredex.cxbx.view.datetimepicker.fourmob.datetimepicker.date;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 日期选择对话框: 上面是月份标题 (点击切换到年份列表) 和前后翻月的箭头, 下面是一个月的日历格子。
 * 点一天即选中 (setCloseOnSingleTapDay(true) 时直接确定), 确定按钮把选中的年、月 (从 0 开始)、日回调给
 * {@link OnDateSetListener}。
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    /** 两次振动的最小间隔 */
    private static final long VIBRATE_INTERVAL_MS = 125;

    /**
     * 选定日期的回调
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * 选中日期改变的通知 (给日历格子)
     */
    interface OnDateChangedListener {
        void onDateChanged();
    }

    /**
     * The only record of the chosen date. It starts at the current time until newInstance
     * overwrites it, and its month is zero-based as in Calendar.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * A set, so registering the same listener object twice still notifies it only once.
     */
    private final HashSet<OnDateChangedListener> mListeners = new HashSet<OnDateChangedListener>();
    private OnDateSetListener mCallBack;

    /**
     * Bounds of the year list. They must be set before the view is created, because the list is
     * built once in onCreateView.
     */
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private boolean mVibrate = true;
    private boolean mCloseOnSingleTapDay;

    private Vibrator mVibrator;
    /**
     * Uptime of the last vibration, used to throttle repeated taps.
     */
    private long mLastVibrate;

    private TextView mTitle;
    private GridView mDayGrid;
    private ListView mYearList;
    private SimpleMonthAdapter mMonthAdapter;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.mCallBack = onDateSetListener;
        // Calendar.set keeps the other fields, such as the time of day. With the default lenient
        // Calendar an out-of-range day rolls over, so set(2015, 3, 31) becomes May 1 because April
        // has 30 days.
        datePickerDialog.mCalendar.set(year, month, day);
        datePickerDialog.mVibrate = vibrate;
        return datePickerDialog;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /**
     * If minYear exceeds maxYear, the loop in onCreateView adds no years and the year list is
     * empty.
     */
    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    /**
     * 点一天后是否直接确定并关闭
     */
    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        mCloseOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar, because the view draws its own header.
        setStyle(STYLE_NO_TITLE, 0);
        // 没有振动权限时不振动
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, mVibrator stays null, and tryVibrate checks for that
            // before use.
            mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // Drops listeners left from a previous view of this fragment before the new adapter is
        // created.
        mListeners.clear();
        int padding = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        // 标题: ‹ 2015年6月 ›
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = createHeaderText(context, "‹");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter owns the displayed month, so the title is refreshed from it after
                // moving. The selected date in mCalendar is left unchanged.
                mMonthAdapter.moveMonth(-1);
                updateTitle();
            }
        });
        header.addView(prev, new LinearLayout.LayoutParams(dp(48), dp(48)));
        mTitle = createHeaderText(context, "");
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the year list and the day grid, depending on which one is
                // visible now.
                showYearList(mYearList.getVisibility() != View.VISIBLE);
            }
        });
        header.addView(mTitle, new LinearLayout.LayoutParams(0, dp(48), 1));
        TextView next = createHeaderText(context, "›");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonthAdapter.moveMonth(1);
                updateTitle();
            }
        });
        header.addView(next, new LinearLayout.LayoutParams(dp(48), dp(48)));
        root.addView(header);

        // 星期
        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(LinearLayout.HORIZONTAL);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Rotates the week to start at the locale's first day. Calendar weekdays run from 1
            // (Sunday) to 7, so with a first day of 2 (Monday), i=0 gives 2 and i=6 gives
            // (1+6)%7+1 = 1, which is Sunday.
            int dayOfWeek = (getFirstDayOfWeek() - 1 + i) % 7 + 1;
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // getShortWeekdays is indexed by Calendar's 1-7 weekday constants, which is exactly
            // the range the formula above yields.
            label.setText(shortWeekdays[dayOfWeek]);
            weekDays.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekDays);

        // 日历格子和年份列表叠在一起, 同时只显示一个
        FrameLayout body = new FrameLayout(context);
        mMonthAdapter = new SimpleMonthAdapter(context, this);
        mDayGrid = new GridView(context);
        mDayGrid.setNumColumns(7);
        mDayGrid.setAdapter(mMonthAdapter);
        mDayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleMonthAdapter.CalendarDay day = mMonthAdapter.getItem(position);
                // A null item means the cell holds no day, so a tap there is ignored without
                // vibration.
                if (day != null) {
                    tryVibrate();
                    onDayOfMonthSelected(day.year, day.month, day.day);
                }
            }
        });
        // Six rows of 40dp fit any month, because a month spans at most six calendar weeks.
        body.addView(mDayGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40) * 6));

        final List<String> years = new ArrayList<String>();
        // Adds one entry per year, inclusive at both ends. Position p therefore holds year
        // getMinYear()+p, which showYearList relies on.
        for (int year = getMinYear(); year <= getMaxYear(); year++) {
            years.add(String.valueOf(year));
        }
        mYearList = new ListView(context);
        mYearList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, years));
        mYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tryVibrate();
                // Reads the year back from the list text instead of computing it from the
                // position.
                onYearSelected(Integer.parseInt(years.get(position)));
                // Returns to the day grid once a year is chosen.
                showYearList(false);
            }
        });
        mYearList.setVisibility(View.GONE);
        body.addView(mYearList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40) * 6));
        root.addView(body);

        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryVibrate();
                onDoneButtonClick();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Sets the first title only after mMonthAdapter and mTitle both exist, because updateTitle
        // uses both.
        updateTitle();
        return root;
    }

    private TextView createHeaderText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(text);
        return textView;
    }

    private void showYearList(boolean show) {
        mYearList.setVisibility(show ? View.VISIBLE : View.GONE);
        mDayGrid.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            // Scrolls to the displayed year at position year - minYear. For example, 2015 with a
            // minYear of 1900 is position 115.
            mYearList.setSelection(mMonthAdapter.getYear() - getMinYear());
        }
    }

    /**
     * 标题显示日历格子当前的年月
     */
    private void updateTitle() {
        Calendar month = Calendar.getInstance();
        // clear() zeroes the time fields, so the title depends only on year and month.
        month.clear();
        month.set(mMonthAdapter.getYear(), mMonthAdapter.getMonth(), 1);
        // FORMAT_NO_MONTH_DAY drops the day, leaving month and year in the format of the current
        // locale.
        mTitle.setText(DateUtils.formatDateTime(getActivity(), month.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
    }

    /**
     * Shared by both selection paths. It tells every listener that the selected date changed, then
     * refreshes the title.
     */
    private void updatePickers() {
        for (OnDateChangedListener listener : mListeners) {
            listener.onDateChanged();
        }
        updateTitle();
    }

    private void onDoneButtonClick() {
        if (mCallBack != null) {
            // Month is passed zero-based, as Calendar stores it, so January arrives as 0.
            mCallBack.onDateSet(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // Dismisses the dialog even when no callback was set.
        dismiss();
    }

    private int dp(float value) {
        // Converts dp to pixels for this screen and truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void tryVibrate() {
        if (mVibrate && mVibrator != null) {
            long now = SystemClock.uptimeMillis();
            // Throttles vibration. With buzzes tried at 1000 and 1100 ms only the first fires,
            // because 100 < 125, while a try at 1125 would fire again.
            if (now - mLastVibrate >= VIBRATE_INTERVAL_MS) {
                mVibrator.vibrate(5);
                mLastVibrate = now;
            }
        }
    }

    @Override
    public int getMaxYear() {
        return mMaxYear;
    }

    @Override
    public int getMinYear() {
        return mMinYear;
    }

    @Override
    public int getFirstDayOfWeek() {
        // Taken from the Calendar's default locale, so the weekday headers follow the device
        // locale.
        return mCalendar.getFirstDayOfWeek();
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        // Builds a new CalendarDay from the current Calendar on every call.
        return new SimpleMonthAdapter.CalendarDay(mCalendar);
    }

    @Override
    public void onYearSelected(int year) {
        // 2月29日换到平年时改为2月28日
        Calendar target = Calendar.getInstance();
        target.clear();
        // target is used only to read the month's length. Day 1 avoids any rollover while doing
        // so.
        target.set(year, mCalendar.get(Calendar.MONTH), 1);
        // Without this cap, the lenient Calendar would roll Feb 29 of a non-leap year into Mar 1.
        // With it, 2016-02-29 moved to 2015 becomes min(29, 28) = 28.
        int day = Math.min(mCalendar.get(Calendar.DAY_OF_MONTH), target.getActualMaximum(Calendar.DAY_OF_MONTH));
        mCalendar.set(year, mCalendar.get(Calendar.MONTH), day);
        updatePickers();
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Replaces the whole date in one call. The month is zero-based.
        mCalendar.set(year, month, day);
        updatePickers();
        // With single-tap closing on, the date is reported and the dialog dismissed right after
        // the listeners have updated.
        if (mCloseOnSingleTapDay) {
            onDoneButtonClick();
        }
    }

    @Override
    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener onDateChangedListener) {
        // Listeners added here are notified on every date change until the view is rebuilt,
        // because onCreateView clears the set.
        mListeners.add(onDateChangedListener);
    }
}
