/*
 * Lays out two NumberPicker wheels side by side, hours 0-23 and minutes 0-59, with a colon label
 * between them, and reports their current values as the selected time. Both wheels share one
 * change listener that forwards every scroll to the OnValueSelectedListener set through
 * setOnValueSelectedListener. TimePickerDialog sets that listener right after it creates the view.
 */
package com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 选时间的控件: 时 (0-23)、分两个滚轮, 保存选中的时和分。
 */
public class RadialPickerLayout extends LinearLayout {

    /**
     * 时或分改变时通知对话框
     */
    interface OnValueSelectedListener {
        void onValueSelected();
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private OnValueSelectedListener mListener;

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourPicker = createPicker(context);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        // The displayed labels are zero-padded strings for the same range, so hour 7 shows as 07;
        // their count matches max - min + 1.
        mHourPicker.setDisplayedValues(numbers(0, 23));
        addView(mHourPicker);
        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // This padding is in raw pixels, not dp.
        separator.setPadding(12, 0, 12, 0);
        addView(separator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMinutePicker = createPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setDisplayedValues(numbers(0, 59));
        addView(mMinutePicker);

        // One listener serves both wheels and ignores which wheel moved and the old and new
        // values; it only signals that the selection changed.
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mListener.onValueSelected();
            }
        };
        mHourPicker.setOnValueChangedListener(onChange);
        mMinutePicker.setOnValueChangedListener(onChange);
    }

    /**
     * 设置初始的时 (0-23) 和分
     */
    void initialize(int hourOfDay, int minute) {
        // NumberPicker.setValue does not fire the value-change listener, so setting the initial
        // time produces no callback.
        mHourPicker.setValue(hourOfDay);
        mMinutePicker.setValue(minute);
    }

    void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 选中的小时 (0-23)
     */
    public int getHours() {
        return mHourPicker.getValue();
    }

    /**
     * 选中的分钟
     */
    public int getMinutes() {
        return mMinutePicker.getValue();
    }

    private static NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // 只能滚动或点选, 不弹出键盘
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static String[] numbers(int from, int to) {
        // Builds to - from + 1 labels, so 0..59 gives 60 entries from "00" to "59".
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = String.format("%02d", i);
        }
        return values;
    }
}
