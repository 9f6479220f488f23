/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. The display settings handed to BitmapLoadCallBack; the app reads none of them.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
