/*
 * Class attendance detail screen with two AttendanceDetailFragment tabs, type 1 and type 2 (dorm).
 * When the screen is recreated, it looks up the fragments by tag instead of building new ones.
 * Both tabs are added to pagerAdapter before super.init runs.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class NewAttendanceClassDetailActivity extends NewAttendanceDetailBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        Fragment classFragment;
        Fragment dormFragment;
        if (savedInstanceState == null) {
            classFragment = AttendanceDetailFragment.newInstance(1);
            dormFragment = AttendanceDetailFragment.newInstance(2);
        } else {
            classFragment = getSupportFragmentManager().findFragmentByTag("校门考勤");
            dormFragment = getSupportFragmentManager().findFragmentByTag("宿舍考勤");
        }

        pagerAdapter.addFragment(classFragment);
        pagerAdapter.addFragment(dormFragment);

        super.init(savedInstanceState);
    }


}
