/*
 * Supplies a fixed list of fragments to a view pager, along with their tab titles. Each fragment
 * gets "type" and "uid" arguments chosen by its position. Pages are not detached: instantiateItem
 * shows a fragment and destroyItem only hides it, so each fragment stays in the fragment manager.
 */
package com.welnoto.ischool.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MinePagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> list;
    public String[] mTitles;
    private long mUID = -1;
    public FragmentManager fm;

    /**
     * This constructor leaves list, mTitles and fm null. getCount, getItem, getPageTitle and both
     * transactions therefore rely on the four-argument constructor.
     */
    public MinePagerAdapter(FragmentManager fm) {
        super(fm);

    }

    public MinePagerAdapter(FragmentManager fm, ArrayList<Fragment> list, String[] mTitles, long uid) {
        super(fm);
        this.fm = fm;
        this.list = list;
        this.mTitles = mTitles;
        this.mUID = uid;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = list.get(position);
        Bundle bundle = new Bundle();
        // Position 0 gets type 1, position 1 gets type 3 and position 2 gets type 4, each with
        // mUID (which defaults to -1). Any later position gets an empty bundle.
        switch (position) {
            case 0:
                bundle.putInt("type", 1);
                bundle.putLong("uid", mUID);
                break;
            case 1:
                bundle.putInt("type", 3);
                bundle.putLong("uid", mUID);
                break;
            case 2:
                bundle.putInt("type", 4);
                bundle.putLong("uid", mUID);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment is shown explicitly because destroyItem hides it rather than detaching it.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = list.get(position);
        fm.beginTransaction().hide(fragment).commit();
    }


}
