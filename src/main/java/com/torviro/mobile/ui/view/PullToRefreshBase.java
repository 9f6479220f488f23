/*
 * Wraps a list created by a subclass in a FrameLayout that scrolls its own content, pulling a
 * header down from above or, in BOTH mode, a footer up from below. Touches first pass through
 * onInterceptTouchEvent, which takes the gesture once a vertical move passes the touch slop while
 * the list sits at the matching edge. onTouchEvent then turns finger travel into a scroll offset
 * in pullEvent and moves a four-state machine through setState. Releasing past the header or
 * footer height enters REFRESHING, holds that layout in view and calls the listener, and
 * onRefreshComplete animates back to zero. mPullingFromStart, read by every step, decides which
 * layout and which callback apply.
 */
package com.torviro.mobile.ui.view;

import java.util.ArrayList;
import java.util.List;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的基类。
 * <p>
 * 可刷新的列表铺满本 View, 头部加载布局放在它的上方、底部加载布局放在它的下方 (都在可见区域之外)。
 * 列表到顶后继续下拉 (或到底后继续上拉, 需 {@link Mode#BOTH}) 时整体滚动, 露出头部 / 底部;
 * 拉过头部 / 底部的高度再松手即进入刷新状态并回调 {@link OnRefreshListener2},
 * 数据加载完后调用 {@link #onRefreshComplete()} 收起。
 *
 * @param <T> 可刷新的列表类型
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

    /** 手指移动距离与拉动距离之比 */
    private static final float FRICTION = 2.0f;

    /**
     * Length of each settle animation that smoothScrollTo runs.
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * 可拉动的方向
     */
    public static enum Mode {
        /** 只能下拉刷新 (默认) */
        PULL_FROM_START,
        /** 可以下拉刷新, 也可以上拉加载 */
        BOTH
    }

    /**
     * 下拉、上拉分别回调的刷新监听
     */
    public static interface OnRefreshListener2<V extends AbsListView> {

        /** 下拉松手后回调 */
        public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉松手后回调 */
        public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET: idle at zero; PULL_TO_REFRESH: layout partly revealed; RELEASE_TO_REFRESH: pulled
     * past its full height; REFRESHING: held open until onRefreshComplete.
     */
    private static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    /**
     * Only up-pulls depend on this, and checkStartDrag checks it each time a drag starts.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /** 当前 (或最近一次) 拉动是否从顶部开始 */
    private boolean mPullingFromStart = true;

    /**
     * Minimum vertical travel, in px scaled for the screen density, before a move counts as a
     * pull.
     */
    private int mTouchSlop;
    /**
     * The touch-down position, reset to the drag-start point once a pull begins; mLastMotionY is
     * the latest finger Y that pullEvent reads.
     */
    private float mInitialMotionX, mInitialMotionY, mLastMotionY;
    /**
     * Set from the move that starts a pull until the gesture ends; while it is set, intercept
     * claims every non-down event.
     */
    private boolean mIsBeingDragged;

    private OnRefreshListener2<T> mOnRefreshListener;
    /**
     * The running settle animation, kept so that a new scroll or a fresh drag can cancel it.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 布局属性 (divider、padding 等) 交给列表本身, 外层不留 padding
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(View.VISIBLE);
        setPadding(0, 0, 0, 0);

        // The flag only chooses the default pull label: the header says pull down, the footer says
        // pull up.
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // WRAP_CONTENT lets FrameLayout measure the loading layouts, so onLayout has their
        // measured heights.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 创建被包裹的列表
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 被包裹的列表
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 返回头部 (includeStart) 和 / 或底部 (includeEnd) 加载布局的文字设置入口
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new LoadingLayoutProxy(layouts);
    }

    /**
     * 显示头部的刷新状态 (不回调监听, 由调用者自己加载数据)
     */
    public final void setRefreshing() {
        // Ignored while already refreshing, so repeated calls do not restart the animation.
        if (mState != State.REFRESHING) {
            // Marks this as a top refresh so that onRefreshComplete(true) ends it.
            mPullingFromStart = true;
            setState(State.REFRESHING);
            // Before the first layout the header height is 0, so only the label changes and
            // nothing scrolls.
            smoothScrollTo(-mHeaderLayout.getHeight());
        }
    }

    /**
     * 刷新结束, 收起头部 / 底部
     */
    public final void onRefreshComplete() {
        // Only a refresh in progress collapses; RESET returns both layouts to their pull labels.
        if (mState == State.REFRESHING) {
            setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    /**
     * 只结束从顶部 (fromStart) 或底部开始的刷新
     */
    protected final void onRefreshComplete(boolean fromStart) {
        // mPullingFromStart still holds the direction of the pull that started the refresh, so
        // onRefreshComplete(false) after a header refresh does nothing.
        if (mPullingFromStart == fromStart) {
            onRefreshComplete();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first lays every child out at the top; the two calls below then override the
        // header and footer positions, so this order matters.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // 头部在可见区域上方, 底部在下方, 靠整体滚动露出
        mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
        mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // An up or cancel always ends drag tracking and never takes the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // While a pull is under way, each later event is claimed without checking the drag again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            checkStartDrag(event);
            break;
        default:
            break;
        }
        // Once this returns true, the framework sends the list a cancel and routes the rest of the
        // gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // 列表没有接收按下事件 (比如点在空白处) 时由这里接着判断拉动
            onTouchDown(event);
            // Claiming the down keeps later moves coming here; declining it during a refresh drops
            // the rest of that gesture for this view.
            return mState != State.REFRESHING;
        case MotionEvent.ACTION_MOVE:
            // Moves can arrive here without intercept having run, e.g. after a down that no child
            // took, so the drag check is needed here too.
            if (!mIsBeingDragged) {
                checkStartDrag(event);
            }
            if (mIsBeingDragged) {
                mLastMotionY = event.getY();
                pullEvent();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                // Without a listener, a release past the threshold still just snaps back.
                if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                    // State is set and the scroll started before the callback, so a listener that
                    // calls onRefreshComplete synchronously finds REFRESHING, and its scroll back
                    // to zero cancels this one.
                    setState(State.REFRESHING);
                    // A header refresh holds scrollY at −headerHeight and a footer refresh at
                    // +footerHeight, keeping the whole layout in view.
                    smoothScrollTo(mPullingFromStart ? -mHeaderLayout.getHeight() : mFooterLayout.getHeight());
                    if (mPullingFromStart) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                    smoothScrollTo(0);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    private void onTouchDown(MotionEvent event) {
        mInitialMotionX = event.getX();
        mInitialMotionY = mLastMotionY = event.getY();
        // A new gesture starts undragged even if the last one was cut off.
        mIsBeingDragged = false;
    }

    /**
     * 竖直移动超过 touchSlop, 且列表已到顶 (下拉) 或到底 (上拉) 时开始拉动
     */
    private void checkStartDrag(MotionEvent event) {
        // No new pull can start while a refresh is showing.
        if (mState == State.REFRESHING) {
            return;
        }
        final float y = event.getY();
        final float dy = y - mInitialMotionY;
        final float dx = event.getX() - mInitialMotionX;
        // A pull needs more vertical travel than the touch slop, and that travel must outweigh the
        // horizontal travel, so sideways swipes never pull.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && isReadyForPullStart()) {
                mPullingFromStart = true;
            } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
                // Reached only in BOTH mode, with an upward move and the list at its end; any
                // other move is left to the list.
                mPullingFromStart = false;
            } else {
                return;
            }
            if (mScrollAnimator != null) {
                // Stopping a settle animation keeps it from fighting the finger.
                mScrollAnimator.cancel();
            }
            // Moving the origin here makes the pull start from zero instead of jumping by the
            // slop: down at 100, slop 16, drag accepted at 120 makes the first offset 0.
            mInitialMotionY = mLastMotionY = y;
            mIsBeingDragged = true;
        }
    }

    private void pullEvent() {
        final int newScroll;
        final int itemDimension;
        if (mPullingFromStart) {
            // Example with a 60px header: origin 120 and finger at 260 give min(−140, 0)/2 = −70,
            // which exceeds 60 and arms release; moving above the origin clamps to 0, so a
            // down-pull never scrolls the other way.
            newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderLayout.getHeight();
        } else {
            // The footer case mirrors this with max, so only positive offsets reveal the footer.
            newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterLayout.getHeight();
        }
        scrollTo(0, newScroll);
        // Crossing the layout's height switches between the two labels, and setState runs only
        // when the state actually changes.
        if (newScroll != 0) {
            if (Math.abs(newScroll) > itemDimension) {
                if (mState != State.RELEASE_TO_REFRESH) {
                    setState(State.RELEASE_TO_REFRESH);
                }
            } else if (mState != State.PULL_TO_REFRESH) {
                setState(State.PULL_TO_REFRESH);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        // The active layout follows the direction of the current or last pull.
        LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
        switch (state) {
        case RESET:
            // Reset restores both layouts, since either one may have been showing release or
            // refreshing text.
            mHeaderLayout.showPull();
            mFooterLayout.showPull();
            break;
        case PULL_TO_REFRESH:
            layout.showPull();
            break;
        case RELEASE_TO_REFRESH:
            layout.showRelease();
            break;
        case REFRESHING:
            layout.showRefreshing();
            break;
        }
    }

    private void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // An equal target skips the animator; the previous animator is already cancelled, so
        // scrolling stays where it stopped.
        if (getScrollY() == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame scrolls the whole content, so the list, header and footer move
                // together.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * 列表为空, 或第一项完整显示在顶部
     */
    private boolean isReadyForPullStart() {
        Adapter adapter = mRefreshableView.getAdapter();
        // A missing or empty adapter always counts as ready, so an empty list can still be pulled.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() <= 0) {
            View first = mRefreshableView.getChildAt(0);
            if (first != null) {
                // The first row must be fully visible, with its top at or below the list's top
                // padding.
                return first.getTop() >= mRefreshableView.getPaddingTop();
            }
        }
        // Also false when the adapter has items but no child views exist yet.
        return false;
    }

    /**
     * 列表为空, 或最后一项完整显示在底部
     */
    private boolean isReadyForPullEnd() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastIndex = mRefreshableView.getCount() - 1;
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        if (lastVisible >= lastIndex) {
            // Converts the adapter position to a child index: first visible 10 and last visible 19
            // give child 9.
            View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
            if (last != null) {
                // The last row's bottom must sit at or above the list's inner bottom edge.
                return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
            }
        }
        return false;
    }

    /**
     * 头部 / 底部的加载布局: 一行提示文字 (下面可有一行更新时间), 刷新时左边转圈
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final ImageView mImage;
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final TextView mSubLabel;

        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;
        /**
         * The last state shown, so the text setters can redraw with new labels without changing
         * the state.
         */
        private State mShowing = State.PULL_TO_REFRESH;

        LoadingLayout(Context context, boolean header) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = dp(10);
            setPadding(padding, padding, padding, padding);

            mImage = new ImageView(context);
            // Stays hidden until setLoadingDrawable supplies an image.
            mImage.setVisibility(View.GONE);
            addView(mImage, new LayoutParams(dp(24), dp(24)));

            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(View.GONE);
            addView(mProgress, new LayoutParams(dp(20), dp(20)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabel = new TextView(context);
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mLabel.setTextColor(Color.GRAY);
            texts.addView(mLabel);
            mSubLabel = new TextView(context);
            mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mSubLabel.setTextColor(Color.GRAY);
            mSubLabel.setVisibility(View.GONE);
            texts.addView(mSubLabel);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = dp(8);
            addView(texts, textParams);

            mPullLabel = header ? "下拉刷新" : "上拉刷新";
            mReleaseLabel = "释放开始刷新";
            mRefreshingLabel = "正在载入";
            // Starts in the pull state so the label is set before the first display.
            showPull();
        }

        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        void showPull() {
            show(State.PULL_TO_REFRESH);
        }

        void showRelease() {
            show(State.RELEASE_TO_REFRESH);
        }

        void showRefreshing() {
            show(State.REFRESHING);
        }

        private void show(State state) {
            mShowing = state;
            boolean refreshing = state == State.REFRESHING;
            mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
            // The spinner shows only while refreshing; the image shows otherwise, and only when a
            // drawable is set.
            mImage.setVisibility(!refreshing && mImage.getDrawable() != null ? View.VISIBLE : View.GONE);
            if (refreshing) {
                mLabel.setText(mRefreshingLabel);
            } else if (state == State.RELEASE_TO_REFRESH) {
                mLabel.setText(mReleaseLabel);
            } else {
                mLabel.setText(mPullLabel);
            }
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mImage.setImageDrawable(drawable);
            show(mShowing);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            show(mShowing);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            show(mShowing);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            show(mShowing);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            // Hiding an empty sub-label changes the layout's height, which also moves the pull
            // threshold, because pullEvent reads getHeight.
            mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }
    }

    /**
     * 把设置转给选中的几个加载布局
     */
    private static class LoadingLayoutProxy implements ILoadingLayout {

        private final List<LoadingLayout> mLayouts;

        LoadingLayoutProxy(List<LoadingLayout> layouts) {
            // The list is built new by getLoadingLayoutProxy; with both flags false it is empty
            // and every setter does nothing.
            mLayouts = layouts;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            for (LoadingLayout layout : mLayouts) {
                layout.setLoadingDrawable(drawable);
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : mLayouts) {
                layout.setLastUpdatedLabel(label);
            }
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout layout : mLayouts) {
                layout.setTextTypeface(tf);
            }
        }
    }
}
