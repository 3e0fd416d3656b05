/*
 * Shows a MediaPlayerController's state on a popup bar. setMediaPlayer supplies the player, and
 * setAnchorView builds the views; show() displays nothing until an anchor is set. mHandler runs
 * two timers: SHOW_PROGRESS refreshes the bar about once a second while the bar is shown and the
 * player is playing, and FADE_OUT hides the popup. mDragging is shared between the seek listener
 * and setProgress, so the bar is not overwritten while the thumb is held. Releasing the thumb
 * seeks the player to the matching fraction of the duration.
 */
package com.welnoto.ischool.interactive.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Overlay controls for the recorded video: play/pause, a seek bar in thousandths of the length,
 * the current and total time, and the size toggle. Shown in a PopupWindow over the bottom of the
 * anchor, hidden again after 3 s.
 */
public class VideoPlayBackController extends FrameLayout {
    /**
     * What the controls need from the player; the boolean on start, pause and seekTo tells the
     * player the user asked for it.
     */
    public interface MediaPlayerController {
        void start(boolean isOperationFromUser);

        void pause(boolean isOperationFromUser);

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position, boolean isOperationFromUser);

        int getBufferPercentage();

        boolean isPlaying();

        boolean canChange();
    }

    /**
     * Milliseconds before FADE_OUT hides the bar after the last show() with the default timeout.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private final PopupWindow mWindow;
    private View mAnchor;
    private View mRoot;
    /**
     * Lets show() position the popup only once and hide() dismiss only a window that is up.
     */
    private boolean mShowing;
    /**
     * True while the seek thumb is held; setProgress and the SHOW_PROGRESS loop leave the bar
     * alone meanwhile.
     */
    private boolean mDragging;
    private MediaPlayerController mPlayer;
    private IconTextView mPauseButton, mChangeSizeBtn;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;

    public VideoPlayBackController(Context context) {
        super(context);
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(android.R.style.Animation);
    }

    public void setMediaPlayer(MediaPlayerController player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setAnchorView(View view) {
        mAnchor = view;
        // Views from an earlier anchor are dropped before the layout is inflated into this
        // FrameLayout again; the same view then becomes the popup's content.
        removeAllViews();
        mRoot = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(R.layout.live_video_playback_controller), this);
        mWindow.setContentView(mRoot);
        mWindow.setWidth(LayoutParams.MATCH_PARENT);
        mWindow.setHeight(LayoutParams.WRAP_CONTENT);

        mPauseButton = (IconTextView) mRoot.findViewById(R.id.mediacontroller_play_pause);
        // mPlayer is used without a check, so setMediaPlayer must have run before this button can
        // be tapped.
        mPauseButton.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause(true);
            } else {
                mPlayer.start(true);
            }
            // Restarts the 3 s timeout so the bar stays up after a tap.
            show(sDefaultTimeout);
        });
        mChangeSizeBtn = (IconTextView) mRoot.findViewById(R.id.mediacontroller_change_size);
        mChangeSizeBtn.setOnClickListener(v -> EventBus.getDefault().post(new ChangePlaybackVideoSizeEvent()));
        // canChange is read only here, so setMediaPlayer has to come before setAnchorView for the
        // toggle to appear.
        mChangeSizeBtn.setVisibility(mPlayer != null && mPlayer.canChange() ? View.VISIBLE : View.GONE);
        mProgress = (SeekBar) mRoot.findViewById(R.id.mediacontroller_seekbar);
        // The bar runs 0..1000, thousandths of the duration, so its resolution does not depend on
        // the video's length.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mEndTime = (TextView) mRoot.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.mediacontroller_time_current);
        updatePausePlay();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /** timeout 0 keeps the controls up until hide(). */
    public void show(int timeout) {
        // The popup is placed only when not already shown and when the anchor is attached to a
        // window; otherwise the views below are still refreshed.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1],
                    location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());
            // Aligned with the anchor's left edge and 36 dp above its bottom. Example: anchor top
            // 100 and height 600, with 36 dp being 108 px, gives y 592.
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
                    anchorRect.left, anchorRect.bottom - UnitUtil.dip2px(36));
            mShowing = true;
        }
        updatePausePlay();
        setProgress();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // A nonzero timeout replaces any pending FADE_OUT. With zero nothing here touches it,
        // which is why the seek listener removes it itself.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        // Before setAnchorView there is nothing to dismiss.
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            mWindow.dismiss();
            mShowing = false;
        }
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /** The play/pause label and the bar, after the player's state changed. */
    public void updatePausePlay() {
        // setMediaPlayer and setAnchorView may come in either order; whichever runs second does
        // the first real update.
        if (mRoot == null || mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setText(ResourceHelper.getString(mPlayer.isPlaying() ? R.string.icon_pause : R.string.icon_play));
        setProgress();
    }

    /**
     * Returns the player's position, or 0 when skipped, so the SHOW_PROGRESS loop can time its
     * next tick.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging || mProgress == null) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // The bar stays put while the duration is 0 or less, which also avoids dividing by zero.
        // Example: position 45000 of 180000 sets 250.
        if (duration > 0) {
            mProgress.setProgress((int) (position * 1000L / duration));
        }
        // Buffer percentage 0..100 is scaled to the 0..1000 bar: 37 becomes 370.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(StringUtils.generateTime(Math.max(duration, 0)));
        mCurrentTime.setText(StringUtils.generateTime(position));
        return position;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    // The loop re-arms only while the bar is shown, not dragged and playing; a
                    // later show() starts it again.
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        removeMessages(SHOW_PROGRESS);
                        // Waits until the next whole second of playback so the time text ticks in
                        // step: pos 12345 gives a 655 ms delay.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // show(0) keeps the bar up, and both timers are cleared so nothing moves the thumb
            // under the finger.
            show(0);
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                // Only the time label follows the thumb while dragging: progress 500 of a 180000
                // duration shows 90000.
                mCurrentTime.setText(StringUtils.generateTime(mPlayer.getDuration() * progress / 1000L));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The player seeks once, on release, to the thumb's fraction of the duration.
            // mDragging is cleared before show() so setProgress refreshes the bar from the player
            // again.
            mPlayer.seekTo(mPlayer.getDuration() * bar.getProgress() / 1000L, true);
            mDragging = false;
            show(sDefaultTimeout);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the controls restarts the timeout and is consumed.
        show(sDefaultTimeout);
        return true;
    }
}
