/*
 * Backs a pager with a growing list of fragments: getItem indexes the list by position and
 * getCount reports its size.
 */
package com.sylanor.kgxuanfu.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的分区页面适配器，页面按 addFragment 的顺序排列。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * A position at or past the list size makes getItem throw an IndexOutOfBoundsException.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
