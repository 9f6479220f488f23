/*
 * Serves a fixed, pre-built list of fragments to a ViewPager by position. FragmentPagerAdapter
 * calls getItem only for positions whose fragment the FragmentManager does not already hold, so
 * each list entry is used when its tab is first shown.
 */
package com.renredex.cxbx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主页各Tab的Fragment适配器
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
