package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Draws each banner page's image (its url) with Glide.
 */
public class BannerGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns a null path into the text "null" instead of throwing.
        Glide.with(context).load(String.valueOf(path)).into(imageView);
    }
}
