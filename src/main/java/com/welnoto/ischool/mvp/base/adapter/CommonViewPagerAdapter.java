package com.welnoto.ischool.mvp.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments added one by one with addFragment; page i is titled names[i] (for a TabLayout).
 * Pages get setUserVisibleHint, which drives FragmentBase's visible callbacks.
 */
public class CommonViewPagerAdapter extends FragmentPagerAdapter {
    private final String[] mNames;
    private final List<Fragment> mFragments = new ArrayList<>();

    public CommonViewPagerAdapter(FragmentManager fm, String[] names) {
        super(fm);
        mNames = names;
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        // The pager must be told whenever the count changes, or it works from the old count.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount(). Pages are kept in the order they were added.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With fewer names than fragments, the extra pages get a null title rather than an
        // exception.
        return mNames != null && position < mNames.length ? mNames[position] : null;
    }
}
