/*
 * Reads and writes strings in one private SharedPreferences file that every call opens by the same
 * name; each save commits synchronously on the calling thread and ignores the boolean result.
 */
package com.torviro.mobile.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具；单独的文件，不随登录信息清除
 */
public class SharePrefUtil {

    private static final String FILE_NAME = "share_data";

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
