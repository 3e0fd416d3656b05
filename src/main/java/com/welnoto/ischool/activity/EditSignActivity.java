/*
 * Edits the user's signature. The text passed under ConstantUtils.SIGN_DATA fills the box, and a
 * LengthFilter holds it to MAX_LENGTH characters. Saving sends the trimmed text with setSignAsync.
 * On success the cached current user is updated and the text goes back under the same key with
 * RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ConstantUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 个性签名: edits the user's signature (at most 30 characters); the saved text goes back to the
 * caller under "Signature".
 */
public class EditSignActivity extends ActivityBase {

    private static final int MAX_LENGTH = 30;
    private EditText mEditText;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mEditText = findViewById(R.id.user_edit_text);
        // The filter cuts off typed and pasted text past 30 characters, so save never sends more
        // than that.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        ((TextView) findViewById(R.id.user_edit_hint)).setText(R.string.user_sign_hint);
        String sign = getIntent().getStringExtra(ConstantUtils.SIGN_DATA);
        if (sign != null) {
            mEditText.setText(sign);
            // Puts the cursor after the existing text.
            mEditText.setSelection(mEditText.length());
        }
        titleBar.setTitle(R.string.user_sign);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getResourceString(R.string.user_save));
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        final String sign = mEditText.getText().toString().trim();
        // A signature made only of spaces trims to empty and is refused.
        if (sign.isEmpty()) {
            ToastyUtil.showWarning(getString(R.string.user_sign_empty));
            return;
        }
        showLoading(this);
        AppService.getInstance().setSignAsync(sign, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                stopLoading();
                if (result != null && result.resultCode == 0) {
                    // The in-memory user is changed too, so screens reading getCurrentUser show
                    // the new text without fetching it. This step is skipped when there is no
                    // current user.
                    LoginUser user = AppService.getInstance().getCurrentUser();
                    if (user != null) {
                        user.signature = sign;
                    }
                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                    setResult(RESULT_OK, new Intent().putExtra(ConstantUtils.SIGN_DATA, sign));
                    finish();
                } else {
                    // A null result shows the app's own error text; otherwise the server's message
                    // is shown.
                    ToastyUtil.showError(result == null ? ResourceHelper.getString(R.string.modification_error) : result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
            }
        });
    }
}
