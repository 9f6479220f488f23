/*
 * Stand-in for the ShareSDK framework entry point: the stand-in has no server, keys or
 * assets/ShareSDK.xml to load, so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
        // nothing to initialise in the stand-in
    }
}
