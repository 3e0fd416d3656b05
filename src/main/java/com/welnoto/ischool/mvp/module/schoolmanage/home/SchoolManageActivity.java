/*
 * Shows the topics of a school the teacher manages and opens the posting screen for it. init wires
 * the views and subscribes a new SchoolManagePresenter; mPresenter is assigned only through
 * setPresenter, and refresh, load-more and the school pick all use it. A one-school list is chosen
 * at once, a longer one arrives through showSchoolListDialog, whose pick triggers the first topic
 * load, and none shows an empty message. Topic replies replace, extend or clear mTopics, and a
 * post sent successfully from the posting screen triggers an automatic refresh.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校风管理 (page command school-ethos): the teacher's school (picked from a dialog when there are
 * several) named in the title, its ethos topics pulled to refresh and paged, and 发布 opening
 * SendSchoolManageActivity for that school; a release sent there refreshes the list.
 */
public class SchoolManageActivity extends ActivityBase implements SchoolManageContract.View, OnRefreshListener, OnLoadMoreListener {
    /**
     * Request code for SendSchoolManageActivity; onActivityResult refreshes only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_SEND = 1;

    TitleView mTitleView;
    ListEmptyView mEmptyView;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;

    private SchoolManageContract.Presenter mPresenter;
    /**
     * Rows shown by mAdapter: setSchoolTopicInfo replaces them, addSchoolTopicInfo appends,
     * setNoData empties them, each followed by a notify.
     */
    private final List<TopicV2> mTopics = new ArrayList<>();
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    /** The chosen school's group id, 0 until one is known. */
    private long mGroupId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.titleView);
        mEmptyView = findViewById(R.id.emptyView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mTitleView.setTitle("校风管理");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.circle2_publish));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no school is chosen yet, e.g. while the pick dialog is open or when
                // there are none; posting then stops with a message.
                if (mGroupId == 0) {
                    showError("请先选择学校！");
                    return;
                }
                startActivityForResult(new Intent(SchoolManageActivity.this, SendSchoolManageActivity.class)
                        .putExtra(SendSchoolManageActivity.EXTRA_GROUP_ID, mGroupId), REQUEST_CODE_SEND);
            }
        });
        // Rows reuse the homework item layout and hide the parts of it these topics don't fill;
        // since holders are recycled, every row sets each of them again.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopics, R.layout.layout_item_homework) {
            @Override
            public void convert(BaseRecyclerHolder holder, TopicV2 topic, int position, boolean isScrolling) {
                if (topic.author != null) {
                    holder.setCircleAvatarByUrl(R.id.circle_item_avatar, topic.author.icon);
                    holder.setText(R.id.circle_item_name, topic.author.userName);
                }
                holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(topic.createTs));
                holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(topic.content, true, Integer.MAX_VALUE));
                holder.setViewVisible(R.id.circle_item_flag_layout, View.GONE);
                holder.setViewVisible(R.id.honor_icon, View.GONE);
                holder.setViewVisible(R.id.circle_detail_part, View.GONE);
                holder.setViewVisible(R.id.circle_item_other, View.GONE);
                holder.setViewVisible(R.id.circle_item_like, View.GONE);
                holder.setViewVisible(R.id.circle_item_comment, View.GONE);
                holder.setAttach(R.id.circle_item_attach, SchoolManageActivity.this, topic.getAttach());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // The new presenter is not kept here; mPresenter is filled only when setPresenter is
        // called.
        new SchoolManagePresenter(this).subscribe();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh and load-more share one presenter call: the flag says whether to start over or
        // take the next page, and the current mGroupId goes along, 0 before a school is chosen.
        mPresenter.loadSchoolTopicList(true, mGroupId);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.loadSchoolTopicList(false, mGroupId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEND && resultCode == RESULT_OK) {
            // autoRefresh shows the refresh header and fires onRefresh, so the list reloads from
            // the start with the new post.
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because mPresenter is set only through setPresenter; it is nulled after
        // unSubscribe so no later call reaches it.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(SchoolManageContract.Presenter presenter) {
        mPresenter = presenter;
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
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void setNoSchoolInfo() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mEmptyView.setEmptyText("没有可管理的学校");
    }

    /** With one school the presenter loads it at once: it becomes the chosen one. */
    @Override
    public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> list) {
        // Lists of any other size leave mGroupId and the title as they were.
        if (list.size() == 1) {
            chooseSchool(list.get(0));
        }
    }

    @Override
    public void showSchoolListDialog(final TeacherSchoolListModel model) {
        // As the congestion check's: the school must be picked before anything loads.
        NewSelectSchoolAdapter.showDialog(this, model.list, new NewSelectSchoolAdapter.OnSchoolPicked() {
            @Override
            public void onPicked(long gid) {
                // Maps the picked group id back to its SchoolInfo to set the title; the loop
                // doesn't stop at a match, so with duplicate group ids the last match names the
                // title.
                for (TeacherSchoolListModel.SchoolInfo info : model.list) {
                    if (info.groupId == gid) {
                        chooseSchool(info);
                    }
                }
                // Runs after the loop, so both requests use the picked school's id; the dialog
                // only returns a non-zero gid taken from this list.
                mPresenter.loadSchoolTopicList(true, mGroupId);
                mPresenter.getFaceAddress(mGroupId);
            }
        });
    }

    /**
     * The group id kept here goes with every later topic request and with posting.
     */
    private void chooseSchool(TeacherSchoolListModel.SchoolInfo info) {
        mGroupId = info.groupId;
        mTitleView.setTitle(info.className);
    }

    @Override
    public void getDataError() {
        hideSwipeLoading();
        // Rows already shown stay after an error; the error state appears only when there is
        // nothing to show.
        if (mTopics.isEmpty()) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        }
    }

    @Override
    public void setNoData() {
        // Drops rows from an earlier load so the empty message isn't shown over old topics.
        mTopics.clear();
        mAdapter.notifyDataSetChanged();
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mEmptyView.setEmptyText("当前没有校风管理数据");
    }

    @Override
    public void setSchoolTopicInfo(List<TopicV2> topics) {
        // A first page or refresh replaces the list and hides the empty view; unlike setNoData and
        // getDataError it leaves the refresh header to hideSwipeLoading.
        mTopics.clear();
        mTopics.addAll(topics);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
    }

    @Override
    public void addSchoolTopicInfo(List<TopicV2> topics) {
        // A later page appends; the load-more footer is closed separately by stopLoadMore or
        // setNoMoreData.
        mTopics.addAll(topics);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void setNoMoreData() {
        // Ends the load-more and marks that no later page exists, so the footer stops offering
        // more.
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }
}
