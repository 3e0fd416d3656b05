/*
 * Shows one child's score summary and the pages of score messages for that child; init starts
 * loadSummary and loadMessages together. The summary is one line of level counts, hidden when
 * there are none. Messages arrive PAGE_SIZE at a time. mPageIndex, mTotal and mLoading together
 * decide whether another page is requested, and the scroll listener requests one whenever the list
 * is dragged past its bottom.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChildScoreAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ScoreLevelSummary;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子成绩: one child's scores: how often the child reached each level, and the score messages the
 * teachers sent, newest first, the next page loaded at the end of the list.
 */
public class ChildScoreActivity extends ActivityBase {
    /**
     * Intent key for the child's id, which is read as a long and is 0 when the caller left it out.
     */
    private static final String EXTRA_CHILD_ID = "child_id";
    private static final int PAGE_SIZE = 20;

    private long mChildId;
    private TextView mSummary;
    private TextView mEmpty;
    private final List<StudentScoreMsg> mMessages = new ArrayList<>();
    private ChildScoreAdapter mAdapter;
    /**
     * Pages received so far, which is also the index of the next page to request.
     */
    private int mPageIndex;
    /**
     * Record count the server reported with the last page; it is sent back with each request.
     */
    private int mTotal;
    /**
     * True while a page request is pending, so scroll events in the meantime don't send
     * duplicates.
     */
    private boolean mLoading;

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ChildScoreActivity.class);
        intent.putExtra(EXTRA_CHILD_ID, childId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_child_score;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.child_score_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);

        mChildId = getIntent().getLongExtra(EXTRA_CHILD_ID, 0);
        mSummary = findViewById(R.id.child_score_summary);
        mEmpty = findViewById(R.id.child_score_empty);
        RecyclerView list = findViewById(R.id.child_score_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChildScoreAdapter(this, mMessages);
        list.setAdapter(mAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 only on downward scrolls, and canScrollVertically(1) is false once the
                // last row is on screen; only then is the next page requested.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMessages();
                }
            }
        });

        loadSummary();
        loadMessages();
    }

    private void loadSummary() {
        AppService.getInstance().getStudentScoreSummaryAsync(mChildId, new AsyncCallbackWrapper<ApiDataResult<List<ScoreLevelSummary>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ScoreLevelSummary>> result) {
                if (!canUpdateUI()) {
                    return;
                }
                if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                    return;
                }
                // Items are joined with four spaces, so two levels read "A    B", each one
                // formatted by child_score_summary_item from its name and count.
                StringBuilder text = new StringBuilder();
                for (ScoreLevelSummary level : result.data) {
                    if (text.length() > 0) {
                        text.append("    ");
                    }
                    text.append(getString(R.string.child_score_summary_item, level.name, level.count));
                }
                mSummary.setText(text);
                // With no levels there is no text, and the line is hidden rather than left blank.
                mSummary.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The next page, unless one is on its way or all are here. */
    private void loadMessages() {
        // The first page is always requested, since mTotal means nothing before it arrives.
        // Example: with 45 records at 20 a page, pages 0, 1 and 2 bring the list to 20, 40 and 45,
        // and 45 >= 45 blocks any further call.
        if (mLoading || (mPageIndex > 0 && mMessages.size() >= mTotal)) {
            return;
        }
        mLoading = true;
        AppService.getInstance().getStudentScoreMsgListAsync(mChildId, mPageIndex, PAGE_SIZE, mTotal, new AsyncCallbackWrapper<ApiDataResult<StudentScoreMsgList>>() {
            @Override
            public void onComplete(ApiDataResult<StudentScoreMsgList> result) {
                // Cleared before the UI check, so a late answer still frees the next request.
                mLoading = false;
                if (!canUpdateUI()) {
                    return;
                }
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showWarning(result.resultMsg);
                    return;
                }
                mTotal = result.data.totalRecordCount;
                if (result.data.studentScoreMsgs != null) {
                    mMessages.addAll(result.data.studentScoreMsgs);
                }
                // Counted only on success, so a page that failed is requested again on the next
                // scroll.
                mPageIndex++;
                mAdapter.notifyDataSetChanged();
                // Shown only when the list is still empty after a successful load.
                mEmpty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ErrorInfo e) {
                // Without this reset, one failed request would block all later pages.
                mLoading = false;
                super.onError(e);
            }
        });
    }
}
