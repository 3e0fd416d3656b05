/*
 * Concrete attendance tab that reads the user, the class and the starting month from the host
 * activity's Intent, then loads that month's records through the presenter. The month can change
 * in three ways, and each one rewrites date, updates the title and reloads. The left and right
 * arrows step the month by one. A bottom sheet of year and month wheels, opened by a
 * SelectDateEvent, sets it directly. Tapping a row shows its remark as a toast.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SelectDateEvent;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttendanceDetailFragment extends AttendanceDetailBaseFragment implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    /**
     * These Intent extra keys are read in beforeInit: the date and class id as longs, the user id
     * as an int.
     */
    public static final String EXTRA_CLASSID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID";
    public static final String EXTRA_DATE = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE";
    public static final String EXTRA_NAME = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME";
    public static final String EXTRA_UID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID";

    private long mClassId;
    private int mUid;

    public static AttendanceDetailFragment newInstance(int tab) {
        AttendanceDetailFragment fragment = new AttendanceDetailFragment();
        Bundle args = new Bundle();
        // The tab value becomes DETAIL_TYPE, which the base init reads: 1 keeps the default
        // headers and 2 switches to the dorm labels.
        args.putInt(DETAIL_TYPE, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The title and every request use month-level yyyy-MM text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");

        Intent intent = getActivity().getIntent();
        mUid = intent.getIntExtra(EXTRA_UID, 0);
        // Without a class id extra, the gid of the last group selected in RuntimeConfig is used.
        mClassId = intent.getLongExtra(EXTRA_CLASSID, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
        // the date extra is a timestamp in seconds
        long date = intent.getLongExtra(EXTRA_DATE, -1);
        // -1 marks a missing extra, in which case the current month is shown.
        if (date == -1) {
            AttendanceDetailFragment.this.date = simpleDateFormat.format(new Date());
        } else {
            // Seconds are multiplied by 1000 because Date takes milliseconds.
            AttendanceDetailFragment.this.date = simpleDateFormat.format(new Date(date * 1000));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // super.init must run first because it creates mAdapter and mPresenter, which the next two
        // lines use.
        super.init(savedInstanceState);
        mAdapter.setOnClickWithPositionListener(this);
        mPresenter.loadDetailData(mClassId, date, mUid);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the month currently shown, not the one the screen started with.
        mPresenter.loadDetailData(mClassId, date, mUid);
    }

    @Override
    public void showDateDialog() {

        Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12; the wheels open on
        // today's month, not on the month shown in the title.
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH) + 1;

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_style).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_detail_month_layout);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the full
        // width at the bottom.
        window.setLayout(-1, -2);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        year = window.findViewById(R.id.new_year);
        initYear();

        month = window.findViewById(R.id.new_month);
        initMonth();

        // Converts to wheel indices with year index = year − 1950 and month index = month − 1,
        // matching initYear and initMonth.
        AttendanceDetailFragment.this.year.setCurrentItem(year1 - 1950);
        AttendanceDetailFragment.this.month.setCurrentItem(month1 - 1);

        AttendanceDetailFragment.this.year.setVisibleItems(7);
        AttendanceDetailFragment.this.month.setVisibleItems(7);

        TextView set = window.findViewById(R.id.set);
        TextView cancel = window.findViewById(R.id.cancel);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses those offsets and pads the result with %04d-%02d, so month index 0
                // becomes "01" and the text keeps the yyyy-MM form used everywhere else.
                date = String.format(Locale.CHINA, "%04d-%02d", AttendanceDetailFragment.this.year.getCurrentItem() + 1950,
                        AttendanceDetailFragment.this.month.getCurrentItem() + 1);
                mTextDate.setText(date);

                mPresenter.loadDetailData(mClassId, date, mUid);
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        LinearLayout viewNone = window.findViewById(R.id.view_none);
        // A touch on the empty area closes the dialog; returning false leaves the touch
        // unconsumed.
        viewNone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
        // TimeUtils moves the yyyy-MM text back one month, and the title and the request then use
        // the new value; the super call is an empty hook.
        date = TimeUtils.getSpecifiedMonthBefore(date);
        mTextDate.setText(date);
        mPresenter.loadDetailData(mClassId, date, mUid);

    }

    @Override
    public void clickRight() {
        super.clickRight();
        date = TimeUtils.getSpecifiedMonthAfter(date);
        mTextDate.setText(date);
        mPresenter.loadDetailData(mClassId, date, mUid);
    }

    @Override
    public void onClick(View view, int position, CommonRecyclerHolder holder) {
        // A null remark shows the normal-attendance text; position indexes the adapter's current
        // data list.
        ToastyUtil.showInfo(mAdapter.mData.get(position).getRemark() == null ? "出勤正常" : mAdapter.mData.get(position).getRemark());
    }

    /**
     * Delivered on the main thread, and only while this fragment is registered, which the base
     * class does in onUserVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectDateEvent event) {
        if (event != null) {
            showDateDialog();
        }
    }

}
