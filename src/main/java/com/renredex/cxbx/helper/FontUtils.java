/*
 * Loads typefaces from the app's assets and keeps each in a static map keyed by asset path, so
 * later calls for the same path return the same instance.
 */
package com.renredex.cxbx.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体工具：从assets加载字体，同一路径只加载一次
 */
public class FontUtils {

    private static final HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context, String assetPath) {
        // The lock covers both the lookup and the creation, so two threads asking for a new path
        // create it once.
        synchronized (sFonts) {
            Typeface font = sFonts.get(assetPath);
            if (font == null) {
                font = Typeface.createFromAsset(context.getAssets(), assetPath);
                sFonts.put(assetPath, font);
            }
            return font;
        }
    }
}
