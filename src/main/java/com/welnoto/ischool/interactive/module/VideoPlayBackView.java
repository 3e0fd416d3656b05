package com.welnoto.ischool.interactive.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The recorded video module (type 8192): plays metadata.src on its surface, follows play, pause,
 * seek and stop messages, answers its controller, and every 100 ms tells the other modules its
 * position (timer message), so slides and chat follow the replay.
 */
public class VideoPlayBackView extends AudioPlayBackSurfaceView implements Module, VideoPlayBackController.MediaPlayerController {
    /**
     * The handler checks no message code, so any message it gets posts a timer event and schedules
     * the next one.
     */
    private static final int UPDATE_TIMER = 1;

    /** "small" or "fullscreen"; the activity switches it. */
    public String mStyle = "small";
    /** Height as a share of the width; 0 means from the video's aspect ratio. */
    public double mVideoHeightScale;
    public boolean mCanChangeStyle;

    private VideoPlayBackController mController;

    public VideoPlayBackView(Context context) {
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
        mStyle = metadata.style;
        mVideoHeightScale = metadata.videoHeightScale;
        mCanChangeStyle = metadata.canChangeStyle;
        // The timer and the event filters read mModuleCore, so the module info is set before the
        // subscription and the timer start below.
        setModuleInfo(new ModuleCore(ModuleCore.MODULE_VOD_VIDEO, metadata.message_filter), metadata.src, metadata.buffer, null);
        initAudio();

        // Registered before HasPlayerEvent goes out, so a reply posted while that event is
        // delivered already reaches this subscriber.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HasPlayerEvent());
        // The first position goes out at once. After that it repeats every 100 ms until
        // destroyModule removes the message.
        mHandler.sendEmptyMessage(UPDATE_TIMER);
    }

    @Override
    public void destroyModule() {
        // Unregistered first, so no play, seek or stop message reaches the player once release
        // starts.
        EventBus.getDefault().unregister(this);
        // Without this the handler keeps rescheduling itself after the module is gone.
        mHandler.removeMessages(UPDATE_TIMER);
        hideContorller();
        release(true);
    }

    /** 0: the activity sizes the video from its width and height scale. */
    public static int getViewHeight() {
        return 0;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first argument is the bitwise complement of this module's type; for 8192 it is
            // -8193.
            EventBus.getDefault().post(new TimerMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0, getCurrentPosition()));
            // The delay counts from the end of handling, so the period is 100 ms plus the time the
            // post takes.
            sendEmptyMessageDelayed(UPDATE_TIMER, 100);
        }
    };

    @Override
    protected void onStateChanged() {
        // State changes before setMediaController is called reach no controller.
        if (mController != null) {
            mController.updatePausePlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            start(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            pause(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            seekTo(event.pos, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            stop(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        // Taken from any sender: unlike the player messages, this event passes no filter.
        mRestorePos = event.mPosition;
    }

    @Override
    public boolean canChange() {
        return mCanChangeStyle;
    }

    /** Width over height of the video, 16:9 until the player knows its size. */
    public float getVideoAspectRatio() {
        int w = getVideoWidth(), h = getVideoHeight();
        // For a 1280 x 720 video this gives 1.78. While either size is still 0 it is 16/9.
        return w > 0 && h > 0 ? (float) w / h : 16f / 9;
    }

    public void setMediaController(VideoPlayBackController controller) {
        mController = controller;
        // The link goes both ways: the controller drives the player through the
        // MediaPlayerController calls.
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
