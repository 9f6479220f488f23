/*
 * Pages through a list of ZoomImageViews built by the caller. Each page's key object is the view
 * itself. The view is added to the ViewPager when its page is created and removed when the page is
 * destroyed, so the same instance comes back each time its page is shown again.
 */
package com.renredex.cxbx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torviro.mobile.ui.view.ZoomImageView;

import java.util.ArrayList;

/**
 * 发票大图翻页适配器，每页一个ZoomImageView
 */
public class PictureAdapter extends PagerAdapter {

    private ArrayList<ZoomImageView> data;

    public void setData(ArrayList<ZoomImageView> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView view = data.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
