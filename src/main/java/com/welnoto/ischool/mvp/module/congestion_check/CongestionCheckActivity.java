/*
 * Screen that lists congestion check records for one school, pulling pages from
 * CongestionCheckPresenter into CongestionCheckAdapter inside a pull-to-refresh layout. The school
 * id kept in sid comes from the user's last selected school, from the only school in the fetched
 * list, or from the pick made in a school dialog. Every record request reads sid, so it must be
 * set before the list can load. Pull-down refresh asks for the first page and replaces the list,
 * while load-more asks from the current item count and appends. The presenter calls back through
 * the View methods to fill the list, end the refresh or load-more animations and show empty or
 * error states.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.module.schoolmanage.home.NewSelectSchoolAdapter;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拥堵检测
 */

public class CongestionCheckActivity extends ActivityBase implements CongestionCheckContract.View, OnRefreshListener, OnLoadMoreListener {


    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Created in init after the recycler view is set up; its item count serves as the start index
     * of the next page.
     */
    CongestionCheckAdapter mAdapter;
    CongestionCheckPresenter mPresenter;
    /**
     * Collects every school list received; only setSchoolListData writes to it.
     */
    List<TeacherSchoolListModel.SchoolInfo> mSchoolInfos = new ArrayList<>();
    /**
     * School id as text, passed to every record request; stays null until a school is known.
     */
    String sid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_congestion_check;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("拥堵检测");
        mTitleView.setLeftButtonAsFinish(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        // Content is locked while more items load, so the list cannot be touched while items are
        // appended.
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 0, 1, ResourceHelper.getColor(R.color.white_ischool_item)));
        mAdapter = new CongestionCheckAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new CongestionCheckPresenter(this);

        UserConfig currentUser = UserConfig.getCurrentUserInstance();
        long sid = currentUser.getLastSelectedSchoolId();
        // A stored id of 0 means no school was chosen before, so the school list is fetched to
        // pick one; otherwise autoRefresh fires onRefresh, which loads the first page.
        if (sid == 0) {
            mPresenter.loadSchoolList();
        } else {
            // Writes the field, not the local of the same name, because the refresh reads the
            // field.
            this.sid = sid + "";
            mRefreshLayout.autoRefresh();
        }

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The number of items already shown is the start index of the next page, e.g. with 12
        // items shown the request starts at index 12.
        mPresenter.loadActionsList(false, sid, mAdapter.mData.size());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadActionsList(true, sid, 0);
    }



    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        // Custom error text is set only when a network is up; offline the empty view keeps its own
        // error text.
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> list) {
        NewSelectSchoolAdapter.showDialog(this, list, new NewSelectSchoolAdapter.OnSchoolPicked() {
            @Override
            public void onPicked(long gid) {
                // The picked group id becomes the school id, and autoRefresh then reloads the list
                // for it.
                sid = gid + "";
                mRefreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void setNoSchoolInfo() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void addActionInfo(List<ActionModel.ActionItem> datas) {
        mAdapter.addData(datas);
    }

    @Override
    public void setActionInfo(List<ActionModel.ActionItem> datas) {
        mAdapter.setData(datas);
    }

    @Override
    public void setNoData() {
        // Ends the refresh here because the presenter returns before calling hideSwipeLoading when
        // the first page is empty.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mEmptyView.setEmptyText("当前没有拥堵检测数据");
    }

    @Override
    public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfos) {
        mSchoolInfos.addAll(schoolInfos);
        // With exactly one school its id is taken at once, because the presenter then loads that
        // school's records directly, without the dialog.
        if (schoolInfos.size() == 1){
            sid = schoolInfos.get(0).groupId+"";
        }
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }
}
