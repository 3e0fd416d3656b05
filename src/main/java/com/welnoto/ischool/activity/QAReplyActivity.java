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
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Replying to someone's answer ("qa_answer_reply") of a question ("qa_question"): the answer, the
 * reply typed under it, 发送 posts it to the question addressed to the answer's author and closes.
 */
public class QAReplyActivity extends ActivityBase {

    private TitleView mTitleView;
    private TextView mTvAbout;
    private EditText mEditText;

    private Question mQuestion;
    private QuestionAnswer mAnswer;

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
        mAnswer = (QuestionAnswer) getIntent().getSerializableExtra("qa_answer_reply");
        mTitleView.setTitle(getString(R.string.activity_ask_comments_reply));
        mTitleView.setLeftButtonAsFinish(this);
        mTvAbout.setText(mAnswer.sender.userName + "：" + mAnswer.content);
        mEditText.setHint(getString(R.string.school_qa_reply_hint, mAnswer.sender.userName));
        mTitleView.setRightButtonText("发送");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastyUtil.showError("请输入回复内容！");
                    return;
                }
                showLoading(QAReplyActivity.this);
                AppService.getInstance().answerQuestionAsync(mQuestion.id, content, mAnswer.sender.uid, new IAsyncCallback<ApiDataResult<NoviceTaskBase>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        ToastyUtil.showError("回复失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                        stopLoading();
                        if (result != null && result.resultCode == 0) {
                            ToastyUtil.showSuccess("回复成功！");
                            finish();
                        } else {
                            ToastyUtil.showError(result == null ? "回复失败" : result.resultMsg);
                        }
                    }
                });
            }
        });
    }
}
