/*
 * Posts an answer to a question. init finds the views, reads the question from the intent and lets
 * showAbout() fill the header and hint. The right title button then sends the trimmed text with
 * replyUid() and closes on success. showAbout(), action() and replyUid() are the hooks a subclass
 * overrides to reply to an answer instead.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Answering a question ("qa_question"): the question, the answer typed under it, 发送 posts it and
 * closes.
 */
public class QAAnswerActivity extends ActivityBase {

    protected TitleView mTitleView;
    protected TextView mTvAbout;
    protected EditText mEditText;

    /**
     * Read from the intent in init; the methods below dereference it, so the extra must be
     * present.
     */
    protected Question mQuestion;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.titleView);
        mTvAbout = findViewById(R.id.qa_edit_about);
        mEditText = findViewById(R.id.qa_edit_text);
        mQuestion = (Question) getIntent().getSerializableExtra("qa_question");
        mTitleView.setLeftButtonAsFinish(this);
        // Runs after the views and the question are set, so overrides may read them.
        showAbout();
        mTitleView.setRightButtonText("发送");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString().trim();
                // Blank or whitespace-only text is refused with a toast, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastyUtil.showError("请输入" + action() + "内容！");
                    return;
                }
                // The loading indicator is stopped in both callbacks.
                showLoading(QAAnswerActivity.this);
                // replyUid() is 0 in this class; the returned data is not read, only its
                // resultCode.
                AppService.getInstance().answerQuestionAsync(mQuestion.id, content, replyUid(), new IAsyncCallback<ApiDataResult<NoviceTaskBase>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        ToastyUtil.showError(action() + "失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                        stopLoading();
                        if (result != null && result.resultCode == 0) {
                            ToastyUtil.showSuccess(action() + "成功！");
                            // Closing returns to the caller; the question screens reload their
                            // first page on restart, so the new answer shows there.
                            finish();
                        } else {
                            ToastyUtil.showError(result == null ? action() + "失败" : result.resultMsg);
                        }
                    }
                });
            }
        });
    }

    /** The title, what is answered and the field's hint. */
    protected void showAbout() {
        mTitleView.setTitle(R.string.school_qa_answer);
        mTvAbout.setText(mQuestion.title);
        mEditText.setHint(R.string.school_qa_answer_hint);
    }

    /** The word the toasts use for what is sent. */
    protected String action() {
        return "回答";
    }

    /** The user the answer is addressed to; 0 answers the question itself. */
    protected long replyUid() {
        return 0;
    }
}
