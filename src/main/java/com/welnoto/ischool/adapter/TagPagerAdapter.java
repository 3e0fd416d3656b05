/*
 * Supplies a fixed list of page fragments and titles to a view pager and passes each fragment a
 * 1-based type and a uid through its arguments. It keeps fragments attached by showing and hiding
 * them through the same FragmentManager instead of removing them.
 */
package com.welnoto.ischool.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TagPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fm ;
    public List<Fragment> list ;
    public List<String> title ;

    /**
     * Stays -1 when the one-argument constructor is used; only the four-argument constructor sets
     * it.
     */
    private long mUID=-1;
    public TagPagerAdapter(FragmentManager fm){
        super(fm);
    }
    public TagPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> title,long uid){
        super(fm);
        this.fm = fm ;
        this.list = list ;
        this.title = title ;
        mUID = uid;
    }

    @Override
    public Fragment getItem(int position) {

        Log.i("TagPagerAdapter","getItem");
        Fragment fragment = list.get(position);

        Bundle bundle = new Bundle();
        // Type is 1-based: page 0 gets type 1, and page 2 gets type 3.
        bundle.putInt("type", position+1);
        bundle.putLong("uid", mUID);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Shows the fragment again in case an earlier destroyItem hid it.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Fragment fragment = list.get(position);
        // Looks up the fragment in the list by position and hides it, so it stays in the manager
        // and instantiateItem can show it again.
        fm.beginTransaction().hide(fragment).commit();
    }


}
