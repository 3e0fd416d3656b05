/*
 * A black RelativeLayout that holds one VideoLiveView, centered, and passes its Module,
 * MediaPlayerController, style and controller calls straight to that child. The child is created
 * in every constructor, so every delegating method can rely on it. Touch listeners go to the child
 * rather than to this wrapper. Style and scale values are read or written directly on the child's
 * fields.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;

public class VideoLiveViewWrapper extends RelativeLayout implements Module, VideoLiveController.MediaPlayerController {
    private VideoLiveView liveView;

    public VideoLiveViewWrapper(Context context) {
        super(context);
        initView(context);
    }

    public VideoLiveViewWrapper(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor, so initView runs once for XML inflation.
        this(context, attrs, 0);
    }

    public VideoLiveViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // The listener is attached to the inner view and not to the wrapper, so touches on the
        // black margins do not reach it.
        liveView.setOnTouchListener(l);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Two zero measure specs mean UNSPECIFIED mode with size 0, so the child measures at its
        // own preferred size after the wrapper's parameters change.
        liveView.measure(0, 0);
    }

    private void initView(Context context) {
        // The black background fills whatever area the centered child does not cover.
        setBackgroundColor(context.getResources().getColor(R.color.black));

        liveView = new VideoLiveView(context);
        liveView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // Wrap width with match height, centered, leaves even side margins: a 1080 px wide wrapper
        // around an 800 px child leaves 140 px of black on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(liveView, params);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        liveView.initModule(activity, metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        liveView.initModule(metadata);
    }

    @Override
    public void destroyModule() {
        liveView.destroyModule();
    }

    @Override
    public void play() {
        liveView.play();
    }

    @Override
    public void stop() {
        liveView.stop();
    }

    @Override
    public boolean isPlaying() {
        return liveView.isPlaying();
    }

    @Override
    public boolean canChange() {
        return liveView.canChange();
    }

    public String getStyle() {
        // Reads the child's field directly, so setStyle changes what the child uses without any
        // refresh being triggered here.
        return liveView.mStyle;
    }

    public void setStyle(String style) {
        this.liveView.mStyle = style;
    }

    public double getVideoHeightScale() {
        return liveView.mVideoHeightScale;
    }

    public float getVideoAspectRatio() {
        return liveView.getVideoAspectRatio();
    }

    public void hideContorller() {
        liveView.hideContorller();
    }

    public boolean canChangeStyle() {
        return liveView.mCanChangeStyle;
    }

    public void toggleMediaControlsVisiblity() {
        liveView.toggleMediaControlsVisiblity();
    }

    public void setMediaController(VideoLiveController mediaController) {
        // The controller is handed to the inner view, which decides how it is anchored and shown.
        liveView.setMediaController(mediaController);
    }
}
