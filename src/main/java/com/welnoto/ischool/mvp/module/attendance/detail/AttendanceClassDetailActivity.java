package com.welnoto.ischool.mvp.module.attendance.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 班级考勤明细: one day's sign-in and sign-out of every member of a class, a row per student. The
 * class comes as "classInfo" (a ClassInfoModel from the class list, queried by its code) or as
 * "group" (the selected Group from the manage screen, queried by its id); the day ("yyyy-MM-dd")
 * starts today and is stepped with the arrows or picked in the date dialog.
 */
public class AttendanceClassDetailActivity extends AttendanceDetailBaseActivity {

    /**
     * This pattern is used for the start day, for parsing in addDays and showDateDialog, and for
     * the dialog's output. They must stay the same.
     */
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private String mClassId;
    /** true: mClassId is the class code (classSid); false: the group id (classid). */
    private boolean mUseClassSid;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Set in beforeInit so the day, class and title hold values before init runs the first
        // load.
        isClassDetail = true;
        // Locale.CHINA gives ASCII digits, so the string parses back with the same pattern.
        date = new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(new Date());

        Intent intent = getIntent();
        ClassInfoModel classInfo = (ClassInfoModel) intent.getSerializableExtra("classInfo");
        Group group = (Group) intent.getSerializableExtra("group");
        // When both extras are present, classInfo wins.
        if (classInfo != null) {
            mClassId = classInfo.classsid;
            mUseClassSid = true;
            title = classInfo.class_name;
        } else if (group != null) {
            mClassId = String.valueOf(group.gid);
            mUseClassSid = false;
            title = group.nickName;
        }
        // An empty name falls back to the same title as a missing one.
        if (title == null || title.isEmpty()) {
            title = "班级考勤";
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        load();
    }

    private void load() {
        mPresenter.loadClassDetailData(mClassId, date, mUseClassSid);
    }

    /** Shows and loads another day. */
    private void setDate(String day) {
        date = day;
        // The shown day is updated before the request, so the label always matches the day being
        // loaded.
        mTextDate.setText(date);
        load();
    }

    /** date moved by the given number of days; unchanged when it can't be read. */
    private String addDays(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN, Locale.CHINA);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            // Calendar carries across months and years: one day before the first of a month gives
            // the last day of the month before.
            c.add(Calendar.DAY_OF_MONTH, days);
            return sdf.format(c.getTime());
        } catch (ParseException e) {
            // An unreadable day keeps the arrows on the same day, and they just reload it.
            return date;
        }
    }

    @Override
    public void onRefresh() {
        load();
    }

    @Override
    public void clickLeft() {
        setDate(addDays(-1));
    }

    @Override
    public void clickRight() {
        setDate(addDays(1));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void showDateDialog() {
        Calendar calendar = Calendar.getInstance();
        // If the current day can't be read, the dialog opens on today.
        try {
            calendar.setTime(new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).parse(date));
        } catch (ParseException ignored) {
        }

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style).create();
        // Shown first, because the dialog builds its own content on first show and would replace a
        // layout set before it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_detail_day_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        year = (WheelView) window.findViewById(R.id.new_year);
        initYear();
        month = (WheelView) window.findViewById(R.id.new_month);
        initMonth();
        day = (WheelView) window.findViewById(R.id.new_day);
        // The day wheel is sized for the year and month the dialog opens on.
        initDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // Indexes as in initYear/initMonth/initDay: year - 1950, month - 1, day - 1.
        year.setCurrentItem(calendar.get(Calendar.YEAR) - 1950);
        month.setCurrentItem(calendar.get(Calendar.MONTH));
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        TextView set = (TextView) window.findViewById(R.id.set);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel indexes turn back into values: index 0 is 1950, and months and days count
                // from 1.
                int y = year.getCurrentItem() + 1950;
                int m = month.getCurrentItem() + 1;
                // The day wheel was built for the month shown at first: keep it within the chosen one.
                int d = Math.min(day.getCurrentItem() + 1, TimeUtils.getDayFromYear(y, m));
                // The parts are zero-padded so the string matches DAY_PATTERN and parses back in
                // addDays.
                setDate(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m, d));
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout viewNone = (LinearLayout) window.findViewById(R.id.view_none);
        viewNone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                // Returning false leaves the touch unconsumed. The dialog is cancelled either way.
                return false;
            }
        });
    }
}
