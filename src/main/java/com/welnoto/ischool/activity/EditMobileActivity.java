/*
 * Changes the user's mobile number in two steps: getSmsVerifyCodeAsync sends a code to the typed
 * number, then setMobileAsync sets the number with that code. Both steps run mobile() first, so a
 * number edited between the steps is checked again. On success the new number goes back with
 * RESULT_OK and the screen closes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 修改手机号: sends a code to the new number, then sets the number with that code. The new number
 * goes back to the caller under "phone".
 */
public class EditMobileActivity extends ActivityBase {

    private EditText mMobileEdit;
    private EditText mCodeEdit;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_edit_mobile;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMobileEdit = findViewById(R.id.user_mobile_edit);
        mCodeEdit = findViewById(R.id.user_mobile_code);
        titleBar.setTitle(R.string.user_phone);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        findViewById(R.id.user_mobile_send).setOnClickListener(v -> sendCode());
        findViewById(R.id.user_mobile_ok).setOnClickListener(v -> save());
    }

    /** The number typed, or null (with the message) when it is no mobile number. */
    private String mobile() {
        // Trimmed first, so spaces typed around the number don't fail TextUtil.isMobile.
        String mobile = mMobileEdit.getText().toString().trim();
        if (!TextUtil.isMobile(mobile)) {
            ToastyUtil.showWarning(getString(R.string.user_mobile_error));
            return null;
        }
        // The caller passes the current number as "phone", and typing it again is refused. With no
        // such extra, equals(null) is false and any valid number passes.
        if (mobile.equals(getIntent().getStringExtra("phone"))) {
            ToastyUtil.showWarning(getString(R.string.user_mobile_same));
            return null;
        }
        return mobile;
    }

    private void sendCode() {
        String mobile = mobile();
        if (mobile == null) {
            return;
        }
        // Sending the code leaves the screen as it is; only a toast reports the outcome.
        AppService.getInstance().getSmsVerifyCodeAsync(mobile, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // A null result or a nonzero resultCode counts as failure; the server's message is
                // shown when there is one.
                if (result != null && result.resultCode == 0) {
                    ToastyUtil.showSuccess(getString(R.string.user_mobile_code_sent));
                } else {
                    ToastyUtil.showError(result == null ? getString(R.string.bind_moblie_toast4) : result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }

    private void save() {
        final String mobile = mobile();
        if (mobile == null) {
            return;
        }
        String code = mCodeEdit.getText().toString().trim();
        // Only emptiness is checked here; whether the code is correct is left to the server.
        if (TextUtils.isEmpty(code)) {
            ToastyUtil.showWarning(getString(R.string.user_mobile_code_empty));
            return;
        }
        showLoading(this);
        AppService.getInstance().setMobileAsync(mobile, code, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                stopLoading();
                if (result != null && result.resultCode == 0) {
                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                    // Uses the same "phone" key the current number came in under, now holding the
                    // new number.
                    setResult(RESULT_OK, new Intent().putExtra("phone", mobile));
                    finish();
                } else {
                    ToastyUtil.showError(result == null ? getString(R.string.bind_moblie_toast4) : result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }
}
