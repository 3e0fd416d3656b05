/*
 * Shows one month of attendance records: a title date with left and right arrows, a header row, a
 * swipe-to-refresh RecyclerView and an empty-state panel. Subclasses supply the date text and
 * override the arrow, refresh and date-dialog hooks, which do nothing here. The presenter created
 * in init drives the view through showSwipeLoading, then setDetailData or setEmpty, then
 * hideSwipeLoading. EventBus registration follows user visibility, and the pending request is
 * cancelled on destroy. The year, month and day wheel helpers need their WheelView fields assigned
 * before they are called.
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
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.wheel.NumericWheelAdapter;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttendanceDetailBaseFragment extends FragmentBase implements AttendanceDetailContract.View, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.attendance_detail_center)
    TextView mTextDate;

    @BindView(R.id.attendance_detail_left)
    IconTextView mIconBtnLeft;

    @BindView(R.id.attendance_detail_date_right)
    IconTextView mIconBtnRight;

    @BindView(R.id.detail_item_date)
    TextView mTextDateName;

    @BindView(R.id.detail_item_start_time)
    TextView mTextStartTime;

    @BindView(R.id.detail_item_end_time)
    TextView mTextEndTime;

    @BindView(R.id.detail_item_remark)
    IconTextView mTextRemark;

    @BindView(R.id.detail_item)
    LinearLayout mDetailItem;

    @BindView(R.id.attendance_detail_recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.attendance_detail_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.attendance_detail_no_content_img)
    ImageView mNoContentImg;

    @BindView(R.id.attendance_detail_no_content_text)
    TextView mNoContentText;

    @BindView(R.id.attendance_detail_no_content_layout)
    LinearLayout mNoContentLayout;

    /**
     * Argument key for the tab type, built from the class name so it does not clash with other
     * Bundle keys.
     */
    protected static final String DETAIL_TYPE = AttendanceDetailBaseFragment.class.getName() + ".DETAIL_TYPE";

    protected AttendanceDetailAdapter mAdapter;

    protected WheelView year, month, day;
    protected String date;
    /**
     * Holds 1 by default; 2 relabels the start and end header columns with the dorm exit and entry
     * labels.
     */
    protected int type;
    protected AttendanceDetailContract.Presenter mPresenter;
    protected boolean isEncrypt = false;

    /**
     * When true, the adapter is built in class mode and the first header column shows the name
     * label instead of the date.
     */
    protected boolean isClassDetail = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_attendance_detail;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // A missing argument falls back to 1, so only an explicit 2 switches to the dorm labels.
        type = getArguments().getInt(DETAIL_TYPE, 1);
        if (type == 2) {
            mTextStartTime.setText("出宿舍");
            mTextEndTime.setText("进宿舍");
        }
        // date must already hold the month text here; AttendanceDetailFragment fills it in
        // beforeInit.
        mTextDate.setText(date);

        mAdapter = new AttendanceDetailAdapter(getActivity(),isClassDetail);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        if (isClassDetail) {
            mTextDateName.setText("姓名");
        }

        // The presenter is created after the adapter and views it will update through this view.
        mPresenter = new AttendanceDetailPresenter(this);
        setUserVisibleHint(true);
    }

    @Override
    protected void onUserVisible() {
        // The check is needed because EventBus rejects a second registration of the same
        // subscriber, which would happen each time the fragment becomes visible again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onUserInvisible() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {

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
        // Passing null clears the rows, and the empty panel stays visible until setDetailData
        // hides it.
        mAdapter.setData(null);
        mNoContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDetailData(List<AttendanceSignInModel> models) {
        mAdapter.setData(models);
        mNoContentLayout.setVisibility(View.GONE);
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
    public void loadDataFailed(String msg) {
        ToastyUtil.showError(msg);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before init built the presenter;
        // unSubscribe cancels any request still pending.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }

    /**
     * Routes both arrow buttons to the clickLeft and clickRight hooks, which subclasses override
     * to step the month.
     */
    @OnClick({R.id.attendance_detail_date_right, R.id.attendance_detail_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attendance_detail_date_right:
                clickRight();
                break;
            case R.id.attendance_detail_left:
                clickLeft();
                break;
        }
    }

    protected void initYear() {
        NumericWheelAdapter numericWheelAdapter =
                new NumericWheelAdapter(getActivity(), 1950, 2050);
        numericWheelAdapter.setLabel(" 年");
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(true);
    }

    protected void initMonth() {
        NumericWheelAdapter numericWheelAdapter =
                new NumericWheelAdapter(getActivity(), 1, 12, "%02d");
        numericWheelAdapter.setLabel(" 月");
        month.setViewAdapter(numericWheelAdapter);
        month.setCyclic(true);
    }

    protected void initDay(int selectedYear, int selectedMonth) {
        NumericWheelAdapter numericWheelAdapter =
                new NumericWheelAdapter(getActivity(), 1, TimeUtils.getDayFromYear(selectedYear, selectedMonth), "%02d");
        numericWheelAdapter.setLabel(" 日");
        day.setViewAdapter(numericWheelAdapter);
        day.setCyclic(true);
    }
}
