/*
 * Provides the shared attendance detail screen: its layout, bound views, list adapter,
 * pull-to-refresh and presenter. It also implements the view contract that the presenter drives.
 * Subclasses set title and date before init reads them, and override the empty hooks onRefresh,
 * showDateDialog, clickLeft and clickRight to do the loading and month navigation. Results arrive
 * through setDetailData, setEmpty and loadDataFailed, which switch between the list and the
 * no-content layout. It also builds the numeric year, month and day wheels for a subclass's picker
 * dialog.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.wheel.NumericWheelAdapter;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.List;

public class AttendanceDetailBaseActivity extends ActivityBase implements AttendanceDetailContract.View, SwipeRefreshLayout.OnRefreshListener {

    protected AttendanceDetailContract.Presenter mPresenter;

    /**
     * title and date must be set by a subclass before init, which copies them into the title bar
     * and the date label.
     */
    protected String title;
    protected String date;
    protected WheelView year;
    protected WheelView month;
    protected WheelView day;
    protected boolean isEncrypt = false;
    /**
     * Read once in init to build the adapter and relabel the first column, so it has to be set
     * before init runs.
     */
    protected boolean isClassDetail = false; // 判断是否为班级考勤
    protected AttendanceDetailAdapter mAdapter;
    @BindView(R.id.detail_item)
    LinearLayout mDetailItem;
    @BindView(R.id.attendance_detail_no_content_img)
    ImageView mNoContentImg;
    @BindView(R.id.attendance_detail_no_content_layout)
    LinearLayout mNoContentLayout;
    @BindView(R.id.attendance_detail_title)
    TitleView mTitle;
    @BindView(R.id.attendance_detail_left)
    IconTextView mLeft;
    @BindView(R.id.attendance_detail_center)
    TextView mTextDate;
    @BindView(R.id.attendance_detail_date_right)
    IconTextView mDateRight;
    /**
     * These ids also appear in each row's layout. These fields bind the activity layout's own
     * instances, and mDate is relabeled when isClassDetail is true.
     */
    @BindView(R.id.detail_item_date)
    TextView mDate;
    @BindView(R.id.detail_item_start_time)
    TextView mStartTime;
    @BindView(R.id.detail_item_end_time)
    TextView mEndTime;
    @BindView(R.id.detail_item_remark)
    IconTextView mRemark;
    @BindView(R.id.attendance_detail_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.attendance_detail_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_detail;
    }


    @Override
    protected void init(Bundle savedInstanceState) {

        // The title bar's right button opens the month picker that the subclass provides.
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setTitle(title);

        mTitle.setRightButtonText(getResourceString(R.string.icon_homeworkfinished));
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        //初始化日期
        mTextDate.setText(date);

        mAdapter = new AttendanceDetailAdapter(this, isClassDetail);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        if (isClassDetail) {
            mDate.setText("姓名");
        }

        // Created last, so a subclass that calls super.init first can use mPresenter and mAdapter
        // right after that call.
        mPresenter = new AttendanceDetailPresenter(this);

    }

    /**
     * No-op hooks. The refresh listener, the title button and the arrows call them, and subclasses
     * override them to load data.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void showDateDialog() {

    }

    @Override
    public void clickLeft() {

    }

    @Override
    public void clickRight() {

    }

    @Override
    public void showSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setEmpty() {
        // Clearing the adapter with null removes the rows of an earlier load before the no-content
        // layout is shown.
        mAdapter.setData(null);
        mNoContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDataFailed(String errorMessage) {
        ToastyUtil.showError(errorMessage);
    }

    @Override
    public void setDetailData(List<AttendanceSignInModel> data) {
        mAdapter.setData(data);
        // Each successful load hides the no-content layout that setEmpty may have shown.
        mNoContentLayout.setVisibility(View.GONE);
    }

    /**
     * Butter Knife wires both arrow views to this method, and the view id chooses the direction.
     */
    @OnClick({R.id.attendance_detail_left, R.id.attendance_detail_date_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_detail_left:
                clickLeft();
                break;
            case R.id.attendance_detail_date_right:
                clickRight();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null if init never ran, hence the check before unsubscribing.
        if (mPresenter != null)
            mPresenter.unSubscribe();
    }

    protected void initYear() {
        // Covers 1950 to 2050, and the subclass relies on 1950 being the value at index 0. The
        // wheel is cyclic, so scrolling past 2050 wraps around to 1950.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, 2050);
        numericWheelAdapter1.setLabel(" 年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);//是否可循环滑动
    }

    protected void initMonth() {
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
        numericWheelAdapter2.setLabel(" 月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
    }

    /**
     * The day count comes from TimeUtils for the given year and month, and day must already refer
     * to a wheel.
     */
    protected void initDay(int selectedYear, int selectedMonth) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, TimeUtils.getDayFromYear(selectedYear, selectedMonth), "%02d");
        numericWheelAdapter.setLabel(" 日");
        day.setViewAdapter(numericWheelAdapter);
        day.setCyclic(true);
    }
}
