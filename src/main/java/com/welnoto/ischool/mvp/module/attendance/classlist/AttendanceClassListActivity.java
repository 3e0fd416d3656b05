/*
 * Shows the classes of the last selected group in a pull-to-refresh list for attendance. init
 * wires the title, the list and the refresh listener, then calls onRefresh once so data loads when
 * the screen opens, and each later swipe calls onRefresh again. The presenter drives the spinner
 * through showSwipeLoading and hideSwipeLoading, and hands its outcome to setLoadData or
 * loadDataFailed. onDestroy calls unSubscribe so that a pending request is cancelled.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * 签到班级列表
 */
public class AttendanceClassListActivity extends ActivityBase implements AttendanceClassListContract.View, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.class_list_title)
    TitleView mTitleView;
    @BindView(R.id.class_list_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.class_list_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private AttendanceClassListContract.Presenter mPresenter;
    private AttendanceClassListAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_class_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter must exist before onRefresh runs at the end of init, because onRefresh
        // calls it.
        mPresenter = new AttendanceClassListPresenter(this);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("班级列表");
        mAdapter = new AttendanceClassListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 0));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Performs the first load directly, because the refresh listener fires only on a user
        // swipe.
        onRefresh();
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
    public void loadDataFailed(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void setLoadData(List<ClassInfoModel> classInfoModels) {
        // The adapter starts with no data, so rows appear only after this call.
        mAdapter.setData(classInfoModels);
    }

    @Override
    public void onRefresh() {
        // 刷新数据
        mPresenter.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPresenter is assigned only in init, so it may still be null here.
        if (mPresenter != null){
            mPresenter.unSubscribe();
        }
    }
}
