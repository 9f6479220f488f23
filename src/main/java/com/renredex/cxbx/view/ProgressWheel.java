/*
 * Custom view that draws a grey full ring and, on top of it, a green round-capped arc whose sweep
 * in degrees equals the current progress. Both paints share a 4dp stroke set once in the
 * constructor. onDraw fits the largest centered square into the padded area and insets it by half
 * the stroke so the line is not clipped.
 */
package com.renredex.cxbx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条: 底圈加上从 12 点钟方向顺时针画的进度弧, 进度 0-360 (360 为整圈)。
 * 进度可以在工作线程里修改, 重绘用 postInvalidate()。
 */
public class ProgressWheel extends View {

    private static final int FULL = 360;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    /**
     * volatile, so a value written on a worker thread is seen by the UI thread in onDraw.
     */
    private volatile int mProgress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(width);
        mRimPaint.setColor(0xFFDDDDDD);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(width);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(0xFF43A047);
    }

    /**
     * 进度加 1 (最多 360)
     */
    public void incrementProgress() {
        // Stops at 360 so the arc never sweeps past a full circle. A redraw is still posted even
        // when the value did not change.
        if (mProgress < FULL) {
            mProgress++;
        }
        postInvalidate();
    }

    /**
     * 设置进度 (0-360)
     */
    public void setProgress(int progress) {
        // Unlike incrementProgress this does not clamp the value. Callers must keep it in the
        // 0-360 range themselves.
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mBarPaint.getStrokeWidth() / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        // Example: a 100x60 view with no padding gives size 60, left 20 and top 0. With a 4px
        // stroke (half 2) the arc box runs from 22,2 to 78,58.
        mBounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mBounds, 0, FULL, false, mRimPaint);
        // A start angle of -90 means 12 o'clock, because drawArc measures from 3 o'clock and
        // positive sweeps go clockwise.
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
    }
}
