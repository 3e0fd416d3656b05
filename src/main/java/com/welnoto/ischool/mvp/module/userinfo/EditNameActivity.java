/*
 * Edits a real name and saves it on the server. init fills the field from the USERNAME_DATA extra
 * and wires the save button; save trims and checks the name, then sends it as a child's info when
 * a child uid was passed, or as the current user's real name otherwise. A successful reply updates
 * the cached login user only in the second case, hands the name back to the caller and closes;
 * failures show a message and leave the screen open.
 */
package com.welnoto.ischool.mvp.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ConstantUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 修改姓名: the user's own name, or a child's when EDIT_NAME_UID names the child. The name must be
 * Chinese, 2 to 8 characters; the saved name goes back to the caller under "name".
 */
public class EditNameActivity extends ActivityBase {

    private EditText mEditText;
    /**
     * 0 when no child uid was passed, meaning the user's own name; any other value selects the
     * child request.
     */
    private long mChildUid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mChildUid = getIntent().getLongExtra(ConstantUtils.EDIT_NAME_UID, 0);
        mEditText = findViewById(R.id.user_edit_text);
        ((TextView) findViewById(R.id.user_edit_hint)).setText(R.string.user_name_hint);
        String name = getIntent().getStringExtra(ConstantUtils.USERNAME_DATA);
        if (name != null) {
            mEditText.setText(name);
            // Places the cursor after the prefilled name.
            mEditText.setSelection(name.length());
        }
        titleBar.setTitle(R.string.user_name_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getResourceString(R.string.user_save));
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed first, so blank input counts as empty and outer spaces don't count toward the
        // length.
        final String name = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastyUtil.showWarning(getString(R.string.edit_name_empty));
            return;
        }
        // Checks run in order empty, Chinese, length, each stopping at its own warning; the length
        // counts chars, so 2 to 8 passes and a nine-character name fails.
        if (!TextUtil.isChinese(name)) {
            ToastyUtil.showWarning(getString(R.string.edit_name_activity_toast_chinese_name));
            return;
        }
        if (name.length() < 2 || name.length() > 8) {
            ToastyUtil.showWarning(getString(R.string.edit_name_activity_toast_name_length));
            return;
        }
        IAsyncCallback<ApiResult> callback = new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                stopLoading();
                if (result != null && result.resultCode == 0) {
                    // Only the user's own name is cached in the login user; a child's change
                    // leaves it alone.
                    if (mChildUid == 0) {
                        LoginUser user = AppService.getInstance().getCurrentUser();
                        if (user != null) {
                            user.userName = name;
                        }
                    }
                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                    // Returned under the same key the name arrived with, so the caller reads it
                    // back the same way.
                    setResult(RESULT_OK, new Intent().putExtra(ConstantUtils.USERNAME_DATA, name));
                    finish();
                } else {
                    // A null reply gets a local text; otherwise the server's message is shown.
                    ToastyUtil.showError(result == null ? getString(R.string.edit_name_error) : result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
            }
        };
        showLoading(this);
        if (mChildUid != 0) {
            AppService.getInstance().setChildInfoAsync(mChildUid, name, null, callback);
        } else {
            AppService.getInstance().setRealNameAsync(name, callback);
        }
    }
}
