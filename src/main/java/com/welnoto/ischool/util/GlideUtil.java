package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.IAsyncCallback;

/**
 * 图片加载 (Glide 3): avatars and images into ImageViews, each at its attachment size. As in the
 * holders, only http urls ending in ".." or "./" are attachment keys that AttachHelper turns into
 * a sized url; any other url is loaded as given.
 */
public class GlideUtil {
    /** The blurred avatar background is drawn from a picture this many times smaller. */
    private static final int BLUR_SAMPLING = 8;

    private static boolean isAttachKey(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"));
    }

    public static void setAvatar(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        Glide.with(imageView.getContext()).load(url)
                .placeholder(R.drawable.glide_util_avatar)
                .error(R.drawable.glide_util_avatar)
                .into(imageView);
    }

    /** The avatar cropped to the view and blurred, as a backdrop. */
    public static void setAvatarBg(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        Context context = imageView.getContext();
        // The crop runs before the blur, so the blur works on the view-sized picture.
        Glide.with(context).load(url)
                .bitmapTransform(new CenterCrop(context), new BlurTransformation(context))
                .error(R.drawable.glide_util_avatar)
                .into(imageView);
    }

    public static void setMiddleImage(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getMiddleUrl(url);
        }
        loadImage(url, imageView);
    }

    public static void setRawImage(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getRawUrl(url);
        }
        loadImage(url, imageView);
    }

    public static void setMinImage(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        loadImage(url, imageView);
    }

    public static void setLogomUrlImage(String url, ImageView imageView) {
        if (isAttachKey(url)) {
            url = AttachHelper.getMlogoUrl(url);
        }
        loadImage(url, imageView);
    }

    /** Downloads an avatar as a Bitmap; the callback gets it, or an error when it can't be had. */
    public static void getImageAsync(String url, final IAsyncCallback<Bitmap> callback) {
        // The url is resolved on the caller's thread, before the hop to the main thread.
        final String source = isAttachKey(url) ? AttachHelper.getMmlogoUrl(url) : url;
        // Glide starts loads on the main thread only.
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With the application context the load is not tied to a screen's lifecycle. The
                // callback runs on the main thread.
                Glide.with(App.getAppContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onComplete(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Glide may pass a null exception, so one is made and onError always gets
                        // a cause.
                        callback.onError(new IAsyncCallback.ErrorInfo(e != null ? e : new Exception("image load failed: " + source)));
                    }
                });
            }
        });
    }

    private static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url)
                .placeholder(R.drawable.glide_util_image)
                .error(R.drawable.glide_util_image)
                .into(imageView);
    }

    /** Blurs by drawing the picture from a much smaller copy with filtering. */
    private static class BlurTransformation extends BitmapTransformation {

        BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // The picture is shrunk and then enlarged again, both with filtering: 800x600 becomes
            // 100x75 and then 800x600. Math.max(1, …) keeps a very small picture from being scaled
            // to 0.
            Bitmap small = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, width / BLUR_SAMPLING), Math.max(1, height / BLUR_SAMPLING), true);
            // The result keeps the input's size; outWidth and outHeight are not used.
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            // createScaledBitmap may return its input when the sizes match, so small is recycled
            // only when it is a different bitmap.
            if (small != blurred) {
                small.recycle();
            }
            return blurred;
        }

        @Override
        public String getId() {
            // This id is part of Glide's cache key. Changing BLUR_SAMPLING changes it, so results
            // made with the old sampling are not reused.
            return "GlideUtil.BlurTransformation." + BLUR_SAMPLING;
        }
    }
}
