/*
 * Holds a row's content and a hidden delete holder side by side, and reveals the holder by
 * scrolling this whole view left. DeleteListViewCompat calls slideTo while the finger moves and
 * settle on release. settle animates to fully open or closed through the Scroller, which
 * computeScroll advances frame by frame, and reports the target state to the OnSlideListener.
 * shrink animates back to closed without notifying the listener.
 */
package com.renredex.cxbx.view.deletelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renredex.cxbx.R;

/**
 * 可左滑的列表行: 行内容在左, 右边藏着删除按钮 (R.id.holder)。左滑露出删除按钮,
 * 滑动由 {@link DeleteListViewCompat} 转过来。
 */
public class SlideView extends LinearLayout {

    /** 删除按钮已收起 */
    public static final int SLIDE_STATUS_OFF = 0;
    /** 删除按钮已露出 */
    public static final int SLIDE_STATUS_ON = 1;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    /**
     * Container from the inflated layout that receives the row content.
     */
    private final LinearLayout mViewContent;
    private final View mHolder;
    private final Scroller mScroller;
    private OnSlideListener mOnSlideListener;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        // The merge layout's children become direct children of this view, so the content and the
        // holder scroll together.
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    /**
     * 放入行内容 (铺满行宽)
     */
    public void setContentView(View view) {
        mViewContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除按钮
     */
    public void shrink() {
        // A row that is already closed is left alone, so no empty animation runs.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /** 删除按钮的宽度, 即最多能滑开的距离 */
    int getHolderWidth() {
        // 0 before layout, which slideTo and settle treat as no room to open.
        return mHolder.getWidth();
    }

    /**
     * 跟着手指滑到 scrollX (限制在 0 到删除按钮宽度之间)
     */
    void slideTo(int scrollX) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Clamped to the range 0 to holder width: with a 120 px holder, slideTo(150) shows 120 and
        // slideTo(-20) shows 0.
        scrollTo(Math.max(0, Math.min(getHolderWidth(), scrollX)), 0);
    }

    /**
     * 松手: 滑过一半就完全露出删除按钮, 否则收起
     */
    void settle() {
        int holderWidth = getHolderWidth();
        // Opens when past half the holder: with 120 px, offset 61 opens and 60 closes. A zero
        // width always closes.
        boolean open = holderWidth > 0 && getScrollX() > holderWidth / 2;
        smoothScrollTo(open ? holderWidth : 0);
        // The listener gets the target state when the animation starts, not when it ends.
        mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
    }

    private void smoothScrollTo(int destX) {
        // Cancels any running animation, so the new one starts from the current offset.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel, so 120 px takes 360 ms, and a zero distance gives a
        // zero-length scroll.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Applies the interpolated offset and asks for another frame until the Scroller
            // finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
