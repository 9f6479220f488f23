/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Where a bitmap given to BitmapLoadCallBack came from; BitmapUtils keeps no cache, so
 * it is always decoded from the URI.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
