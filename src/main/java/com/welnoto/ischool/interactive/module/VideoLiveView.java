package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;

import io.vov.vitamio.MediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live video module (type 4096): plays the class's stream (metadata.src) on its surface. A
 * start or play message from the class opens it, a stop or pause message closes it; its
 * controller's button does the same for the user.
 */
public class VideoLiveView extends SurfaceView implements Module, VideoLiveController.MediaPlayerController {
    private static final String TAG = "VideoLiveView";

    public ModuleCore mModuleCore;
    /** "small" or "fullscreen"; the activity switches it. */
    public String mStyle = "small";
    /** Height as a share of the width; 0 means from the video's aspect ratio. */
    public double mVideoHeightScale;
    public boolean mCanChangeStyle;

    private String mSrc;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private VideoLiveController mController;

    public VideoLiveView(Context context) {
        super(context);
        // The wrapper hands the class page's touch listener (its gestures) to this surface, so
        // the surface takes the press and gets the rest of the gesture.
        setLongClickable(true);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LIVE_VIDEO, metadata.message_filter);
        mSrc = metadata.src;
        mStyle = metadata.style;
        mVideoHeightScale = metadata.videoHeightScale;
        mCanChangeStyle = metadata.canChangeStyle;
        // Registers last, once the filter core exists, because every handler checks its messages
        // against mModuleCore.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Unregisters first so that no message can reopen the stream after the stop below.
        EventBus.getDefault().unregister(this);
        hideContorller();
        stop();
    }

    /** 0: the activity sizes the video from its width and height scale. */
    public static int getViewHeight() {
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            // Start and play are treated the same: both open the stream.
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlay(PlayMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPause(PauseMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            // A live stream is not paused: pause releases the player just as stop does.
            stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            stop();
        }
    }

    /** Opens the stream; it plays as soon as it is prepared. Does nothing while it is open. */
    @Override
    public void play() {
        // A non-null mPlayer means the stream is open or preparing, so repeated start and play
        // messages don't open a second player.
        if (mPlayer != null || mSrc == null || mSrc.isEmpty()) {
            return;
        }
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mp.start();
            // The controller is enabled and shown only once the stream actually plays.
            if (mController != null) {
                mController.setEnabled(true);
                mController.show();
            }
        });
        // The end of the stream closes it, releasing the player and showing the controls.
        mPlayer.setOnCompletionListener(mp -> stop());
        try {
            mPlayer.setDataSource(getContext(), Uri.parse(mSrc));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "can't open " + mSrc + ": " + e);
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        // Shows the controls so the user can reopen the stream.
        if (mController != null) {
            mController.show();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public boolean canChange() {
        return mCanChangeStyle;
    }

    /** Width over height of the stream, 16:9 until the player knows its size. */
    public float getVideoAspectRatio() {
        if (mPrepared && mPlayer.getVideoWidth() > 0 && mPlayer.getVideoHeight() > 0) {
            // Example: a 1280 x 720 stream gives 1.78, the same as the 16:9 default.
            return (float) mPlayer.getVideoWidth() / mPlayer.getVideoHeight();
        }
        return 16f / 9;
    }

    public void setMediaController(VideoLiveController controller) {
        mController = controller;
        // A two-way link: the controller drives this view through MediaPlayerController.
        controller.setMediaPlayer(this);
    }

    public void hideContorller() {
        if (mController != null) {
            mController.hide();
        }
    }

    public void toggleMediaControlsVisiblity() {
        if (mController == null) {
            return;
        }
        if (mController.isShowing()) {
            mController.hide();
        } else {
            mController.show();
        }
    }
}
