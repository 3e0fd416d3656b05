/*
 * Edits a group chat's name. The current name from "GroupName" fills the box, and saving sends the
 * trimmed name for group "GroupId" through setGroupChatAsync. A successful answer returns the
 * group the server sent under "Group" with RESULT_OK and closes the screen; a failure leaves the
 * screen open with a warning.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 修改群聊名称: the group's name ("GroupName" of group "GroupId") in a box; saving sends the new name
 * to the server and hands the changed group back ("Group"), whose version tells the details screen
 * to fetch it again.
 */
public class EditGroupNameActivity extends ActivityBase {
    private EditText mName;
    private String mOldName;
    private long mGid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_group_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mOldName = getIntent().getStringExtra("GroupName");
        // 0 when the caller gave no id.
        mGid = getIntent().getLongExtra("GroupId", 0);
        mName = findViewById(R.id.edit_group_name);
        mName.setText(mOldName);
        // Puts the cursor at the end of the old name, ready for typing.
        mName.setSelection(mName.getText().length());
        titleBar.setTitle(R.string.edit_group_name_title);
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getResourceString(R.string.edit_group_name_save));
        titleBar.setRightButtonOnClickListener(v -> save());
    }

    private void save() {
        final String name = mName.getText().toString().trim();
        // Blank or spaces-only names are refused before any request is made.
        if (TextUtils.isEmpty(name)) {
            ToastyUtil.showWarning(getResourceString(R.string.edit_group_name_empty));
            return;
        }
        // An unchanged name needs no request, so the screen closes without setting a result.
        if (name.equals(mOldName)) {
            finish();
            return;
        }
        showLoading(this);
        AppService.getInstance().setGroupChatAsync(mGid, name, null, new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // The loading view is stopped on both the success and the error path, so it never
                // stays up.
                stopLoading();
                if (result.resultCode == 0 && result.data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Group", result.data);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                ToastyUtil.showWarning(String.valueOf(error.error.getMessage()));
            }
        });
    }
}
