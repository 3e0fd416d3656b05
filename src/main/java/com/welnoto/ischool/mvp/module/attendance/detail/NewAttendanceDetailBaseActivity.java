/*
 * Shows a two-tab attendance detail screen: a ViewPager fed by a CommonViewPagerAdapter built from
 * the names array, linked to a TabLayout, under a TitleView whose left button closes the screen
 * and whose right button posts a date-selection event. beforeInit creates the adapter, so it
 * already exists when init attaches it to the pager and links the tabs.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.event.SelectDateEvent;
import com.welnoto.ischool.mvp.base.adapter.CommonViewPagerAdapter;
import com.welnoto.ischool.view.TitleView;

import org.greenrobot.eventbus.EventBus;

public class NewAttendanceDetailBaseActivity extends ActivityBase {

    @BindView(R.id.attendance_detail_title)
    TitleView mTitleView;
    @BindView(R.id.attendance_detail_tab)
    TabLayout mTabLayout;
    @BindView(R.id.attendance_detail_viewPager)
    ViewPager mViewPager;
    /**
     * The adapter receives these titles in beforeInit; both this array and pagerAdapter are
     * protected, so subclasses can reach them.
     */
    protected String[] names = {"校门考勤", "宿舍考勤"};
    protected CommonViewPagerAdapter pagerAdapter;

    @Override
    protected void beforeInit() {
        super.beforeInit();

        pagerAdapter = new CommonViewPagerAdapter(getSupportFragmentManager(), names);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getResourceString(R.string.icon_homeworkfinished));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no data and this activity does not handle it; it posts to the
                // default EventBus for whatever subscriber is registered.
                EventBus.getDefault().post(new SelectDateEvent());
            }
        });

        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 2 keeps up to two pages on each side of the current one alive, so with two
        // tabs neither page is dropped when switching.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_attendance_detail;
    }
}
