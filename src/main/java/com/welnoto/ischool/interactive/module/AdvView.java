/*
 * Advert module as an image view: it takes its filter, visibility and picture from the metadata,
 * and becomes clickable only when the metadata carries a url; there is no playback state, so
 * destroyModule has nothing to release.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.UnitUtil;

/**
 * The advert module (type 2048): shows the picture metadata.src; a tap opens metadata.url when
 * there is one.
 */
public class AdvView extends ImageView implements Module {
    public ModuleCore mModuleCore;
    private String mUrl;

    public AdvView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // The activity is not needed here; the metadata alone sets everything up.
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_ADV, metadata.message_filter);
        mUrl = metadata.url;
        setVisibility(metadata.visible ? VISIBLE : GONE);
        GlideUtil.setRawImage(metadata.src, this);
        // A null or empty url leaves no click listener, so the picture ignores taps.
        if (!TextUtils.isEmpty(mUrl)) {
            setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))));
        }
    }

    @Override
    public void destroyModule() {
    }

    public static int getViewHeight() {
        // Fixed 80 dp strip, converted to pixels for the screen's density.
        return UnitUtil.dip2px(80);
    }
}
