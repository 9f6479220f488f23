/*
 * Converts dp values, and sizes measured on a 1080×1920 design draft, into pixels for the current
 * screen, using the density and pixel size from the given context's display metrics.
 */
package com.renredex.cxbx.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtils {

    /** 设计稿尺寸(px)，getRealWidth/getRealHeight 按它换算到当前屏幕 */
    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把设计稿上的宽度换算为当前屏幕的宽度
     */
    public static int getRealWidth(Context context, int designWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scales linearly: 540 on a 720-pixel-wide screen gives 540 * 720 / 1080 = 360.
        return (int) (designWidth * dm.widthPixels / DESIGN_WIDTH + 0.5f);
    }

    /**
     * 把设计稿上的高度换算为当前屏幕的高度
     */
    public static int getRealHeight(Context context, int designHeight) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (designHeight * dm.heightPixels / DESIGN_HEIGHT + 0.5f);
    }
}
