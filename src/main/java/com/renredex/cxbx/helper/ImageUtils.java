package com.renredex.cxbx.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片工具：加载网络/本地图片(Universal-Image-Loader，由ChengXieApp初始化)，通知图库
 */
public class ImageUtils {

    /**
     * 加载图片；uri 为 http(s):// 或 file: 地址，null 取消该ImageView上未完成的加载
     */
    public static void loadImage(ImageView imageView, String uri) {
        loadImage(imageView, uri, null);
    }

    /**
     * 加载图片并监听加载结果
     */
    public static void loadImage(ImageView imageView, String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(toLoaderUri(uri), imageView, listener);
    }

    /**
     * 通知图库扫描新图片
     */
    public static void updateGrally(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 清除内存中的图片缓存
     */
    public static void clearChache() {
        // Only the memory cache is cleared, so images already in the disk cache stay there.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * UIL only knows "file:///path". Local addresses also come as "file:/path" (File.toURI) and,
     * when a caller prefixes such an address again, as "file://file:/path"; all become "file:///path".
     */
    private static String toLoaderUri(String uri) {
        // Null and non-file addresses such as http(s) are passed on unchanged.
        if (uri == null || !uri.startsWith("file:")) {
            return uri;
        }
        String path = uri;
        while (path.startsWith("file:")) {
            path = path.substring("file:".length()).replaceFirst("^/+", "");
        }
        return "file:///" + path;
    }
}
