/*
 * Lists the score sheets of the last chosen class in pages of PAGE_SIZE, inside a
 * SmartRefreshLayout. Pull-to-refresh, a class switch broadcast and a SendScoreEvent all call
 * load(true), which asks for page 0 and replaces mReports. Load-more calls load(false), which asks
 * for the page after mPageIndex and appends. mPageIndex and mTotal change only on a successful
 * answer. The view fields are nulled in onDestroyView, which is how late answers know to stop; the
 * receiver and EventBus last until onDestroy.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ReportAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class circle's score page: the score sheets of the class chosen last (a tap opens one),
 * pulled to refresh, loading the next page at the end; reloaded when a sheet is sent
 * (SendScoreEvent) or the class is switched.
 */
public class CircleScoreFragment extends FragmentBase implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Sheets per request; a shorter page marks the end.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout mRefreshLayout;
    private ListEmptyView mEmptyView;
    private ReportAdapter mAdapter;
    private final List<ScoreReport> mReports = new ArrayList<>();
    /**
     * Index of the last page loaded, starting at 0; set only on success.
     */
    private int mPageIndex;
    /**
     * The server total from the last answer, -1 before any has arrived.
     */
    private int mTotal = -1;
    private BroadcastReceiver mSwitchReceiver;

    public static CircleScoreFragment newInstance() {
        return new CircleScoreFragment();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle_score;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The views are found from the fragment's root view, so init must run after the view
        // exists.
        mRefreshLayout = getView().findViewById(R.id.circle_score_refresh);
        mEmptyView = getView().findViewById(R.id.circle_score_empty);
        RecyclerView recycler = getView().findViewById(R.id.circle_score_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ReportAdapter(getActivity(), mReports);
        recycler.setAdapter(mAdapter);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // Registered once per instance and kept for onDestroy; a class switch reloads from page 0.
        if (mSwitchReceiver == null) {
            mSwitchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    load(true);
                }
            };
            BroadcastUtil.registerReceiver(mSwitchReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first load asks for page 0.
        load(true);
    }

    private long groupId() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        return group != null ? group.gid : UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        load(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        load(false);
    }

    private void load(final boolean refresh) {
        // Refresh always asks for page 0; load-more asks for the next one, for example page 2
        // after pages 0 and 1.
        final int page = refresh ? 0 : mPageIndex + 1;
        // A refresh sends -1 as the total and load-more sends the last known mTotal.
        AppService.getInstance().getScoreReportListAsync(groupId(), 0, 0, 0, page, PAGE_SIZE, refresh ? -1 : mTotal,
                new AsyncCallbackWrapper<ApiDataResult<ScoreReportList>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        finish(refresh);
                        ToastyUtil.showError(info.error.getMessage());
                        if (mReports.isEmpty() && mEmptyView != null) {
                            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<ScoreReportList> result) {
                        // A null empty view means the view was destroyed, so a late answer is
                        // ignored.
                        if (mEmptyView == null) {
                            return;
                        }
                        // The spinner is stopped before the result is checked, so a failed answer
                        // does not leave it turning.
                        finish(refresh);
                        if (result == null || result.resultCode != 0 || result.data == null) {
                            ToastyUtil.showError(result != null ? result.resultMsg : "");
                            return;
                        }
                        // A null list is treated as an empty page, which still updates the page
                        // index and total.
                        List<ScoreReport> reports = result.data.scoreReports != null ? result.data.scoreReports : new ArrayList<ScoreReport>();
                        // The page index moves only here, so a failed load-more retries the same
                        // page.
                        mPageIndex = page;
                        mTotal = result.data.totalRecordCount;
                        if (refresh) {
                            mReports.clear();
                        }
                        mReports.addAll(reports);
                        mAdapter.notifyDataSetChanged();
                        // With 20 per page, a page of 7 ends loading. A full last page of exactly
                        // 20 leaves load-more on, and the next, empty page then ends it.
                        if (reports.size() < PAGE_SIZE) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Shows the empty view only when no sheets at all are loaded.
                        mEmptyView.setEmptyView(mReports.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
                    }
                });
    }

    /**
     * Stops the spinner of whichever gesture started this load; after the view is destroyed it
     * does nothing.
     */
    private void finish(boolean refresh) {
        if (mRefreshLayout == null) {
            return;
        }
        if (refresh) {
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendScore(SendScoreEvent event) {
        load(true);
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * Nulling the views is the signal that load's callbacks check before touching them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRefreshLayout = null;
        mEmptyView = null;
    }

    /**
     * The receiver and EventBus live as long as the fragment instance, not its view, so they are
     * released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mSwitchReceiver != null) {
            BroadcastUtil.unregisterReceiver(mSwitchReceiver);
        }
    }
}
