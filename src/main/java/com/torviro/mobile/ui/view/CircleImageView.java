/*
 * Draws the view's image as a filled circle instead of letting ImageView draw it. onDraw gets a
 * bitmap for the current drawable, scales and centres it through a shader matrix so it covers the
 * padded content area, then paints the largest circle that fits. super.onDraw is never called, so
 * scaleType and the image matrix have no effect.
 */
package com.torviro.mobile.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片居中裁剪后画在内容区内最大的圆里。
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /** 由非位图 Drawable 画出的位图, 按 Drawable 和尺寸缓存 */
    private Drawable mRenderedDrawable;
    private Bitmap mRenderedBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a drawable, or when padding leaves no content area.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        // 居中裁剪
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Centre-crop example: content 100x100 with a 200x100 bitmap gives scale max(0.5, 1) = 1
        // and dx = paddingLeft − 50, so the middle 100 columns fill the area.
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);

        // The radius uses the shorter side, so a 100x60 content area gets a 30px circle centred in
        // it.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cached rendering is reused only for the same drawable instance at the same content
        // size; any change redraws it.
        if (drawable != mRenderedDrawable || mRenderedBitmap == null
                || mRenderedBitmap.getWidth() != width || mRenderedBitmap.getHeight() != height) {
            // 颜色、形状等 Drawable 按内容区大小画成位图
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // setBounds resizes the drawable itself to the content area before it is drawn into
            // the bitmap.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            mRenderedDrawable = drawable;
            mRenderedBitmap = bitmap;
        }
        return mRenderedBitmap;
    }
}
