/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Loads an image (http(s):// or file:// URI) off the main thread by handing on to
 * Universal-Image-Loader, which ChengXieApp initialises, and reports back on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Decodes each image afresh through Universal-Image-Loader with memory and disk caching turned
 * off, unlike xUtils, which keeps bitmaps in its own caches; the Context passed to the constructor
 * is ignored.
 */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    /**
     * 加载uri指向的图片，结果交给callBack（主线程）；container本身不被修改
     */
    public <T extends View> void display(final T container, String uri,
                                         final BitmapLoadCallBack<T> callBack) {
        // 不使用内存/磁盘缓存：每次都从uri解码出新的Bitmap，回调方可以回收它
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .handler(new Handler(Looper.getMainLooper()))
                .build();
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        ImageLoader.getInstance().loadImage(uri, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, imageUri, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callBack.onLoadCompleted(container, imageUri, loadedImage, config,
                        BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callBack.onLoadFailed(container, imageUri, null);
            }
        });
    }
}
