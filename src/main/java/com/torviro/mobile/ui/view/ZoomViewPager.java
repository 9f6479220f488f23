/*
 * Passes touch handling on to ViewPager but catches an IllegalArgumentException from either entry
 * point, and answers false instead.
 */
package com.torviro.mobile.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 {@link ZoomImageView} 的 ViewPager。双指缩放时 ViewPager 会因 pointerIndex 越界抛出
 * IllegalArgumentException, 这里吞掉该异常。
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child, such as a zoom view in the middle
            // of a pinch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
