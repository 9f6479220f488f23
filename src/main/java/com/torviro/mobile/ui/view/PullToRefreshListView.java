/*
 * Supplies a ListView built from this view's own layout attributes as the refreshable view of
 * PullToRefreshBase, and forwards setAdapter to that inner list through getRefreshableView.
 */
package com.torviro.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView。布局里写在本 View 上的列表属性 (divider 等) 作用于内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs is what lets list attributes written on this view in the layout, such as
        // divider, apply to the inner list.
        ListView listView = new ListView(context, attrs);
        // 布局里的 id 留给外层
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
