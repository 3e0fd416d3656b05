package com.welnoto.ischool.interactive.module;

import android.content.Context;

import com.welnoto.ischool.interactive.model.Metadata;

/**
 * The live audio module (type 16384): the class's sound stream, played like the live video but on
 * a 1 px view, so nothing of it shows.
 */
public class AudioLiveView extends VideoLiveView {
    public AudioLiveView(Context context) {
        super(context);
    }

    @Override
    public void initModule(Metadata metadata) {
        super.initModule(metadata);
        // Set after the live-video setup so that message filters match this module as live audio
        // rather than live video.
        mModuleCore.mType = ModuleCore.MODULE_LIVE_AUDIO;
    }

    public static int getViewHeight() {
        return 1;
    }
}
