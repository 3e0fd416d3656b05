/*
 * An Android view that wraps an AudioPlayBackSurfaceView with a play/pause button, a seek bar and
 * two time labels, and acts as a Module driven by EventBus messages. initModule builds a
 * ModuleCore from the script's message filter, hands the source and buffer settings to the surface
 * view, registers for events and announces itself with HasPlayerEvent; destroyModule undoes this.
 * A main-thread Handler runs two self-rescheduling loops: one refreshes the bar, the labels and
 * the button about once a second, and the other posts a TimerMessageEvent with the current
 * position every 100 ms. Play, pause, seek and stop requests arrive as events checked by
 * Filter.canProcess, while the view's own controls call the same methods with postEvent true.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 原生 video module
 */
public class AudioPlayBackView extends RelativeLayout implements Module {
    /**
     * Stays null until initModule runs, and every event handler ignores messages while it is null.
     */
    public ModuleCore mModuleCore = null;

    /**
     * Used only to mute the music stream while the user drags the seek bar.
     */
    private AudioManager mAM;

    /**
     * Set only by the two-argument initModule and read by onInterceptTouchEvent to get the screen
     * height.
     */
    public Activity mActivity;
    public int mDurationI;
    public String mSrc;
    public int mBuffer;

    /**
     * Scaled 0..1000, so progress is position per mille of duration.
     */
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, setProgress
     * leaves the views alone so the refresh loop does not move the thumb under the user's finger.
     */
    private boolean mDragging;

    public AudioPlayBackSurfaceView mSurfaceView;

    private Context mContext;
    private View mRoot;

    private IconTextView mPauseButton;

    private static final int UPDATE_PROGRESS = 1;
    private static final int UPDATE_TIMER = 2;

    // 外部设置播放位置
    private boolean isClear = false;

    public AudioPlayBackView(Context context) {
        super(context);

        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    public AudioPlayBackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    /**
     * Inflates the controller layout, binds its widgets and lets the hardware volume keys control
     * the music stream of the hosting activity.
     */
    private void initView() {
        mRoot = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(R.layout.view_audio_playback_controller), null);
        bindViews(mRoot);
        addView(mRoot);

        if (mContext instanceof Activity) {
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // Both handler loops start here in the constructor, before initModule has run.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_TIMER);
    }

    private void bindViews(View v) {
        mPauseButton = (IconTextView) v.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }

            // A max of 1000 makes every bar value a fraction of the duration: with a 90000 ms
            // track, progress 500 means 45000 ms.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.mediacontroller_time_current);
        mSurfaceView = (AudioPlayBackSurfaceView) v.findViewById(R.id.surface_view);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata uiScript) {
        mActivity = activity;
        initModule(uiScript);
    }

    @Override
    public void initModule(Metadata uiScript) {
        // The value 32768 becomes mModuleCore.mType, which the timer loop uses as the destination
        // of each TimerMessageEvent, with its bitwise complement as the source.
        mModuleCore = new ModuleCore(32768L, uiScript.message_filter);

        mDurationI = uiScript.duration;
        mSrc = uiScript.src;
        mBuffer = uiScript.buffer;

        setVisibility(VISIBLE);
        // The source, buffer setting, core and this view are handed to the surface view before
        // initAudio is called.
        mSurfaceView.setModuleInfo(mModuleCore, mSrc, mBuffer, this);
        mSurfaceView.initAudio();

        EventBus.getDefault().register(this);
        // Registration comes first, then the module announces that a player exists.
        EventBus.getDefault().post(new HasPlayerEvent());
    }

    @Override
    public void destroyModule() {
        // Unregistering first stops further events from reaching a player that is about to be
        // released; the two loops are cancelled before release.
        EventBus.getDefault().unregister(this);

        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.removeMessages(UPDATE_TIMER);
        release(true);
    }

    /**
     * Fixed 36 dp controller height, converted to pixels.
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px(36);
    }

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };

    /**
     * Shows the pause icon while playing and the play icon otherwise; it does nothing before the
     * views are bound.
     */
    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;

        if (isPlaying()) {
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_pause));
        } else {
            mPauseButton.setText(ResourceHelper.getString(R.string.icon_play));
        }
    }

    /**
     * Toggles playback from the button. Resuming also resets isClear, and the button icon is
     * refreshed right away instead of waiting for the next loop pass.
     */
    private void doPauseResume() {
        if (isPlaying()) {
            pause(true);
        } else {
            // 外部设置进度时
            isClear = false;
            start(true);
        }

        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            // Only the label follows the finger; with a 200000 ms duration, progress 250 shows
            // 50000 ms, and the seek happens on release.
            long newposition = (getDuration() * progress) / 1000L;
            String time = StringUtils.generateTime(newposition);

            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // The progress loop is paused and the music stream muted for the whole drag.
            mHandler.removeMessages(UPDATE_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            long newposition = (getDuration() * bar.getProgress()) / 1000L;
            // Converts the final bar value into milliseconds in the same way and seeks with
            // postEvent true.
            seekTo(newposition, true);

            mHandler.removeMessages(UPDATE_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            // Any pending refresh is dropped so only one loop remains, and it resumes one second
            // after release.
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
        }
    };

    /**
     * Enables or disables the button and the bar together with the view itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }

        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Each event handler runs on the main thread, acts only when the module is initialized and the
     * filter accepts the message, and passes postEvent false, while the user controls pass true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playVideo(PlayMessageEvent msgEvent) {
        if (mModuleCore != null && Filter.canProcess(msgEvent, mModuleCore)) {
            start(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseVideo(PauseMessageEvent msgEvent) {
        if (mModuleCore != null && Filter.canProcess(msgEvent, mModuleCore)) {
            pause(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekVideo(SeekMessageEvent msgEvent) {
        if (mModuleCore != null && Filter.canProcess(msgEvent, mModuleCore)) {
            seekTo(msgEvent.pos, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVideo(StopMessageEvent msgEvent) {
        if (mModuleCore != null && Filter.canProcess(msgEvent, mModuleCore)) {
            stop(false);
        }
    }

    /**
     * Logs the previous restore position, then overwrites it on the surface view with the event's
     * position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestorePos(RestorePositionEvent event) {
        if (mSurfaceView != null) {
            io.vov.vitamio.utils.Log.e("onRestorePos: " + mSurfaceView.mRestorePos);
            mSurfaceView.mRestorePos = event.mPosition;
        }
    }

    /**
     * Returns the position shown, or 0 while dragging. With pos 30000 and duration 120000, the bar
     * gets 30000*1000/120000 = 250; a 40% buffer gives a secondary progress of 400.
     */
    private long setProgress() {
        if (mDragging)
            return 0;

        long position = getCurrentPosition();
        int max = 1000;
        long pos;

        // 手动设置的进度不起效
        if (isClear) {
            pos = position;
        } else {
            pos = getCurrentPosition();
        }

        long duration = getDuration();

        if (mProgress != null) {
            // This guard skips division when the duration is unknown or zero; getDuration returns
            // -1 when there is no surface view.
            if (duration > 0) {
                long offset = (pos * max) / duration;
                io.vov.vitamio.utils.Log.e("position: " + pos);
                io.vov.vitamio.utils.Log.e("bar position: " + offset);

                mProgress.setProgress((int) offset);
            }

            int percent = getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(pos));
        io.vov.vitamio.utils.Log.e("setProgress duration: " + duration);

        return pos;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_PROGRESS:
                    long pos = setProgress();
                    Log.e("ZC", "update progress: " + pos);
                    msg = obtainMessage(UPDATE_PROGRESS);

                    // 把当前时间消去尾数
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                    break;

                case UPDATE_TIMER:
                    Log.e("ZC", "update pos: " + getCurrentPosition());

                    // Posted from the complement of the module type to the type itself, with the
                    // live position, ten times a second.
                    long fromType = ~mModuleCore.mType;
                    long toType = mModuleCore.mType;
                    long statusPos = getCurrentPosition();

                    TimerMessageEvent timerMsg = new TimerMessageEvent(fromType, toType, 0, statusPos);

                    EventBus.getDefault().post(timerMsg);
                    msg = obtainMessage(UPDATE_TIMER);

                    sendMessageDelayed(msg, 100);
                    break;
            }
        }
    };

    /**
     * show banner when click video area
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // A touch whose raw Y falls within the top fifth of the screen asks for the title bar; on
        // a 1920 px screen that means Y < 384. The event still goes to the children as usual.
        if (event.getRawY() >= 0 && event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Set from outside when the playback position is set externally; doPauseResume resets it when
     * playback resumes.
     */
    public void setClear(boolean clear) {
        isClear = clear;
    }

    /**
     * Moves the bar directly; the next progress pass overwrites it unless the user is dragging.
     */
    public void setProgres(int pro) {
        mProgress.setProgress(pro);
    }

    /**
     * start, pause, seekTo and stop forward to the surface view and do nothing when it is absent.
     */
    public void start(boolean postEvent) {
        if (mSurfaceView != null) {
            mSurfaceView.start(postEvent);
        }
    }

    public void pause(boolean postEvent) {
        if (mSurfaceView != null) {
            mSurfaceView.pause(postEvent);
        }
    }

    public void seekTo(long pos, boolean postEvent) {
        if (mSurfaceView != null) {
            mSurfaceView.seekTo(pos, postEvent);
            if (pos == getDuration()) {
                io.vov.vitamio.utils.Log.e("should finish");
            }
        }
        io.vov.vitamio.utils.Log.e("pos : " + pos);
        io.vov.vitamio.utils.Log.e("duration : " + getDuration());
    }

    public void stop(boolean postEvent) {
        if (mSurfaceView != null) {
            mSurfaceView.stop(postEvent);
        }
    }

    /**
     * The fallback -1 keeps setProgress from dividing, because of its duration > 0 check.
     */
    public long getDuration() {
        if (mSurfaceView != null) {
            return mSurfaceView.getDuration();
        }

        return -1;
    }

    public long getCurrentPosition() {
        if (mSurfaceView != null) {
            return mSurfaceView.getCurrentPosition();
        }

        return 0;
    }

    public int getBufferPercentage() {
        if (mSurfaceView != null) {
            return mSurfaceView.getBufferPercentage();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (mSurfaceView != null) {
            return mSurfaceView.isPlaying();
        }
        return false;
    }

    private void release(boolean cleartargetstate) {
        if (mSurfaceView != null) {
            mSurfaceView.release(cleartargetstate);
        }
    }

    /**
     * Always cancels the 100 ms timer loop; the once-a-second progress loop is kept when remain is
     * true.
     */
    public void removeTimerMsg(boolean remain) {
        if (mHandler != null) {
            if (!remain) {
                mHandler.removeMessages(UPDATE_PROGRESS);
            }

            mHandler.removeMessages(UPDATE_TIMER);
        }
    }

    /**
     * Restarts both loops after a 500 ms delay.
     */
    public void startTimerMsg() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 500);
        }
    }
}
