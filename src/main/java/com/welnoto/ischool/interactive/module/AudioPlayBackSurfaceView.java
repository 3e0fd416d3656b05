package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;

import io.vov.vitamio.MediaPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * The recorded lesson's player surface: opens the module's src, keeps the wanted state (play or
 * pause) until the player is prepared, returns to a restored position, and, when the user plays,
 * pauses or seeks, tells the other modules with the matching message (sent to every module but
 * its own).
 */
public class AudioPlayBackSurfaceView extends SurfaceView {
    private static final String TAG = "PlayBackSurface";

    /** Position (ms) saved with the activity; -1 when there is none. */
    public long mRestorePos = -1;

    protected ModuleCore mModuleCore;
    protected String mSrc;
    private AudioPlayBackView mParent;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mWantPlay;
    private boolean mCompleted;
    /**
     * The seek asked for before the player was prepared; -1 when there is none.
     */
    private long mPendingSeek = -1;

    public AudioPlayBackSurfaceView(Context context) {
        super(context);
    }

    public AudioPlayBackSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * buffer is the lead (ms) the original player buffered ahead; the stand-in player needs none.
     */
    public void setModuleInfo(ModuleCore core, String src, int buffer, AudioPlayBackView parent) {
        mModuleCore = core;
        mSrc = src;
        mParent = parent;
    }

    /** Opens the source; playing starts on a start or play message, or the user's tap. */
    public void initAudio() {
        // release(true) drops any earlier player and the wanted state, so a reopened source starts
        // paused.
        release(true);
        if (mSrc == null || mSrc.isEmpty()) {
            return;
        }
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            // A restored position wins over a pending seek. Both are cleared here, so each applies
            // only once. The restore also posts the event that sends the saved photo at that
            // position.
            if (mRestorePos > 0) {
                mp.seekTo(mRestorePos);
                EventBus.getDefault().post(new SendRestoreImgMsgEvent(mRestorePos));
                mRestorePos = -1;
            } else if (mPendingSeek >= 0) {
                mp.seekTo(mPendingSeek);
            }
            mPendingSeek = -1;
            // Starts only if start() was called before preparing finished.
            if (mWantPlay) {
                mp.start();
            }
            onStateChanged();
        });
        mPlayer.setOnCompletionListener(mp -> {
            mCompleted = true;
            mWantPlay = false;
            if (mParent != null) {
                // Stops the parent's timer at the end; start() after the end restarts it with
                // startTimerMsg().
                mParent.removeTimerMsg(true);
            }
            onStateChanged();
        });
        try {
            mPlayer.setDataSource(getContext(), Uri.parse(mSrc));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "can't open " + mSrc + ": " + e);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Called when playing, pausing, preparing or the end changes what the controls show. */
    protected void onStateChanged() {
    }

    public void start(boolean postEvent) {
        mWantPlay = true;
        if (mPrepared && !mPlayer.isPlaying()) {
            // Playing again after the end restarts from 0 and resumes the parent's timer.
            if (mCompleted) {
                mCompleted = false;
                mPlayer.seekTo(0);
                if (mParent != null) {
                    mParent.startTimerMsg();
                }
            }
            mPlayer.start();
        }
        if (postEvent) {
            // ~type sets every bit but this module's own. For type 4096 the target is -4097, so
            // the message reaches every other module.
            MessageEventPoster.post(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
        onStateChanged();
    }

    public void pause(boolean postEvent) {
        mWantPlay = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (postEvent) {
            MessageEventPoster.post(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
        }
        onStateChanged();
    }

    public void seekTo(long pos, boolean postEvent) {
        // Before the player is prepared, only the last seek is kept; the prepared listener applies
        // it.
        if (mPrepared) {
            mCompleted = false;
            mPlayer.seekTo(pos);
        } else {
            mPendingSeek = pos;
        }
        if (postEvent) {
            MessageEventPoster.post(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, pos, pos));
        }
        onStateChanged();
    }

    public void stop(boolean postEvent) {
        mWantPlay = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // Unlike release(), stop keeps the player open, paused at 0.
        if (mPrepared) {
            mPlayer.seekTo(0);
        }
        if (postEvent) {
            MessageEventPoster.post(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0));
        }
        onStateChanged();
    }

    /** The length in ms once prepared, else -1 (unknown). */
    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        // Returns 0 before the player is prepared. After the end it returns the full length, so
        // the bar sits at its end.
        if (!mPrepared) {
            return 0;
        }
        return mCompleted ? mPlayer.getDuration() : mPlayer.getCurrentPosition();
    }

    /** The stand-in player reads the whole source once prepared. */
    public int getBufferPercentage() {
        return mPrepared ? 100 : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    protected int getVideoWidth() {
        return mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    protected int getVideoHeight() {
        return mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    /** cleartargetstate also forgets that playing was wanted. */
    public void release(boolean cleartargetstate) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mCompleted = false;
        if (cleartargetstate) {
            mWantPlay = false;
        }
    }
}
