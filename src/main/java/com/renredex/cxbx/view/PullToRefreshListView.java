/*
 * Subclass that adds nothing but a constructor. Layouts can name the class from this package,
 * while all behavior comes from the library view.
 */
package com.renredex.cxbx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的 ListView, 与 {@link com.torviro.mobile.ui.view.PullToRefreshListView} 相同。
 */
public class PullToRefreshListView extends com.torviro.mobile.ui.view.PullToRefreshListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
