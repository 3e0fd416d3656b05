package io.vov.vitamio.widget;
public class VideoView extends android.view.SurfaceView {
    public VideoView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setVideoURI(android.net.Uri u) {}
    public void setOnPreparedListener(io.vov.vitamio.MediaPlayer.OnPreparedListener l) {}
    public void setVideoLayout(int l, float r) {}
    public void stopPlayback() {}
}
