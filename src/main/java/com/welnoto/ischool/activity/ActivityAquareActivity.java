/*
 * Shows every school activity in pages of ten, with pull-to-refresh reloading page 0 and load-more
 * asking for the page after the last one loaded. Each answer updates the page index and the
 * server's total, which decide whether more can be loaded. A refresh replaces the list and a later
 * page appends to it, and the empty view follows the list's size.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动广场: every school activity, ten a page (pull to refresh, drag up for more); a row opens the
 * activity's page. The server's total, once known, is sent back with each further page.
 */
public class ActivityAquareActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Both the page size asked for and the step between page indexes.
     */
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout mRefreshLayout;
    private ListEmptyView mEmptyView;

    private final List<EventModel> mEvents = new ArrayList<>();
    private ActivityAdapter mAdapter;
    /**
     * The last page that loaded; it only changes on success, so a failed load-more asks for the
     * same page again.
     */
    private int mPageIndex;
    /**
     * -1 until the first answer arrives.
     */
    private int mTotal = -1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(R.string.school2_activity_square);
        titleView.setLeftButtonAsFinish(this);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mEmptyView = findViewById(R.id.emptyView);
        RecyclerView list = findViewById(R.id.recyclerView);
        mAdapter = new ActivityAdapter(R.layout.layout_item_school_activity, this, mEvents);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        load(0);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        load(0);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        load(mPageIndex + 1);
    }

    private void load(final int pageIndex) {
        // Page 0 always sends -1 rather than the stored total, so a refresh does not pass on a
        // count from an earlier load.
        AppService.getInstance().getSxActivitysAsync(pageIndex, PAGE_SIZE, pageIndex == 0 ? -1 : mTotal,
                new IAsyncCallback<ApiDataResult<EventList>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // Both are finished here because either a refresh or a load-more may be
                        // pending.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        ToastyUtil.showError("获取活动失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<EventList> result) {
                        // Refresh is always finished; load-more is finished below, in one form or
                        // the other, on every path.
                        mRefreshLayout.finishRefresh();
                        if (result == null || result.resultCode != 0 || result.data == null) {
                            mRefreshLayout.finishLoadMore();
                            ToastyUtil.showError(result == null ? "获取活动失败" : result.resultMsg);
                            return;
                        }
                        mPageIndex = pageIndex;
                        mTotal = result.data.totalRecordCount;
                        // Page 0 replaces the list; any other page appends to it.
                        if (pageIndex == 0) {
                            mEvents.clear();
                        }
                        if (result.data.events != null) {
                            mEvents.addAll(result.data.events);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Loading stops when the rows reach the total or a page comes back empty:
                        // with a total of 23, pages 0, 1 and 2 give 10 + 10 + 3 = 23, so no
                        // further page is asked for.
                        if (mEvents.size() >= mTotal || result.data.events == null || result.data.events.isEmpty()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        // The empty view is updated only on a usable answer; an error leaves it as
                        // it was.
                        mEmptyView.setEmptyView(mEvents.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
                    }
                });
    }
}
