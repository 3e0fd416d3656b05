/*
 * Shows one month of attendance sign-in records for a class or a person, and adds month navigation
 * to the shared detail screen. Launch extras set the class id, the month and the title in
 * beforeInit. init then wires row taps and asks the presenter for data. Each later change of
 * month, whether from the wheel dialog, the left and right arrows or a pull to refresh, updates
 * the shared date string and calls loadDetailData with the same class id and user id. Months
 * travel as strings in yyyy-MM form.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AttendanceDetailActivity extends AttendanceDetailBaseActivity implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    public static final String EXTRA_UID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID";
    public static final String EXTRA_CLASSID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID";
    public static final String EXTRA_DATE = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE";
    public static final String EXTRA_NAME = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME";

    private long mUid;
    private long mClassId;

    /**
     * Passes only the class id and the title, so the screen opens on the current month and the
     * user id stays 0.
     */
    public static void start(Context context, long classId, String name) {
        Intent intent = new Intent(context, AttendanceDetailActivity.class);
        intent.putExtra(EXTRA_CLASSID, classId);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();

        // This pattern is the month key that is sent to the presenter and shown in the date label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

        Intent intent = getIntent();
        mUid = intent.getIntExtra(EXTRA_UID, 0);
        // A missing class id falls back to the gid of the last selected group in RuntimeConfig.
        mClassId = intent.getLongExtra(EXTRA_CLASSID, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
        // EXTRA_DATE holds seconds since the epoch and -1 marks it as absent. The value is
        // multiplied by 1000 because Date expects milliseconds.
        long date = intent.getLongExtra(EXTRA_DATE, -1);
        if (date == -1) {
            this.date = sdf.format(new Date());
        } else {
            this.date = sdf.format(new Date(date * 1000));
        }


        // An empty or missing name falls back to the default title.
        title = intent.getStringExtra(EXTRA_NAME);
        if (TextUtils.isEmpty(title))
            title = "我的考勤";


    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // super.init must run first because it creates mAdapter and mPresenter, and the next two
        // lines use both.
        super.init(savedInstanceState);

        mAdapter.setOnClickWithPositionListener(this);
        mPresenter.loadDetailData(mClassId, date, mUid);

    }

    @Override
    public void onRefresh() {
        mPresenter.loadDetailData(mClassId, date, mUid);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void showDateDialog() {
        // The wheels open on the system clock's current year and month. Calendar.MONTH is
        // zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content view when it is first shown and would overwrite an earlier
        // setContentView.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_detail_month_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        this.year = (WheelView) window.findViewById(R.id.new_year);
        initYear();
        this.month = (WheelView) window.findViewById(R.id.new_month);
        initMonth();
        // Wheel indexes are offsets from the adapters' first values: year Y sits at index Y minus
        // 1950, and month M sits at index M minus 1.
        this.year.setCurrentItem(year - 1950);
        this.month.setCurrentItem(month - 1);
        this.year.setVisibleItems(7);
        this.month.setVisibleItems(7);

        TextView set = (TextView) window.findViewById(R.id.set);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        //设置选择器日期
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the index offsets and zero-pads the result into yyyy-MM, so month index
                // 2 becomes the two-digit month 03.
                date = String.format(Locale.CHINA, "%04d-%02d", AttendanceDetailActivity.this.year.getCurrentItem() + 1950, AttendanceDetailActivity.this.month.getCurrentItem() + 1);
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
        LinearLayout viewNone = (LinearLayout) window.findViewById(R.id.view_none);
        viewNone.setOnTouchListener(new View.OnTouchListener() {// 点击空白处弹窗消失

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();//空白处的监听事件
                // Returning false leaves the touch unconsumed after the dialog is closed.
                return false;
            }
        });
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
        // Replaces date with the value TimeUtils derives from it, then updates the label and
        // reloads. The base class's clickLeft is a no-op.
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
    public void onClick(View v, int position, CommonRecyclerHolder data) {
        // position indexes the adapter's backing list. A null remark shows a default
        // normal-attendance text, while an empty remark is shown as it is.
        ToastyUtil.showInfo(mAdapter.mData.get(position).getRemark() == null ? "出勤正常" : mAdapter.mData.get(position).getRemark());
    }
}
