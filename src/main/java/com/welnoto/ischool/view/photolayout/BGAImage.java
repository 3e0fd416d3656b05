package com.welnoto.ischool.view.photolayout;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 九宫格图片加载：a local path or url into the view, fitted to size x size (aspect kept), with the
 * placeholder while loading and on failure.
 */
public class BGAImage {

    /**
     * The size is in pixels; the grid passes the cell width, or 200 when that is not known.
     */
    public static void display(ImageView imageView, int placeholderResId, String path, int size) {
        Glide.with(imageView.getContext()).load(path)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .override(size, size)
                .fitCenter()
                .into(imageView);
    }
}
