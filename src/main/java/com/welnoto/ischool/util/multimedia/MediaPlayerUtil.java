package com.welnoto.ischool.util.multimedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.App;

/**
 * 语音播放: one player for the app's voice clips. play() ends the clip playing before, counts the
 * seconds left down through change() once a second and ends with onFinished (also after stop(),
 * and after error()). pauseMusicPlaying / resumeMusicPlaying take and hand back the audio focus,
 * so other apps' music pauses while a voice message is recorded.
 */
public class MediaPlayerUtil {

    public interface IPlayerListener {
        /** Seconds left of the clip. */
        void change(long curtime);

        void onFinished(MediaPlayer player);

        void error();
    }

    /**
     * Focus changes are ignored. This object only pairs the focus request with its abandon.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private static MediaPlayerUtil sInstance;

    /**
     * Ticks always run on the main thread, whatever thread calls play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private IPlayerListener mListener;
    private long mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A clip that has already ended leaves mPlayer or mListener null, so a stray tick does
            // nothing.
            if (mPlayer == null || mListener == null) {
                return;
            }
            // Never goes below 0. The countdown stops at 0 even if the clip is still playing.
            mSecondsLeft = Math.max(0, mSecondsLeft - 1);
            mListener.change(mSecondsLeft);
            if (mSecondsLeft > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    /** Plays the clip at path, duration seconds long. */
    public void play(String path, IPlayerListener listener, int duration) {
        // Ends the earlier clip first, so its listener gets onFinished before the new listener is
        // set.
        stop();
        mListener = listener;
        mSecondsLeft = duration;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail();
                // Returning true marks the error as handled, so onCompletion is not called as
                // well.
                return true;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.prepare();
            player.start();
            // The first tick comes one second after start. duration is counted in seconds.
            mHandler.postDelayed(mTick, 1000);
        } catch (Exception e) {
            // Any setup failure calls error() and then onFinished.
            fail();
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Ends the clip; the listener still gets onFinished. */
    public void stop() {
        if (mPlayer == null) {
            return;
        }
        try {
            // stop() throws IllegalStateException in states that don't allow it. finish() still
            // runs.
            mPlayer.stop();
        } catch (IllegalStateException e) {
            // not started yet
        }
        finish();
    }

    private void fail() {
        IPlayerListener listener = mListener;
        if (listener != null) {
            listener.error();
        }
        finish();
    }

    private void finish() {
        mHandler.removeCallbacks(mTick);
        MediaPlayer player = mPlayer;
        IPlayerListener listener = mListener;
        // The fields are cleared before the callbacks run, so a listener that calls play() or
        // stop() finds no old player.
        mPlayer = null;
        mListener = null;
        if (player != null) {
            player.release();
        }
        if (listener != null) {
            // onFinished gets the player after release(), so it must not be used for playback.
            listener.onFinished(player);
        }
    }

    /** Pauses other apps' music for as long as a recording lasts. */
    public static void pauseMusicPlaying() {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // AUDIOFOCUS_GAIN_TRANSIENT asks other apps to pause only until the focus is
            // abandoned.
            am.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /** Lets the music paused by pauseMusicPlaying go on. */
    public static void resumeMusicPlaying() {
        AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // It must be the same listener object that was used for the request, because the
            // system matches the two by it.
            am.abandonAudioFocus(FOCUS_LISTENER);
        }
    }
}
