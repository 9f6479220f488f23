/*
 * Formats times for display and for file names, and throttles repeated clicks. getCreateTime and
 * getTimeFromMillisecond pass their input through toMillis, so they take seconds or milliseconds,
 * while getExpenseTime always treats its input as seconds. Each call builds a new SimpleDateFormat
 * with the default locale and time zone. isFastDoubleClick shares one static timestamp across
 * every caller and is synchronized on the class.
 */
package com.renredex.cxbx.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.renredex.cxbx.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {

    /** 两次点击的最小间隔(ms) */
    private static final long CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /**
     * 是否为快速重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long interval = time - lastClickTime;
        // Only an accepted click moves lastClickTime, so the window runs from the last accepted
        // one. With a click accepted at 0 ms, one at 500 ms returns true, and one at 900 ms
        // returns false and becomes the new base. An interval of 0 or below also returns false.
        if (0 < interval && interval < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 当前时间，用作文件名，如 20160305090712
     */
    public static String getStringDate2() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * 费用时间(秒)，如 2016年03月05日 09:07
     */
    public static String getExpenseTime(long seconds) {
        // Multiplies by 1000 itself instead of using toMillis, so a millisecond value passed here
        // would be scaled a second time.
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(seconds * 1000));
    }

    /**
     * 创建日期，同一天的结果相同，如 03月05日
     */
    public static String getCreateTime(long time) {
        return new SimpleDateFormat("MM月dd日").format(new Date(toMillis(time)));
    }

    /**
     * 相对时间：1分钟内、n分钟前、n小时前、昨天 HH:mm、MM-dd HH:mm，往年为 yyyy-MM-dd
     */
    public static String getTimeFromMillisecond(Context context, long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // This check comes before any calendar test. Anything under a minute, including a time
        // slightly in the future, gets the one-minute label, and a time 30 minutes ago just after
        // midnight still reads as minutes rather than yesterday.
        if (diff < 60 * 1000L) {
            return context.getString(R.string.label_one_minute_before);
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division truncates: 150000 ms gives 2分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            // Same truncation here: an item 5 h 50 min old on the same day shows 5小时前.
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(then.getTime());
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(then.getTime());
    }

    /**
     * Expense times come in seconds and message times in milliseconds; a value below 10^11
     * (year 5138 in seconds, 1973 in milliseconds) is taken as seconds.
     */
    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }
}
