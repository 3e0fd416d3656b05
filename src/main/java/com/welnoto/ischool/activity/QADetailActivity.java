/*
 * Shows one question and its answers. The question comes from the intent, or when absent it is
 * fetched by id while the first answer page loads in parallel, since answers need only
 * mQuestionId. Answers are paged like the question list: page 0 replaces mAnswers, later pages
 * append, and mPageIndex moves only on success. The right title button opens QAAnswerActivity with
 * the question, and onRestart reloads page 0 so that a posted answer appears.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QADetailAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A question ("qa_question", or fetched by "qa_question_id") with its answers, oldest first, twenty
 * a page; 回答 writes an answer (not to one's own question), a tap on someone's answer replies to
 * it. Coming back reloads the answers.
 */
public class QADetailActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {

    private static final int PAGE_SIZE = 20;

    private TitleView mTitleView;
    private TextView mTvQuestion;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ListEmptyView mEmptyView;

    /**
     * Shared with QADetailAdapter, which reads it directly.
     */
    private final List<QuestionAnswer> mAnswers = new ArrayList<>();
    private QADetailAdapter mAdapter;
    /**
     * Null until it is given in the intent or fetched; the answer button does nothing while it is
     * null.
     */
    private Question mQuestion;
    /**
     * Key of every answer request; it is 0 when neither extra is given.
     */
    private long mQuestionId;
    /**
     * Signed-in uid, used to block answering one's own question and passed to the adapter.
     */
    private long mUid;
    private int mPageIndex;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.titleView);
        mTvQuestion = findViewById(R.id.qa_question_title);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.emptyView);
        mQuestion = (Question) getIntent().getSerializableExtra("qa_question");
        // An explicit "qa_question_id" wins over the question's own id; e.g. a question with id 7
        // and no id extra gives 7.
        mQuestionId = getIntent().getLongExtra("qa_question_id", mQuestion == null ? 0 : mQuestion.id);
        mUid = AppService.getInstance().getCurrentUser().uid;
        mTitleView.setTitle("问题详情");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.school_qa_answer));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuestion == null) {
                    return;
                }
                // Asker and current user are compared by uid, and the asker gets a warning instead
                // of the answer screen.
                if (mQuestion.sender.uid == mUid) {
                    ToastyUtil.showWarning(getString(R.string.activity_ask_question_cant_answer_self));
                    return;
                }
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("qa_question", mQuestion);
                // The question itself is passed on, because QAAnswerActivity reads "qa_question".
                IntentUtil.newIntent(QADetailActivity.this, QAAnswerActivity.class, maps);
            }
        });
        mAdapter = new QADetailAdapter(this, mAnswers, mUid);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        if (mQuestion != null) {
            showQuestion();
        } else {
            // If this fails, showQuestion() never runs, so mQuestion stays null and the answer
            // button does nothing; the answers still load.
            AppService.getInstance().getQuestionDetailsAsync(mQuestionId, new IAsyncCallback<ApiDataResult<Question>>() {
                @Override
                public void onError(ErrorInfo error) {
                    ToastyUtil.showError("获取问题失败：" + error.error.getMessage());
                }

                @Override
                public void onComplete(ApiDataResult<Question> result) {
                    if (result != null && result.resultCode == 0 && result.data != null) {
                        mQuestion = result.data;
                        showQuestion();
                    } else {
                        ToastyUtil.showError(result == null ? "获取问题失败" : result.resultMsg);
                    }
                }
            });
        }
        load(0);
    }

    private void showQuestion() {
        mAdapter.setQuestion(mQuestion);
        // The title view is made visible only here, once the question is known.
        mTvQuestion.setVisibility(View.VISIBLE);
        mTvQuestion.setText(mQuestion.title);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only page 0 is reloaded, so answers on later pages drop out until they are loaded again.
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
        AppService.getInstance().getQuestionAnswerListAsync(mQuestionId, pageIndex, PAGE_SIZE,
                new IAsyncCallback<ApiDataResult<QuestionAnswerList>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // Either spinner may be running, so both are finished.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        ToastyUtil.showError("获取回答失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<QuestionAnswerList> result) {
                        mRefreshLayout.finishRefresh();
                        if (result == null || result.resultCode != 0 || result.data == null) {
                            mRefreshLayout.finishLoadMore();
                            ToastyUtil.showError(result == null ? "获取回答失败" : result.resultMsg);
                            return;
                        }
                        // Set before the list changes so that the next load-more asks for the page
                        // after this one.
                        mPageIndex = pageIndex;
                        if (pageIndex == 0) {
                            mAnswers.clear();
                        }
                        // A null answers list adds nothing but still counts as a loaded page.
                        if (result.data.answers != null) {
                            mAnswers.addAll(result.data.answers);
                        }
                        mAdapter.notifyDataSetChanged();
                        // E.g. page index 0 with totalPageCount 1 stops load-more at once.
                        if (pageIndex + 1 >= result.data.totalPageCount) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        mEmptyView.setEmptyView(mAnswers.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
                    }
                });
    }
}
