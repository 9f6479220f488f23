/*
 * Shows a DialogFragment with a RadialPickerLayout and an OK button, starting from the hour and
 * minute given to newInstance. Each wheel change and the OK click try a short vibration. This
 * happens only when vibration is enabled and the VIBRATE permission was found in onCreate, and at
 * most once per interval. OK reads the wheels, keeps the result as the next starting time, passes
 * it to the callback and dismisses. newInstance stores its inputs in fields; the public
 * no-argument constructor leaves the callback null and the time at 0:00.
 */
package com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 时间选择对话框: 时 (24 小时制)、分滚轮 ({@link RadialPickerLayout}) 和确定按钮, 确定时把小时 (0-23)
 * 和分钟回调给 {@link OnTimeSetListener}。
 */
public class TimePickerDialog extends DialogFragment {

    /** 两次振动的最小间隔 */
    private static final long VIBRATE_INTERVAL_MS = 125;

    /**
     * 选定时间的回调
     */
    public interface OnTimeSetListener {
        /**
         * hourOfDay is 0-23; view is the picker the values were read from.
         */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;
    private int mInitialHourOfDay;
    private int mInitialMinute;
    /**
     * Stays on unless newInstance or setVibrate turns it off.
     */
    private boolean mVibrate = true;

    /**
     * Stays null when the permission is missing, and tryVibrate treats null as "do not vibrate".
     */
    private Vibrator mVibrator;
    /**
     * uptimeMillis of the last pulse. It starts at 0, so the first call passes the interval check.
     */
    private long mLastVibrate;
    private RadialPickerLayout mTimePicker;

    public TimePickerDialog() {
    }

    /**
     * @param is24HourMode 只有 24 小时制 (调用方都传 true)
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate) {
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.mCallback = callback;
        timePickerDialog.mInitialHourOfDay = hourOfDay;
        timePickerDialog.mInitialMinute = minute;
        timePickerDialog.mVibrate = vibrate;
        return timePickerDialog;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /**
     * 选定分钟后是否直接确定并关闭: 不关闭 (调用方都传 false), 由确定按钮确定
     */
    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; theme 0 keeps the default theme for that
        // style.
        setStyle(STYLE_NO_TITLE, 0);
        // 没有振动权限时不振动
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // 8dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mTimePicker = new RadialPickerLayout(context);
        // initialize runs before the listener is attached, so opening the dialog causes no
        // vibration.
        mTimePicker.initialize(mInitialHourOfDay, mInitialMinute);
        mTimePicker.setOnValueSelectedListener(new RadialPickerLayout.OnValueSelectedListener() {
            @Override
            public void onValueSelected() {
                tryVibrate();
            }
        });
        root.addView(mTimePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates before onDoneButtonClick dismisses the dialog.
                tryVibrate();
                onDoneButtonClick();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onDoneButtonClick() {
        int hourOfDay = mTimePicker.getHours();
        int minute = mTimePicker.getMinutes();
        // 再次打开时从这次选的时间开始
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        // With no callback the dialog still closes, and the chosen time is only kept for the next
        // showing.
        if (mCallback != null) {
            mCallback.onTimeSet(mTimePicker, hourOfDay, minute);
        }
        dismiss();
    }

    private void tryVibrate() {
        if (mVibrate && mVibrator != null) {
            long now = SystemClock.uptimeMillis();
            // At most one pulse per 125 ms: scrolling through several values within 100 ms gives a
            // single vibration.
            if (now - mLastVibrate >= VIBRATE_INTERVAL_MS) {
                // The pulse lasts 5 ms.
                mVibrator.vibrate(5);
                mLastVibrate = now;
            }
        }
    }
}
