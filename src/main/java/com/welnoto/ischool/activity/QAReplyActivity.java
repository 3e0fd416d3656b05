package com.welnoto.ischool.activity;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.QuestionAnswer;

/**
 * Replying to someone's answer ("qa_answer_reply") of a question ("qa_question"): the answer, the
 * reply typed under it, 发送 posts it to the question addressed to the answer's author and closes.
 */
public class QAReplyActivity extends QAAnswerActivity {

    private QuestionAnswer mAnswer;

    @Override
    protected void showAbout() {
        // Read here because init() calls showAbout() before the send button exists, so replyUid()
        // finds it set.
        mAnswer = (QuestionAnswer) getIntent().getSerializableExtra("qa_answer_reply");
        mTitleView.setTitle(getString(R.string.activity_ask_comments_reply));
        mTvAbout.setText(mAnswer.sender.userName + "：" + mAnswer.content);
        mEditText.setHint(getString(R.string.school_qa_reply_hint, mAnswer.sender.userName));
    }

    @Override
    protected String action() {
        return "回复";
    }

    @Override
    protected long replyUid() {
        // The reply is posted to the question, addressed to this answer's author.
        return mAnswer.sender.uid;
    }
}
