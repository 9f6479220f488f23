/*
 * Shrinks an image file in two decode passes and writes the result out as a JPEG of quality 80.
 */
package com.renredex.cxbx.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具
 */
public class BitmapUtil {

    /** 压缩后图片长边的上限(px) */
    private static final int MAX_SIDE = 1280;
    /** JPEG质量 */
    private static final int QUALITY = 80;

    /**
     * 把 srcPath 的图片缩小并压缩成JPEG保存到 destPath，返回压缩后的图片；失败返回null
     */
    public static Bitmap saveBitmap2Sdcard(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size only while the halved side stays at least 1280. A 4000x3000
        // photo gets 2 and decodes to 2000x1500, while a 2000x1500 one stays at 1. An unreadable
        // file reports a size of -1 and keeps 1, and the second decode then returns null.
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
