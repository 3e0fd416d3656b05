/*
 * Pages through the honour list of the selected class and keeps one list that the adapter reads
 * directly. A refresh asks for page 0 and replaces the list, while a load-more asks for the page
 * after the last one that succeeded and appends it. Every answer first ends the gesture that
 * started it. The page index moves only on a good answer, so a failed load-more asks for the same
 * page again.
 */
package com.welnoto.ischool.mvp.module.honor;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ClassHonorItem;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.NewTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级荣誉: the students of the class chosen last with how often they were praised (honours) and
 * criticised, pulled to refresh, loading the next page at the end.
 */
public class HonorActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Any answer with fewer items than this marks the list as complete.
     */
    private static final int PAGE_SIZE = 20;

    NewTitleView mTitleView;
    ListEmptyView mEmptyView;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;

    private final List<ClassHonorItem> mItems = new ArrayList<>();
    private BaseRecyclerAdapter<ClassHonorItem> mAdapter;
    /**
     * The last page loaded successfully, starting from 0.
     */
    private int mPageIndex;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_honor;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(getString(R.string.circle3_class_honor));
        mTitleView.setLeftButtonAsFinish(this);
        // The adapter is built over mItems itself, so changing that list and notifying is enough
        // to redraw.
        mAdapter = new BaseRecyclerAdapter<ClassHonorItem>(this, mItems, R.layout.layout_item_class_honor) {
            @Override
            public void convert(BaseRecyclerHolder holder, ClassHonorItem item, int position, boolean isScrolling) {
                // The avatar and name are set only when the item has a student. The two counts are
                // always set.
                if (item.student != null) {
                    holder.setCircleAvatarByUrl(R.id.class_honor_avatar, item.student.icon);
                    holder.setText(R.id.class_honor_name, item.student.userName);
                }
                holder.setText(R.id.class_honor_praise, getString(R.string.circle3_honor_praise, item.praiseCount));
                holder.setText(R.id.class_honor_criticize, getString(R.string.circle3_honor_criticize, item.criticizeCount));
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // The first load counts as a refresh, so it asks for page 0.
        load(true);
    }

    /**
     * The in-memory selection (set by HomePresenter.saveGroup) comes first. Otherwise the saved id
     * from the user config is used.
     */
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
        // Example: after pages 0 and 1 have loaded, mPageIndex is 1, so the next load-more asks
        // for page 2. A refresh always asks for page 0.
        final int page = refresh ? 0 : mPageIndex + 1;
        AppService.getInstance().getClassHonorListAsync(groupId(), 0, 0, page, PAGE_SIZE,
                new AsyncCallbackWrapper<ApiDataResult<List<ClassHonorItem>>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        ToastyUtil.showError(info.error.getMessage());
                        // The spinner stops before anything else. The error view appears only when
                        // nothing is listed, so rows already shown stay.
                        finishLoad(refresh);
                        if (mItems.isEmpty()) {
                            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<ClassHonorItem>> result) {
                        // Ends the gesture on every answer, including a failed one.
                        finishLoad(refresh);
                        if (result == null || result.resultCode != 0 || result.data == null) {
                            // A failed answer toasts its message and changes neither the list nor
                            // mPageIndex.
                            ToastyUtil.showError(result != null ? result.resultMsg : "");
                            return;
                        }
                        mPageIndex = page;
                        if (refresh) {
                            // A refresh replaces the rows, while a load-more appends to them.
                            mItems.clear();
                        }
                        mItems.addAll(result.data);
                        mAdapter.notifyDataSetChanged();
                        // Example: 20 items leave load-more on, while 7 items end it with no more
                        // data.
                        if (result.data.size() < PAGE_SIZE) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // The empty view shows only when no rows remain after this answer, and is
                        // hidden otherwise.
                        mEmptyView.setEmptyView(mItems.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
                    }
                });
    }

    /**
     * Stops whichever of refresh or load-more started the request, matching the flag passed to
     * load.
     */
    private void finishLoad(boolean refresh) {
        if (refresh) {
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }
    }
}
