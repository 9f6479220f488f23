/*
 * Stand-in for the Umeng analytics SDK, written for this project: only the members the app calls.
 * Nothing is recorded or sent; both calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
