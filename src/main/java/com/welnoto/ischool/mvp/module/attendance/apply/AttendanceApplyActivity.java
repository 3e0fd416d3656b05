/*
 * Screen for applying for leave. Three rows collect the start time, end time and reason. The start
 * and end rows open a bottom dialog with year, month, day, hour and minute wheels. The reason row
 * opens a near full-screen popup with a text box. The title bar's right button hands the three row
 * texts to the presenter, which answers through sendInfoOk, sendInfoFailed and the loading hooks.
 * The wheel fields and popupWindow are shared between the dialog methods and their listeners.
 */
package com.welnoto.ischool.mvp.module.attendance.apply;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.wheel.NumericWheelAdapter;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 申请请假
 */
public class AttendanceApplyActivity extends ActivityBase
        implements AttendanceApplyContract.View {

    @BindView(R.id.attendance_apply_title_right_btn)
    IconTextView mRightBtn;

    @BindView(R.id.attendance_apply_titlebar)
    TitleView mTitlebar;

    @BindView(R.id.attendance_apply_start)
    LinearLayoutListItemView item_start;

    @BindView(R.id.attendance_apply_end)
    LinearLayoutListItemView item_end;

    @BindView(R.id.attendance_apply_reason)
    LinearLayoutListItemView item_reason;

    /**
     * The reason popup that is showing now. Its OK and Cancel buttons dismiss it through this
     * field, so the view from getReasonView must be shown by showReasonPopWindow before those
     * buttons are pressed. The field is set to null once the popup is dismissed.
     */
    private PopupWindow popupWindow;
    private AttendanceApplyContract.Presenter mPresenter;
    /**
     * These always point at the wheels of the most recently opened time dialog. showDateAndTime
     * sets them again on each opening, and the initX methods read them, so each field must be
     * assigned before its initX call.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView mins;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_apply;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The presenter is built here, so it exists before init wires up any click that could
        // reach it.
        mPresenter = new AttendanceApplyPresenter(this, this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mTitlebar.setTitle("申请请假");
        mTitlebar.setLeftButtonAsFinish(this);

        item_start.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object object) {
                // Type 1 means the start row and type 2 the end row. The confirm handler in
                // showDateAndTime checks the same values.
                showDateAndTime(1);
            }
        });

        item_end.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object object) {
                showDateAndTime(2);
            }
        });

        item_reason.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object object) {
                // A new view is inflated on every tap, so the text box opens empty. The row's
                // current reason is not loaded into it.
                showReasonPopWindow(getReasonView());
            }
        });

    }

    @Override
    public void sendInfoOk() {
        ToastyUtil.showSuccess("提交到服务器成功！");
        // The screen closes only on success. After a failure it stays open, so the user can send
        // again.
        finish();
    }

    @Override
    public void sendInfoFailed(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void showReasonPopWindow(View view) {

        // The popup is as wide as the screen and as tall as the screen minus the status bar.
        popupWindow = new PopupWindow(
                view,
                ScreenUtil.getScreenWidth(this),
                (ScreenUtil.getScreenHeight(this) - ScreenUtil.getStatusBarHeight(this))
        );

        // A focusable popup lets the EditText in it receive keyboard input.
        popupWindow.setFocusable(true);

        //设置popup在屏幕中的显示位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, ScreenUtil.getScreenHeight(this));
        // Clearing the field on dismiss means it is non-null only while a popup is showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

    }

    //年
    private void initYear() {
        // Years run from 1950 to 2050, so item index = year − 1950. For example, 2024 is item 74.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, 2050);
        numericWheelAdapter1.setLabel(" 年");
        year.setViewAdapter(numericWheelAdapter1);
        // Cyclic: scrolling past 2050 wraps back to 1950. The other wheels wrap in the same way.
        year.setCyclic(true);
    }

    //月
    private void initMonth() {
        // Months 1 to 12, shown with two digits. Item index = month − 1.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
        numericWheelAdapter2.setLabel(" 月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
    }

    //日
    private void initDay(int year, int month) {
        // Day count of the given year and month; the dialog calls this again when the user turns
        // the year or month wheel, and a day past the new count moves to the month's last day.
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1,
                TimeUtils.getDayFromYear(year, month), "%02d");
        numericWheelAdapter3.setLabel(" 日");
        day.setViewAdapter(numericWheelAdapter3);
        day.setCyclic(true);
    }

    //小时
    private void initHour() {
        // Hours 0 to 23, so the item index equals the hour with no offset. Minutes work the same
        // way, from 0 to 59.
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this, 0, 23, "%02d");
        numericWheelAdapter4.setLabel(" 时");
        hour.setViewAdapter(numericWheelAdapter4);
        hour.setCyclic(true);
    }

    //分钟
    private void initMins() {
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(this, 0, 59, "%02d");
        numericWheelAdapter5.setLabel(" 分");
        mins.setViewAdapter(numericWheelAdapter5);
        mins.setCyclic(true);
    }

    @Override
    public void showDateAndTime(int type) {
        //获得当前时间
        final Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 gives the 1 to 12 value that initDay and the wheel
        // offsets expect.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The dialog is shown first. The custom layout is then set on its window, and the wheels
        // are looked up from that window.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_style).create();

        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_apply_time_layout);
        // The dialog is full width and as tall as its content, anchored to the bottom with the
        // AnimBottom animation.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        // Each wheel is found before its init method runs, because the init methods set the
        // adapter on the field.
        year = window.findViewById(R.id.new_year);
        initYear();
        month = window.findViewById(R.id.new_month);
        initMonth();
        day = window.findViewById(R.id.new_day);
        // The first day range comes from the current year and month, before any wheel has moved.
        initDay(currentYear, currentMonth);
        hour = window.findViewById(R.id.new_hour);
        initHour();
        mins = window.findViewById(R.id.new_mins);
        initMins();

        // The wheels start at the present moment. For example, 2024-03-09 14:05 gives items 74, 2,
        // 8, 14 and 5.
        year.setCurrentItem(currentYear - 1950);
        month.setCurrentItem(currentMonth - 1);
        day.setCurrentItem(currentDay - 1);
        hour.setCurrentItem(currentHour);
        mins.setCurrentItem(minute);
        // The same listener is used for the year and month wheels. Turning either one rebuilds the
        // day adapter for the month now selected. The day wheel has no listener of its own.
        WheelView.OnChangedListener monthChanged = new WheelView.OnChangedListener() {
            @Override
            public void onChanged(WheelView wheel) {
                initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
            }
        };
        year.setOnChangedListener(monthChanged);
        month.setOnChangedListener(monthChanged);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        hour.setVisibleItems(7);
        mins.setVisibleItems(7);

        //确定
        TextView bt_enter = window.findViewById(R.id.set);
        //取消
        TextView bt_cancel = window.findViewById(R.id.cancel);
        // Confirm turns the item indexes back into values as "yyyy-MM-dd HH:mm" with leading
        // zeros. For example, items 74, 2, 8, 14 and 5 give "2024-03-09 14:05".
        bt_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将选择的文本赋予填入框
                String dateTime = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        AttendanceApplyActivity.this.year.getCurrentItem() + 1950,
                        AttendanceApplyActivity.this.month.getCurrentItem() + 1,
                        AttendanceApplyActivity.this.day.getCurrentItem() + 1,
                        AttendanceApplyActivity.this.hour.getCurrentItem(),
                        AttendanceApplyActivity.this.mins.getCurrentItem());
                // A type other than 1 or 2 fills no row, but the dialog still closes.
                if (type == 1){
                    item_start.setRightText(dateTime);
                }else if (type == 2){
                    item_end.setRightText(dateTime);
                }

                dialog.cancel();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Touching the view_none area closes the dialog. Returning false leaves the touch
        // unconsumed.
        final LinearLayout linearLayout = window.findViewById(R.id.view_none);
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });

    }

    @Override
    public void showLoadingDialog() {
        showLoading(this);
    }

    @Override
    public void cancelLoadingDialog() {
        stopLoading();
    }

    /**
     * 请假理由
     */
    public View getReasonView() {

        //获得popView
        View view = LayoutInflater.from(this).inflate(R.layout.activity_attendance_apply_reason, null);
        IconTextView enter = view.findViewById(R.id.apply_reason_ok);
        IconTextView cancel = view.findViewById(R.id.apply_reason_cancel);
        // This label shows how many characters are left. It changes only after the first edit, so
        // until then it shows whatever text the layout gives it.
        TextView apply_reason_text_rest = view.findViewById(R.id.apply_reason_text_rest);
        EditText apply_reason_text = view.findViewById(R.id.apply_reason_text);
        apply_reason_text.setFocusable(true);
        //自动弹出软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks the input method to toggle the soft keyboard so typing can start right away.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        apply_reason_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining = 200 − current length. For example, 150 characters typed shows
                // "还可输入50字".
                int last = 200 - s.length();
                apply_reason_text_rest.setText("还可输入"+last+"字");
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将得到的reason set到item
                item_reason.setRightText(apply_reason_text.getText().toString().trim());
                // The dismiss listener then sets popupWindow to null.
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return view;
    }

    @OnClick(R.id.attendance_apply_title_right_btn)
    public void onClick(View v) {

        // Only one id is bound to this method, so the switch has a single case.
        switch (v.getId()) {
            case R.id.attendance_apply_title_right_btn:
                //提交开始时间、结束时间和请假理由
                String start = item_start.getRightText();
                String end = item_end.getRightText();
                String reason = item_reason.getRightText();
                mPresenter.askForLeave(start, end, reason);
                break;
        }
    }


}
