/*
 * A full-width voice-recording indicator dialog that switches its icon, level image and label
 * among recording, release-to-cancel and too-short states. onCreate inflates the layout and binds
 * the views, so the show and update methods work only after the dialog has been created.
 * updateVoiceLevel swaps the level image while recording.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

public class SendVoiceDialog extends Dialog {
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;
    private Activity mActivity;
    private LinearLayout mVoice_layout;

    public SendVoiceDialog(Activity context) {
        super(context, R.style.dialog);
        mActivity = context;
        // Neither the back key nor an outside touch closes it, so the caller has to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(R.layout.view_chat_voice));// 麦克风布局

        bindViews();

        // 宽度铺满
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(lp);
    }

    private void bindViews() {
        mVoice_layout = (LinearLayout) findViewById(R.id.voice_layout);
        mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
        mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);
    }

    // 显示录音布局
    public void showRecordingPopup() {
        // Every state sets all four visibilities itself, because the other states hide the level
        // image.
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.recorder));
        mLabel.setText(ResourceHelper.getString(R.string.chat_voice_want_to_cancel_tip));
        // Clears the background that the release-to-cancel state puts behind the label.
        mLabel.setBackgroundDrawable(null);
    }

    // 显示松开手指布局
    public void showWantToCancelPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        // The level image is hidden in this state and in the too-short state.
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.cancel));
        mLabel.setText(ResourceHelper.getString(R.string.chat_voice_want_to_cancel));
        mLabel.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_want_to_cancel));
    }

    // 显示时间很短布局
    public void showTooShortPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.voice_to_short));
        mLabel.setText(ResourceHelper.getString(R.string.chat_voice_too_short));
        mLabel.setBackgroundDrawable(null);
    }

    // 更新voice图片
    public void updateVoiceLevel(int level) {
        // The level selects a drawable by name, so level 3 loads v3 from the app package. If no
        // such drawable exists, getIdentifier returns 0.
        int resId = mActivity.getResources().getIdentifier("v" + level,
                "drawable", mActivity.getPackageName());
        mVoice.setImageResource(resId);
    }
}
