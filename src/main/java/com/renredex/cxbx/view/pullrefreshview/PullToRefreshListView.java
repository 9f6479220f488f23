/*
 * Supplies a plain ListView, built from the same XML attributes as this view, as the refreshable
 * child, and sets the label shown while loading from a pull-up.
 */
package com.renredex.cxbx.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView, 通过 {@link #getRefreshableView()} 设置适配器。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs gives the inner list the same XML attributes as this view.
        ListView listView = new ListView(context, attrs);
        // 布局里的 id 留给外层
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * 上拉加载时底部显示的文字
     */
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshingLabel);
    }
}
