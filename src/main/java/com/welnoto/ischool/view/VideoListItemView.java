/*
 * Wraps an inflated layout that holds a thumbnail image and a remove image. Callers supply the
 * bitmap, toggle the remove image themselves and register three callbacks: two on the thumbnail
 * and one on the remove image.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnoto.ischool.R;

/**
 * The video chosen for a post: its thumbnail with a play mark; a tap plays it, a long press
 * shows the remove button, which takes the video off the post.
 */
public class VideoListItemView extends FrameLayout {

    public interface OnVideoListItemViewClickListener {
        void onVideoListItemViewClick();
    }

    public interface OnVideoListItemViewLongClickListener {
        void onVideoListItemViewLongClick();
    }

    public interface OnRemoveVideoItemClickListener {
        void onRemoveVideoItemClick();
    }

    private final ImageView mImageThumb;
    private final ImageView mImageRemove;

    public VideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_video_list_item, this);
        mImageThumb = findViewById(R.id.video_item_thumb);
        mImageRemove = findViewById(R.id.video_item_remove);
    }

    public void setVideo(Bitmap thumbnail) {
        mImageThumb.setImageBitmap(thumbnail);
    }

    public ImageView getImageRemove() {
        return mImageRemove;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRemoveButtonVisibility(int visibility) {
        mImageRemove.setVisibility(visibility);
    }

    /**
     * Each call replaces any earlier click listener on the thumbnail; the listener is invoked
     * directly, so it must not be null.
     */
    public void setOnVideoListItemClickListener(final OnVideoListItemViewClickListener listener) {
        mImageThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoListItemViewClick();
            }
        });
    }

    public void setOnVideoListItemLongClickListener(final OnVideoListItemViewLongClickListener listener) {
        mImageThumb.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the same touch does not also fire the
                // thumbnail's click listener.
                listener.onVideoListItemViewLongClick();
                return true;
            }
        });
    }

    /**
     * Only the remove image's click is forwarded; taking the video off the post is left to the
     * listener.
     */
    public void setOnRemoveVideoItemClickListener(final OnRemoveVideoItemClickListener listener) {
        mImageRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveVideoItemClick();
            }
        });
    }
}
