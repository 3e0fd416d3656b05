/*
 * Share-to-group screen: it takes a ServiceChatMessage.Message from the intent, shows its image
 * and title, and lets the user pick a group and type a note before sending. The image comes from
 * the launcher icon, from a web URL loaded with Glide, or from a URL-safe Base64 string turned
 * into a bitmap. The group starts as the last selected group when its memberType allows it, and
 * SelectGroupActivity's result can replace it. share() checks the input and calls one of two
 * AppService methods with this activity as callback. The mBol_IsClick flag blocks repeat sends
 * until a failure path resets it or the screen closes.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享到群页面
 */
public class ShareActivity extends ActivityBase implements IAsyncCallback<ApiDataResult<Long>> {

    /**
     * Request code 101 for SelectGroupActivity, checked again in onActivityResult.
     */
    public static final int EXTRA_CODE_GROUP = 100 + 1;

    private TitleView mMTitleBar;
    private LinearLayoutListItemView mMView_GroupName;
    private EditText mMsg_edittext;
    private ImageView mShare_image;
    private TextView mShare_text;
    private TextView mShare_title;
    private TextView mShare_summary;

    /**
     * -1 means no group has been chosen; share() will not send while it stays -1.
     */
    private long mGroupId = -1;
    /**
     * True while a share request is pending; every failure path sets it back to false so the user
     * can retry.
     */
    private boolean mBol_IsClick = false;
    String content;
    private ServiceChatMessage.Message message;

    public static final String EXTRA_SHARE_DATA = "share_data";

    public static final int SHARE_TO_CIRCLE_DAILY = 1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_share;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The message must be in the intent, because bindViews reads its fields without a null
        // check.
        message = (ServiceChatMessage.Message) getIntent().getSerializableExtra(EXTRA_SHARE_DATA);
        bindViews();

    }

    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMsg_edittext = (EditText) findViewById(R.id.msg_edittext);
        mShare_image = (ImageView) findViewById(R.id.share_image);
        mShare_text = (TextView) findViewById(R.id.share_text);
        mShare_title = (TextView) findViewById(R.id.share_title);
        mShare_summary = (TextView) findViewById(R.id.share_summary);

        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard of the message field before finishing, so it does not stay
                // open over the previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mMsg_edittext.getWindowToken(), 0);
                finish();
            }
        });
        mMTitleBar.setTitle(R.string.share);
        mMTitleBar.setRightButtonText(getString(R.string.icon_rightt));
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setFixRightButtonPadingTop();
        String image = message.image;
        // Chooses the image source. An empty value gives the launcher icon, a web URL loads
        // through Glide, and anything else is decoded as URL-safe Base64.
        if (TextUtils.isEmpty(message.image)) {
            mShare_image.setImageResource(ResourceHelper.getMipmapId(R.mipmap.ic_launcher));
        } else if (SchemeParserManager.isWebUrl(image)) {
            Glide.with(this).load(image).into(mShare_image);
        } else {
            // The decoded bytes are written to a temporary .png file, read back with
            // BitmapFactory, and the file is deleted right after decoding. If writing throws,
            // decoding still runs, and a null bitmap leaves the image view unchanged.
            byte[] byteArray = Base64.decode(image, Base64.URL_SAFE);
            File file = LocalStorageHelper.createTempFile(".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(byteArray);
                fos.flush();
            } catch (Exception ex) {

            } finally {
                CoderHelper.close(fos);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            file.delete();
            if (bitmap != null) {
                mShare_image.setImageBitmap(bitmap);
            }
        }

        // A null or empty title both become an empty string.
        mShare_text.setText(TextUtils.isEmpty(message.title) ? "" : message.title);

        // The last selected group is preselected only when its memberType is non-zero; otherwise
        // mGroupId stays -1 and the user must pick one. The shown name comes from RuntimeConfig,
        // but the id comes from UserConfig.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group != null && group.memberType != 0) {
            mMView_GroupName.setRightText(group.nickName);
            mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }
        setListener();
    }

    private void setListener() {
        //选择群
        this.mMView_GroupName.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                // Passes the currently shown group name to the picker as EXTRA_GROUP_NAME; its
                // result comes back under EXTRA_CODE_GROUP.
                Map<String, Object> intentData = new HashMap<String, Object>();
                intentData.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
                IntentUtil.newIntent(ShareActivity.this, SelectGroupActivity.class, intentData, EXTRA_CODE_GROUP, true);
            }
        });

        this.mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that has data and RESULT_OK changes the group, so a cancel keeps
        // the earlier choice. A successful result replaces both the shown name and mGroupId.
        if (requestCode == EXTRA_CODE_GROUP && data != null) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                long group_id = bundle.getLong("RESULT_GROUP_ID");
                String group_name = bundle.getString("RESULT_GROUP_NAME");
                mMView_GroupName.setRightText(group_name);
                mGroupId = group_id;
            }
        }
    }

    @Override
    protected void onDestroy() {
        mBol_IsClick = false;
        super.onDestroy();
    }

    /**
     * 分享
     */
    private void share() {
        // Extra taps while a request is pending do nothing. Each early return below clears the
        // flag so that corrected input can be sent.
        if (!mBol_IsClick) {
            mBol_IsClick = true;
            content = mMsg_edittext.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastyUtil.showInfo(ResourceHelper.getString(R.string.share_toast));
                mBol_IsClick = false;
                return;
            }
            // Reached when no group was preselected and none was picked.
            if (mGroupId == -1) {
                ToastyUtil.showInfo(ResourceHelper.getString(R.string.send_behavior_activity_no_permission_share));
                mBol_IsClick = false;
                return;
            }
            // A circle share sends the group, the note, the message type and mid. Any other
            // message is forwarded by mid with the group and note. Both report back to onComplete
            // or onError on this activity.
            if (message.isShareCircle) {
                AppService.getInstance().shareToCircleAsync(mGroupId, content, message.type, message.mid, this);
            } else {
                AppService.getInstance().forwardServiceMessageAsync(message.mid, mGroupId, content, this);
            }

        }
    }

    @Override
    public void onComplete(ApiDataResult<Long> data) {
        // A resultCode of 0 means success. The matching toast is shown, the event is tracked with
        // message.id, the keyboard is hidden and the screen closes. Any other code shows the
        // result's resultMsg and lets the user send again.
        if (data.resultCode == 0) {
            if (message.isShareCircle) {
                ToastyUtil.showInfo(ResourceHelper.getString(R.string.errcode_success));
            } else {
                ToastyUtil.showInfo(ResourceHelper.getString(R.string.forward_ask_activity_scuessed));
            }
            AppService.getInstance().behaviorTrackAsync("a0010805", message.id, "", null);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMsg_edittext.getWindowToken(), 0);
            finish();
        } else {
            //分享/转发失败时，返回一个友好的提示。
            ToastyUtil.showInfo(data.resultMsg);
            mBol_IsClick = false;
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // On a request error the screen closes, shows a share failure toast and clears the pending
        // flag.
        finish();
        ToastyUtil.showInfo(ResourceHelper.getString(R.string.share_fail));
        mBol_IsClick = false;
    }
}
