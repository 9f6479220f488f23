/*
 * Base for list adapters that bind each item of a List into one fixed layout. getView gets a
 * CommonViewHolder for the position, passing the recycled convertView, and then calls the
 * subclass's convert with that holder and the item.
 */
package com.renredex.cxbx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每一项用 itemLayoutId 布局，子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> data, int itemLayoutId) {
        this.mContext = context;
        this.mData = data;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no items.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // Does not check for a null list; the ListView calls it only for positions below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getViewHolder(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 绑定一项的数据
     */
    public abstract void convert(CommonViewHolder holder, T item);
}
