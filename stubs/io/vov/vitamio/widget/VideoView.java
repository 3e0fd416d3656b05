package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for Vitamio's VideoView: a surface that plays the given stream with the stand-in
 * MediaPlayer, starting it once prepared, then telling the prepared listener.
 */
public class VideoView extends SurfaceView {
    private MediaPlayer mPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private int mVideoLayout;
    private float mAspectRatio;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        });
        try {
            mPlayer.setDataSource(getContext(), uri);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            android.util.Log.e("VideoView", "can't open " + uri + ": " + e);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * Keeps the layout mode (Vitamio's VIDEO_LAYOUT_* value) and the aspect ratio (0 = the video's
     * own) and lays the surface out again.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        // Nothing in this stub reads these two values, so the view keeps its size; Vitamio resizes
        // it to the layout mode.
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
