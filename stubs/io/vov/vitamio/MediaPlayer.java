// Stand-in for Vitamio (io.vov.vitamio): the player of a VideoView, handed on to Android's own
// android.media.MediaPlayer.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    public void setPlaybackSpeed(float speed) {
        PlaybackParams params = mPlayer.getPlaybackParams();
        mPlayer.setPlaybackParams(params.setSpeed(speed));
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }
}
