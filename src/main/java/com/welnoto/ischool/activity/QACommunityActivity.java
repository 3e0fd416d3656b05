/*
 * Paged question list. load(pageIndex) fetches one page of PAGE_SIZE; page 0 replaces mQuestions
 * and later pages append, and the adapter shares that list. Pull-to-refresh, init and onRestart
 * load page 0, while load-more asks for mPageIndex + 1. mPageIndex moves only when a page arrives,
 * so a failed load-more retries the same page.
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
import com.welnoto.ischool.adapter.QuestionRecyclerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答社区: every question, newest first, ten a page (pull to refresh, drag up for more); a
 * question opens its answers, and answer, follow and ask-too work on each row. Coming back to the
 * screen reloads it, so what was answered or asked meanwhile shows.
 */
public class QACommunityActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {

    private static final int PAGE_SIZE = 10;

    private TitleView mTitleView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ListEmptyView mEmptyView;

    /**
     * Owned here and passed to the adapter, which reads it directly; each change is followed by
     * notifyDataSetChanged().
     */
    private final List<Question> mQuestions = new ArrayList<>();
    private QuestionRecyclerAdapter mAdapter;
    /**
     * Index of the last page that loaded, starting at 0.
     */
    private int mPageIndex;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.titleView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.emptyView);
        mTitleView.setTitle(R.string.school_qa_title);
        mTitleView.setLeftButtonAsFinish(this);
        mAdapter = new QuestionRecyclerAdapter(R.layout.layout_item_school_qa, mQuestions, this,
                AppService.getInstance().getCurrentUser().uid);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        load(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading page 0 drops any later pages loaded before, leaving only the first ten
        // questions.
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
        AppService.getInstance().getQuestionListAsync(pageIndex, PAGE_SIZE, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onError(ErrorInfo error) {
                // Both spinners are finished because the failed call may have been either a
                // refresh or a load-more.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                ToastyUtil.showError("获取问题失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {
                mRefreshLayout.finishRefresh();
                if (result == null || result.resultCode != 0 || result.data == null) {
                    mRefreshLayout.finishLoadMore();
                    ToastyUtil.showError(result == null ? "获取问题失败" : result.resultMsg);
                    return;
                }
                // A null list counts as an empty page, so the index still advances.
                List<Question> page = result.data.questions == null ? new ArrayList<Question>() : result.data.questions;
                mPageIndex = pageIndex;
                if (pageIndex == 0) {
                    mQuestions.clear();
                }
                mQuestions.addAll(page);
                mAdapter.notifyDataSetChanged();
                // E.g. page index 2 with totalPageCount 3 turns load-more off; a total of 0 does
                // the same already for page 0.
                if (pageIndex + 1 >= result.data.totalPageCount) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                // The empty view shows only when no question is held after the update.
                mEmptyView.setEmptyView(mQuestions.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
            }
        });
    }
}
