/*
 * Decides for each touch on the list whether it is a horizontal swipe on a row or ordinary
 * scrolling. On ACTION_DOWN it finds the row under the finger, takes that row's SlideView from its
 * JoinRequest item and collapses any other open row. The first move past the touch slop fixes the
 * direction for the rest of the gesture. A mostly horizontal move on a row with a SlideView starts
 * sliding; later moves then drive slideTo, and the up or cancel event calls settle.
 * onInterceptTouchEvent and onTouchEvent both call decide and share the down position and the
 * flags.
 */
package com.renredex.cxbx.view.deletelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.renredex.cxbx.model.JoinRequest;

/**
 * 行可左滑删除的 ListView: 横向滑动交给按下位置那一行的 {@link SlideView}
 * (行数据 {@link JoinRequest#getSlideView()}), 竖向滑动照常滚动列表。
 * 按下另一行时, 先收起已滑开的行。
 */
public class DeleteListViewCompat extends ListView {

    /**
     * The distance in pixels a finger may move before the system counts it as a drag.
     */
    private final int mTouchSlop;

    /**
     * SlideView of the row under the last ACTION_DOWN, or null when that touch was not on a
     * JoinRequest row.
     */
    private SlideView mFocusedSlideView;
    private float mDownX, mDownY;
    /** 本次触摸是否已判定方向 */
    private boolean mDecided;
    private boolean mSliding;
    /**
     * The row's scroll offset when sliding began, so a swipe on a half-open row continues from
     * where it is instead of jumping.
     */
    private int mStartScrollX;

    public DeleteListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The gesture state is reset here on every down event, before any child row handles
            // the touch.
            onDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // 横向滑动从行里的可点击控件开始时也要接过来
            if (decide(ev)) {
                // Returning true takes the gesture from the child. The moves that follow arrive in
                // onTouchEvent with mSliding already set.
                return true;
            }
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // decide returns true only once per gesture, so the synthetic cancel below is sent at
            // most once.
            if (!mSliding && decide(ev)) {
                // 列表不再处理这次触摸 (取消按下状态和长按)
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSliding) {
                // Finger movement maps one to one onto the scroll offset: moving 30 px left from
                // offset 0 gives slideTo(30). decide reset mDownX, so the slop distance is not
                // counted.
                mFocusedSlideView.slideTo(mStartScrollX + (int) (mDownX - ev.getX()));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSliding) {
                mSliding = false;
                // settle snaps the row open or shut, and the event is consumed so the list does
                // not treat the release as a click.
                mFocusedSlideView.settle();
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDecided = false;
        mSliding = false;
        SlideView touched = null;
        // INVALID_POSITION when the point is on no row, for example below the last one.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            Object item = getItemAtPosition(position);
            if (item instanceof JoinRequest) {
                touched = ((JoinRequest) item).getSlideView();
            }
        }
        // Touching another row or empty space collapses the open row; touching the same row leaves
        // it as it is.
        if (mFocusedSlideView != null && mFocusedSlideView != touched) {
            mFocusedSlideView.shrink();
        }
        mFocusedSlideView = touched;
    }

    /**
     * 移动超过 touchSlop 时判定方向, 横向且按在可滑的行上则开始滑动
     *
     * @return 是否刚开始滑动
     */
    private boolean decide(MotionEvent ev) {
        // Only the first move past the slop decides; after that this returns false for the rest of
        // the gesture.
        if (mDecided) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // While the finger stays within the slop in both axes, nothing is decided yet.
        if (Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        mDecided = true;
        // A move counts as horizontal only when |dx| exceeds twice |dy|: dx=40, dy=15 slides,
        // while dx=40, dy=25 is left to the list. Either way the direction stays fixed until the
        // next down event.
        if (mFocusedSlideView != null && Math.abs(dx) > Math.abs(dy) * 2) {
            mSliding = true;
            mDownX = ev.getX();
            mStartScrollX = mFocusedSlideView.getScrollX();
            if (getParent() != null) {
                // Keeps ancestor views from intercepting the rest of this swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }
}
