/*
 * Formats and parses dates with java.text.SimpleDateFormat in the device's default locale and time
 * zone. Each method builds a new formatter on every call, so no formatter instance is ever shared
 * between threads.
 */
package com.torviro.mobile.helper;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {

    /**
     * 当前日期时间，如 2016年03月05日  09:07
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date());
    }

    /**
     * yyyyMMddHHmm 格式的时间转为秒；无法解析时返回当前时间的秒数
     */
    public static long getSecond(String yyyyMMddHHmm) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over, so those inputs also end in the current-time fallback.
            format.setLenient(false);
            return format.parse(yyyyMMddHHmm).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis() / 1000;
        }
    }

    /**
     * 按 pattern 格式化毫秒时间
     */
    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 今天的日期，如 03月05日
     */
    public static String getToday() {
        return new SimpleDateFormat("MM月dd日").format(new Date());
    }
}
