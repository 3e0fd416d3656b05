/*
 * Passes each call on to Android's MediaPlayer and gives the listeners this wrapper rather than
 * the Android player.
 */
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for Vitamio's MediaPlayer: hands on to Android's own android.media.MediaPlayer, which
 * reports prepared, playing, position and completion for the file or stream given to it.
 * Positions and durations are in milliseconds, as in Vitamio.
 */
public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private float mSpeed = 1.0f;

    public MediaPlayer(Context context) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        mPlayer.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    /**
     * This only stores the speed, so playback stays at normal rate, unlike Vitamio, which applies
     * it.
     */
    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
    }

    public void release() {
        mPlayer.release();
    }
}
