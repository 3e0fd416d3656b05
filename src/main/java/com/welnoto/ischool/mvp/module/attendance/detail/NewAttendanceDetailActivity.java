/*
 * Attendance detail screen that fills pagerAdapter with a type 1 tab and a type 2 dorm tab, then
 * calls super.init. When saved state is present, the existing fragments are found by their tags,
 * so restored fragments are not duplicated.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class NewAttendanceDetailActivity extends NewAttendanceDetailBaseActivity {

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
