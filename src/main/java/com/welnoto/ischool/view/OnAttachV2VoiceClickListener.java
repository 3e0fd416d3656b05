/*
 * Plays an audio attachment when its view is tapped, downloading the AMR file first when there is
 * no local copy. While playing it animates the play button and updates the duration label on the
 * given AttachLayout. Playing state and path are static, so every instance shares them. A tap
 * stops whatever is playing, and a tap on the same audio only stops it. The screen is kept on from
 * play until onFinished.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

public class OnAttachV2VoiceClickListener implements View.OnClickListener,MediaPlayerUtil.IPlayerListener
{
	private AttachV2.Audio mAudio;
    private Activity mActivity;

	/** 语音播放帮助类 */
	private MediaPlayerUtil mPlayer;
    /**
     * Shared by all instances, so any listener can stop audio started by another.
     */
    private static boolean isPlaying;
	/**
	 * Path of the last audio started; onClick compares it to decide whether a tap should only stop
	 * playback.
	 */
	public static String playingUrl = "";
    private AttachLayout mAttachLayout;


	public OnAttachV2VoiceClickListener(Activity activity, AttachV2.Audio audio, AttachLayout attachLayout ) {
        mActivity = activity;
		mAudio = audio;
		mPlayer = MediaPlayerUtil.getInstance();
        mAttachLayout = attachLayout;
	}
	
	private void play(){
        isPlaying = true;
        playingUrl = mAudio.filePath;
		// The player reports progress, errors and the end back to this object.
		mPlayer.play(mAudio.filePath, this,mAudio.duration);
        startAnim();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AttachLayout.onPlay();
	}

    @Override
	public void onClick(View view) {

        if (DeviceHelper.isFastDoubleClick()){
            return;
        }
        // Stops current playback first. If the stopped audio was this one, the tap ends here
        // instead of restarting it.
        if (isPlaying){
            isPlaying = false;
            mPlayer.stop();
            stopAnim();
            if (playingUrl.equals(mAudio.filePath)) {
                return ;
            }
        }
        if (mAudio.hasLocalCache()){
            play();
        }else {
            // No cached file: downloads into a new file for the current user's uid, then records
            // its path on the audio before playing.
            final File file = LocalStorageHelper.createChatAudioFile(((LoginUser)AppService.getInstance().getCurrentUser()).uid);
            // Without a target file nothing is downloaded and only a toast is shown.
            if (file == null) {
                Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
                return;
            }

            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), file,new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    mAudio.filePath = file.getPath();
                    play();
                }

            });
        }
	}

	@Override
	public void change(long currentPosition) {
    	if (mAttachLayout != null){
            mAttachLayout.mAudioDurationTv.setText(genDurationString(currentPosition));
        }
	}

	@Override
	public void error() {
		Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinished(MediaPlayer mp) {
		isPlaying = false;
        if (mAttachLayout != null){
            // Restores the full duration on the label only when a path has been recorded.
            if (!TextUtils.isEmpty(playingUrl)) {
                mAttachLayout.mAudioDurationTv.setText(genDurationString(mAudio.duration));
            }
            stopAnim();
        }
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AttachLayout.onFinish();
	}

    /**
     * Formats seconds as minutes and seconds, leaving out a zero part: 75 gives 1'15", 60 gives
     * 1', 0 gives 0".
     */
    private String genDurationString(long duration){
        long minute = duration / 60;
        long second = duration % 60;
        String s = "";
        if (minute != 0) {
            s += minute + "'";
        }
        if (second != 0 || minute == 0) {
            s += second + "\"";
        }
        return s;
	}

	private void startAnim(){
		if (mAttachLayout != null) {
			// The background must be an AnimationDrawable for the cast below, so it is set before
			// being read back and started.
			mAttachLayout.mAudioBtnPlay.setBackgroundResource(R.drawable.play_expert_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) mAttachLayout.mAudioBtnPlay.getBackground();
			animationDrawable.start();
		}
	}
	private void stopAnim(){
		if (mAttachLayout != null){
            // Replacing the animated background with the static icon ends the animation.
            mAttachLayout.mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
        }
    }
}
