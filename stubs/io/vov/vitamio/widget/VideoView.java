// Stand-in for Vitamio (io.vov.vitamio): its VideoView, a frame holding Android's own
// android.widget.VideoView, to which the calls are handed on.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView mVideoView;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new android.widget.VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        mVideoView.setOnPreparedListener(mp -> listener.onPrepared(new MediaPlayer(mp)));
    }

    /**
     * How the picture fills the view, by Vitamio's layouts: 2 stretched over the whole view; any
     * other keeps the picture's own proportions, centred.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        int size = layout == 2 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        mVideoView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }
}
