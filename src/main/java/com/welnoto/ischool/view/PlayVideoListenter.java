/*
 * Opens the MP4 variant of the stored URL in a video player through IntentUtil.playVideo when the
 * view is tapped.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.view.View;

import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;

public class PlayVideoListenter implements View.OnClickListener {
    private Activity mActivity;
    private String mUrl;

    public PlayVideoListenter(Activity activity, String url){
        this.mActivity = activity;
        mUrl = url;
    }

    @Override
    public void onClick(View v) {
        IntentUtil.playVideo(mActivity, AttachHelper.getMp4Url(mUrl));
    }
}
