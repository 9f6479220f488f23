/*
 * Loads grid-sized thumbnails of local image files for the UI. loadNativeImage answers straight
 * from an LRU memory cache, or queues a decode on a two-thread pool and later posts the bitmap to
 * the main thread through the caller's callback. The one instance from getUtils owns the cache,
 * the pool and the main-thread Handler. Cached thumbnails therefore outlive the screens that asked
 * for them, until clearCache is called or the LRU evicts them.
 */
package com.renredex.cxbx.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载：后台解码，结果缓存在内存，回调在主线程
 */
public class BitmapUtils {

    private static BitmapUtils mInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 缩略图加载完成的回调
     */
    public interface NativeImageCallBack {
        public void onImageLoader(Bitmap bitmap, String path);
    }

    private BitmapUtils() {
        // 最多用八分之一的可用内存
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // maxMemory is in bytes, like sizeOf below, so a 256 MB heap gives a 32 MB cache.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times the number of rows: the pixel memory the bitmap holds.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * synchronized, so two threads calling at once still get one instance.
     */
    public static synchronized BitmapUtils getUtils() {
        if (mInstance == null) {
            mInstance = new BitmapUtils();
        }
        return mInstance;
    }

    /**
     * 返回已缓存的缩略图；没有缓存时返回null，在后台加载后通过 callBack 送回
     */
    public Bitmap loadNativeImage(final String path, final NativeImageCallBack callBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap != null) {
            // On a cache hit the bitmap comes back at once and the callback is not called.
            return bitmap;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbnail = decodeThumbnail(path);
                if (thumbnail != null) {
                    mMemoryCache.put(path, thumbnail);
                }
                // Posted even when decoding failed, so the callback can receive a null bitmap.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(thumbnail, path);
                    }
                });
            }
        });
        // null means the image will arrive later through callBack.
        return null;
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * 按网格格子(约屏宽的三分之一)缩小解码
     */
    private Bitmap decodeThumbnail(String path) {
        // Target in pixels from the system display metrics; a screen 1080 px wide gives 360.
        int target = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Uses the shorter side and stops before it would drop below the target. With a 4000x3000
        // photo and a target of 360, the next step would give 3000/16 = 187 < 360, so the sample
        // size is 8 and the bitmap about 500x375. The target > 0 test keeps the loop from running
        // forever when the width is under 3 px.
        while (target > 0 && side / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
