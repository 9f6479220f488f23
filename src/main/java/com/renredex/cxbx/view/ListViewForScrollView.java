/*
 * A ListView measured to the full height of all its items, so it can sit inside another scrolling
 * container without scrolling itself.
 */
package com.renredex.cxbx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在可滚动的列表 / ScrollView 里的 ListView: 按全部子项的高度测量, 自身不再滚动。
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge bound makes ListView add up every child's height. The shift keeps
        // the size within the 30 bits a MeasureSpec can hold, because the top two bits encode the
        // mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
