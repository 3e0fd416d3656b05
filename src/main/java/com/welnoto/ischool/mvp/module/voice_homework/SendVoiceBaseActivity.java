package com.welnoto.ischool.mvp.module.voice_homework;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.SendTopicBaseActivity;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;

/**
 * A post that may carry one voice clip (voice homework): shows the recorded clip's bar (tap plays
 * it, "重录" records again through startRecordVoice, "删除" drops it) and keeps the voice tool
 * off while a clip is attached.
 */
public abstract class SendVoiceBaseActivity extends SendTopicBaseActivity {

    LinearLayout mVoiceLayout;
    TextView mVoiceTime;
    TextView mVoiceAgain;
    TextView mVoiceDelete;
    IconTextView mVoiceTool;

    private MediaPlayer mPlayer;

    /** Opens the recorder and starts recording at once. */
    protected abstract void startRecordVoice();

    @Override
    protected boolean hasToolsString() {
        // True exactly while a clip is attached.
        return mAudioFile != null;
    }

    /** @param showgone true while a clip is attached: the voice tool is then off */
    @Override
    protected void editInputTools(boolean showgone) {
        mVoiceTool.setEnabled(!showgone);
        mVoiceTool.setTextColor(getResourceColor(showgone ? R.color.gray3 : R.color.send_topic_black));
    }

    @Override
    protected void showAudioLayout(String times) {
        mVoiceLayout.setVisibility(View.VISIBLE);
        // The seconds are marked with two quotes, e.g. "15''".
        mVoiceTime.setText(times + "''");
        // The voice tool is turned off so a second clip cannot be added. Deleting the clip turns
        // it back on.
        editInputTools(true);
        mVoiceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mVoiceAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecordVoice();
            }
        });
        mVoiceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the clip is dropped, so the player does not keep playing
                // the removed file.
                stopPlay();
                mAudioFile = null;
                mVoiceLayout.setVisibility(View.GONE);
                editInputTools(false);
            }
        });
    }

    private void play() {
        // Any earlier player is released first, so each tap plays from the start and players never
        // pile up.
        stopPlay();
        if (mAudioFile == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mAudioFile.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            ToastyUtil.showError("无法播放录音");
            // Releases a player left half set up by the failure.
            stopPlay();
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player if the screen closes mid-playback.
        stopPlay();
        super.onDestroy();
    }
}
