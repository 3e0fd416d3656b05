/*
 * Forwards a question to the class selected last. init reads the question and that group and shows
 * both in the header. The right title button sends the question id, the group id and the trimmed
 * message, and the screen closes on success. The loading indicator is stopped in both callbacks.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 同问 ("qa_question"): asking the question too, with a message, in the class picked last (the
 * circle of that class gets it); 发送 posts it and closes.
 */
public class QAForwardActivity extends ActivityBase {

    private TitleView mTitleView;
    private TextView mTvAbout;
    private EditText mEditText;

    /**
     * Read from the "qa_question" extra; its id and title are used.
     */
    private Question mQuestion;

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
        // Captured once at start, so the send uses this group even if the selection changes in the
        // meantime.
        final Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        mTitleView.setTitle("同问");
        mTitleView.setLeftButtonAsFinish(this);
        // The header reads as the group's full name followed by the question title.
        mTvAbout.setText("同问到" + group.fullName + "：" + mQuestion.title);
        mEditText.setHint(R.string.school_qa_forward_hint);
        mTitleView.setRightButtonText("发送");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString().trim();
                showLoading(QAForwardActivity.this);
                // The returned Long is not read; only resultCode decides success.
                AppService.getInstance().forwardQuestionAsync(mQuestion.id, group.gid, content, new IAsyncCallback<ApiDataResult<Long>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        stopLoading();
                        ToastyUtil.showError("同问失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<Long> result) {
                        stopLoading();
                        if (result != null && result.resultCode == 0) {
                            ToastyUtil.showSuccess("同问成功！");
                            // The screen closes only on success; on failure the text stays for
                            // another try.
                            finish();
                        } else {
                            ToastyUtil.showError(result == null ? "同问失败" : result.resultMsg);
                        }
                    }
                });
            }
        });
    }
}
