package com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time;

import java.text.DateFormatSymbols;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 选时间的控件: 时、分两个滚轮 (12 小时制时再加上午 / 下午), 保存选中的时和分。
 */
public class RadialPickerLayout extends LinearLayout {

    /**
     * 时或分改变时通知对话框
     */
    interface OnValueSelectedListener {
        /**
         * @param minutePicked 分钟已选定 (点选, 或滑动停下且值变了)
         */
        void onValueSelected(boolean minutePicked);
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private NumberPicker mAmPmPicker;
    private boolean mIs24HourMode;
    private OnValueSelectedListener mListener;

    private int mMinuteScrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mMinuteChangedWhileScrolling;

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourPicker = createPicker(context);
        addView(mHourPicker);
        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        separator.setPadding(12, 0, 12, 0);
        addView(separator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMinutePicker = createPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setDisplayedValues(numbers(0, 59));
        addView(mMinutePicker);

        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyValueSelected(false);
            }
        });
        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mMinuteScrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 点了上下的数字
                    notifyValueSelected(true);
                } else {
                    mMinuteChangedWhileScrolling = true;
                    notifyValueSelected(false);
                }
            }
        });
        mMinutePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                mMinuteScrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE && mMinuteChangedWhileScrolling) {
                    mMinuteChangedWhileScrolling = false;
                    notifyValueSelected(true);
                }
            }
        });
    }

    /**
     * 设置初始的时 (0-23)、分和是否 24 小时制
     */
    void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        mIs24HourMode = is24HourMode;
        if (is24HourMode) {
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);
            mHourPicker.setDisplayedValues(numbers(0, 23));
            mHourPicker.setValue(hourOfDay);
        } else {
            mHourPicker.setMinValue(1);
            mHourPicker.setMaxValue(12);
            mHourPicker.setDisplayedValues(numbers(1, 12));
            mHourPicker.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
            mAmPmPicker = createPicker(getContext());
            mAmPmPicker.setMinValue(0);
            mAmPmPicker.setMaxValue(1);
            mAmPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());
            mAmPmPicker.setValue(hourOfDay < 12 ? 0 : 1);
            addView(mAmPmPicker);
        }
        mMinutePicker.setValue(minute);
    }

    void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 选中的小时 (0-23)
     */
    public int getHours() {
        if (mIs24HourMode) {
            return mHourPicker.getValue();
        }
        return mHourPicker.getValue() % 12 + (mAmPmPicker.getValue() == 1 ? 12 : 0);
    }

    /**
     * 选中的分钟
     */
    public int getMinutes() {
        return mMinutePicker.getValue();
    }

    private void notifyValueSelected(boolean minutePicked) {
        if (mListener != null) {
            mListener.onValueSelected(minutePicked);
        }
    }

    private static NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // 只能滚动或点选, 不弹出键盘
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static String[] numbers(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = String.format("%02d", i);
        }
        return values;
    }
}
