/*
 * Wraps Intent creation for opening pages, with optional extras, and passes dp-to-px conversion on
 * to DisplayUtils.
 */
package com.renredex.cxbx.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具
 */
public class ActivityUtils {

    /**
     * 打开页面
     */
    public static void openPage(Context context, Class<?> cls) {
        // Same as opening the page with no extras.
        openPage(context, null, cls);
    }

    /**
     * 打开页面并传递参数
     */
    public static void openPage(Context context, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Application or adapter contexts have no task of their own to start into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面并等待返回结果
     */
    public static void openPageForResult(Activity activity, Bundle bundle, Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The caller is always an Activity here, so no NEW_TASK flag is added. The result arrives
        // in that activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        return DisplayUtils.dip2px(context, dpValue);
    }
}
