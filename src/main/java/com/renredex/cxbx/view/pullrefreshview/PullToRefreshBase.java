/*
 * Adapts the superclass's two-sided refresh listener and its completion call to an API with
 * separate pull-down and pull-up callbacks and completion methods. setOnRefreshListener wraps the
 * caller's listener so that callbacks receive this subclass instance. setPullLoadEnabled maps a
 * boolean onto the superclass's pull mode.
 */
package com.renredex.cxbx.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新 / 上拉加载的基类 (下拉和上拉分别结束), 拉动逻辑见 {@link com.torviro.mobile.ui.view.PullToRefreshBase}。
 *
 * @param <T> 可刷新的列表类型
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends com.torviro.mobile.ui.view.PullToRefreshBase<T> {

    /**
     * 刷新监听
     */
    public interface OnRefreshListener<V extends AbsListView> {

        /** 下拉松手后回调 */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉松手后回调 */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set earlier. Each superclass event is forwarded with this instance in
     * place of the superclass-typed argument.
     */
    public void setOnRefreshListener(final OnRefreshListener<T> refreshListener) {
        setOnRefreshListener(new OnRefreshListener2<T>() {

            @Override
            public void onPullDownToRefresh(com.torviro.mobile.ui.view.PullToRefreshBase<T> refreshView) {
                refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(com.torviro.mobile.ui.view.PullToRefreshBase<T> refreshView) {
                refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        });
    }

    /**
     * 是否可以上拉加载 (下拉刷新总是可以)
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        // true allows pulls from both ends; false allows only the pull from the start.
        setMode(pullLoadEnabled ? Mode.BOTH : Mode.PULL_FROM_START);
    }

    /**
     * 下拉刷新结束
     */
    public void onPullDownRefreshComplete() {
        // The two completion methods differ only in the boolean passed to the superclass's
        // onRefreshComplete: true here, false for pull-up.
        onRefreshComplete(true);
    }

    /**
     * 上拉加载结束
     */
    public void onPullUpRefreshComplete() {
        onRefreshComplete(false);
    }
}
