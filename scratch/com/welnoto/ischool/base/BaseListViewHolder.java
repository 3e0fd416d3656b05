// SCRATCH copy, never committed
package com.welnoto.ischool.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Holder for ListView/adapter rows: inflates a row once, stores itself as the row view's tag, and
 * caches child views by id so findViewById runs at most once per id per row.
 */
public class BaseListViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    private Context context;

    /**
     * position is accepted but not used; the row is inflated with attachToRoot false so the
     * adapter, not this call, adds it to the parent.
     */
    private BaseListViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what get() reads back on reuse, so it must be this holder and nothing else
        // may overwrite the row's tag.
        convertView.setTag(this);
    }

    /**
     * A null convertView means a fresh row; otherwise the row was built here before and its tag
     * holds the holder, so context, parent and layoutId are ignored on reuse.
     */
    public static BaseListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseListViewHolder(context, parent, layoutId, position);
        }
        return (BaseListViewHolder) convertView.getTag();
    }

    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T getView(int viewId) {

        View view = views.get(viewId);

        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id is cached as null too, but the null check above makes the next call
            // search again.
            views.put(viewId, view);
        }

        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public BaseListViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseListViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseListViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public BaseListViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = getView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public BaseListViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public BaseListViewHolder setImageByUrl(int viewId, String url) {
        // Only http URLs ending in ".." or "./" are rewritten to the middle-size variant; empty or
        // other URLs go to Glide unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMiddleUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.glide_util_image)
                .error(R.drawable.glide_util_image)
                .into((ImageView) getView(viewId));
        return this;
    }

    public BaseListViewHolder setAvatarByUrl(int viewId, String url) {
        // Same URL rule as images, but mapped to the logo variant for avatars.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into((ImageView) getView(viewId));
        return this;
    }

    public BaseListViewHolder setCircleAvatarByUrl(int viewId, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(1000)
                .into((ImageView) getView(viewId));
        return this;
    }

    public BaseListViewHolder setViewVisible(int viewId, int visible) {
        View view = getView(viewId);
        view.setVisibility(visible);
        return this;
    }

    public BaseListViewHolder setViewOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = getView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * resId is the view id here, and color is a color value, not a color resource id.
     */
    public BaseListViewHolder setTextColor(int resId, int color) {
        TextView textView = getView(resId);
        textView.setTextColor(color);
        return this;
    }
}
