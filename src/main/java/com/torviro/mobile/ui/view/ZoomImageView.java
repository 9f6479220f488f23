/*
 * Shows a drawable through an image matrix made of two parts: a base matrix that fits the whole
 * image centred in the padded area, and a supplementary matrix that holds the user's zoom and pan.
 * Pinches go to a scale detector, and double taps and drags go to a gesture detector. Each of
 * these changes only the supplementary matrix and then calls applyMatrix, which clamps the
 * translation, combines the two matrices and sets the result. resetMatrix rebuilds the base and
 * clears the zoom when the drawable or the size changes. canScrollHorizontally reports whether the
 * zoomed image can still move, so a parent pager can page only once an edge is reached.
 */
package com.torviro.mobile.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 图片先完整居中显示, 双指缩放 (最多放大 4 倍), 双击在原大小和 2 倍之间切换,
 * 放大后可拖动。放在 ViewPager 里时, 图片拖到边缘后的横向滑动交给 ViewPager 翻页。
 */
public class ZoomImageView extends ImageView {

    /**
     * Upper bound for the zoom relative to the fitted size; the lower bound of 1 is fixed in
     * zoomBy.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** 完整居中显示时的矩阵 */
    private final Matrix mBaseMatrix = new Matrix();
    /** 在基础矩阵之上的缩放和平移 */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix for base followed by supplementary, shared by applyMatrix and getDisplayRect;
     * getDisplayRect overwrites it, so applyMatrix rebuilds it before setting it.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Buffer for Matrix.getValues, reused by getScale on each call.
     */
    private final float[] mValues = new float[9];
    /**
     * Reused result of getDisplayRect; its values change on the next call, so callers read it
     * right away.
     */
    private final RectF mRect = new RectF();

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Kept so that a new double tap or a finger going down can cancel a zoom that is still
     * running.
     */
    private ValueAnimator mZoomAnimator;

    public ZoomImageView(Context context) {
        super(context);
        // setImageMatrix only affects drawing under the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the change since the previous scale event, so zoomBy applies
                // it as a multiplier around the fingers' midpoint.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x (for example 1.5) this zooms to 2; at or above 2 (for example 3.2) it
                // returns to the fitted size.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                animateZoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch, so two moving fingers only zoom and don't also
                // pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so negating them
                // moves the image with the finger; applyMatrix then clamps the move.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView 的构造方法里也会调用, 那时字段还没初始化
        if (mSuppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base matrix depends on the view size, so a new size refits the image and also drops
        // any zoom.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImage()) {
            // Without an image, touches are not consumed and stay with the parents.
            return false;
        }
        // A finger going down stops a running double-tap zoom so it does not fight the new
        // gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        // Both detectors see every event; the scroll listener checks the scale detector to keep
        // the two gestures apart.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A second pointer claims the whole gesture from the parents.
        if (event.getPointerCount() > 1 && getParent() != null) {
            // 双指缩放时不让 ViewPager 翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event, including the down, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    /**
     * 放大后还能往 direction 方向拖动时返回 true, ViewPager 据此决定是否翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // At the fitted size the image lies inside the view, so there is nothing to scroll and the
        // parent may page.
        if (!hasImage() || getScale() <= 1f) {
            return false;
        }
        RectF rect = getDisplayRect();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) {
            // The half-pixel tolerance absorbs rounding after clamping: with left padding 0, a
            // left edge at -0.3 counts as flush and returns false.
            return rect.left < getPaddingLeft() - 0.5f;
        }
        // For a positive direction, scrolling is possible while the right edge still lies beyond
        // the right edge of the padded area.
        return rect.right > getPaddingLeft() + width + 0.5f;
    }

    /** 相对完整显示时的缩放倍数 */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // The supplementary matrix is only reset, scaled by equal x and y factors and translated,
        // so its x scale is the zoom relative to the fitted image.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 3.5 with a factor of 1.5, 5.25 is clamped to 4, so the factor applied
        // becomes 4/3.5, about 1.14; at 1 with a factor of 0.8, the applied factor becomes 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void animateZoomTo(final float target, final float focusX, final float focusY) {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        // The animation runs over absolute scales; each update turns the value into a ratio to the
        // current scale, for example 1.8 at a current 1.5 gives 1.2.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        mZoomAnimator.setDuration(200);
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                zoomBy(value / getScale(), focusX, focusY);
            }
        });
        mZoomAnimator.start();
    }

    /**
     * 按当前尺寸把图片完整居中显示
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // This is the content area inside the padding, the same area that applyMatrix and
        // canScrollHorizontally measure against.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // With no sized image, or before layout, both matrices stay identity.
        if (hasImage() && width > 0 && height > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            // CENTER scales evenly to fit the whole image and centres it: 1000x500 into 500x500
            // becomes 500x250, 125 pixels down from the top.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // This also runs without an image, so an identity matrix is set.
        applyMatrix();
    }

    /**
     * 把平移限制在图片不离开边缘 (比 View 小的方向居中), 然后生效
     */
    private void applyMatrix() {
        // getDisplayRect needs a drawable with a size, so clamping is skipped without one.
        if (hasImage()) {
            RectF rect = getDisplayRect();
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int width = getWidth() - left - getPaddingRight();
            int height = getHeight() - top - getPaddingBottom();
            float dx;
            // When the image is narrower than the area it is centred: with width 500, image width
            // 300 and left at 40, dx is 100 - 40 = 60.
            if (rect.width() <= width) {
                dx = left + (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > left) {
                // If a wider image has a gap on the left, it is pulled left until its edge meets
                // the padding.
                dx = left - rect.left;
            } else if (rect.right < left + width) {
                // If a wider image has a gap on the right, it is pushed right until its edge meets
                // the right padding.
                dx = left + width - rect.right;
            } else {
                dx = 0;
            }
            float dy;
            if (rect.height() <= height) {
                dy = top + (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > top) {
                dy = top - rect.top;
            } else if (rect.bottom < top + height) {
                dy = top + height - rect.bottom;
            } else {
                dy = 0;
            }
            // The correction goes into the supplementary matrix, so the clamped position persists
            // into the next gesture.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** 有尺寸的图片才能缩放 */
    private boolean hasImage() {
        Drawable drawable = getDrawable();
        // A drawable without an intrinsic size, which reports -1 as a colour drawable does, gives
        // the base matrix nothing to fit.
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        // This assumes hasImage is true; getDrawable must not be null here.
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }
}
