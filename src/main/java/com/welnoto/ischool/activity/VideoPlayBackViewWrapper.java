/*
 * Wraps a VideoPlayBackView in a RelativeLayout with a black background and shows it centred. Each
 * constructor builds that inner view, and the wrapper passes Module lifecycle calls and media
 * controller calls straight to it. The wrapper keeps no playback state of its own, and style,
 * height scale and the change-style flag are read from or written to the inner view's fields
 * directly. Touch listeners go to the inner view, not to the wrapper.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.module.Module;
import com.welnoto.ischool.interactive.module.VideoPlayBackController;
import com.welnoto.ischool.interactive.module.VideoPlayBackView;

public class VideoPlayBackViewWrapper extends RelativeLayout implements Module, VideoPlayBackController.MediaPlayerController {

    /**
     * Set in initView by every constructor path, so it is present before any forwarding method can
     * run.
     */
    private VideoPlayBackView playbackView;

    public VideoPlayBackViewWrapper(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayBackViewWrapper(Context context, AttributeSet attrs) {
        // the delegated constructor already calls initView
        this(context, attrs, 0);
    }

    public VideoPlayBackViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sends the listener to the video view, so touches on the video reach it and the wrapper
     * itself never gets this listener.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        playbackView.setOnTouchListener(l);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Each measure spec is 0, which is mode UNSPECIFIED with size 0, so the inner view
        // measures its own preferred size after the wrapper's params change.
        playbackView.measure(0, 0);
    }

    private void initView(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.black));
        playbackView = new VideoPlayBackView(context);
        // Transparent, so the wrapper's black shows wherever the video does not cover.
        playbackView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE; with wrap width and full height this centres the video and
        // leaves black bars at the sides.
        params.addRule(CENTER_IN_PARENT, -1);
        this.addView(playbackView, params);
    }

    @Override
    public void initModule(ActivityBase context, Metadata metadata) {
        playbackView.initModule(context, metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        playbackView.initModule(metadata);
    }

    @Override
    public void destroyModule() {
        playbackView.destroyModule();
    }

    /**
     * isOperationFromUser is passed on unchanged, so the inner view can tell user actions from
     * program actions.
     */
    @Override
    public void start(boolean isOperationFromUser) {
        playbackView.start(isOperationFromUser);
    }

    @Override
    public void pause(boolean isOperationFromUser) {
        playbackView.pause(isOperationFromUser);
    }

    @Override
    public long getDuration() {
        return playbackView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return playbackView.getCurrentPosition();
    }

    @Override
    public void seekTo(long position, boolean isOperationFromUser) {
        playbackView.seekTo(position, isOperationFromUser);
    }

    @Override
    public int getBufferPercentage() {
        return playbackView.getBufferPercentage();
    }

    @Override
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    @Override
    public boolean canChange() {
        return playbackView.canChange();
    }

    public String getStyle() {
        return playbackView.mStyle;
    }

    public void setStyle(String style) {
        // Writes the inner view's field directly; nothing else is updated here.
        playbackView.mStyle = style;
    }

    public double getVideoHeightScale() {
        return playbackView.mVideoHeightScale;
    }

    public float getVideoAspectRatio() {
        return playbackView.getVideoAspectRatio();
    }

    public void hideContorller() {
        playbackView.hideContorller();
    }

    public boolean canChangeStyle() {
        return playbackView.mCanChangeStyle;
    }

    public void toggleMediaControlsVisiblity(){
        playbackView.toggleMediaControlsVisiblity();
    }

    public void setMediaController(VideoPlayBackController controller) {
        playbackView.setMediaController(controller);
    }
}
