/*
 * Wraps one RecyclerView row for BaseRecyclerAdapter, caching its children by id and offering
 * chainable setters that each change one child and return the holder. getView queries findViewById
 * once per id and then serves the cached reference for as long as the holder is reused. Image
 * setters rewrite matching http URLs through AttachHelper and load them with Glide using the
 * application context. Other setters cover text, colors, visibility, listeners, check boxes,
 * layout params and the app's own views such as TextIconButton, MixtureTextView and
 * LinearLayoutListItemView.
 */
package com.welnoto.ischool.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.TextIconButton;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {


    /**
     * Initial capacity 8 fits a typical row without growing; the map lives as long as the holder,
     * which RecyclerView reuses across bindings.
     */
    private SparseArray<View> views;
    private Context context;


    private BaseRecyclerHolder(Context context, View itemView) {
        super(itemView);
        // Only the application context is kept, so the holder never holds on to an Activity, and
        // Glide requests made with it follow the application's lifetime rather than a screen's.
        this.context = context.getApplicationContext();
        views = new SparseArray<>(8);
    }

    /**
     * The only way to build a holder, since the constructor is private; nothing is inflated here,
     * and the caller passes a ready view.
     */
    public static BaseRecyclerHolder getRecyclerHolder(Context context, View itemView) {
        return new BaseRecyclerHolder(context, itemView);
    }


    /**
     * Returns the live cache, not a copy, so changes made through it affect later getView calls.
     */
    public SparseArray<View> getViews() {
        return this.views;
    }

    /**
     * The cast is unchecked: asking for the wrong type compiles, then throws ClassCastException
     * where the result is assigned; an id absent from the row gives null, which the setters below
     * then dereference.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseRecyclerHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * resColor goes straight to TextView.setTextColor, so it must be a resolved color value,
     * unlike setViewBackgroundColor, which takes a resource id.
     */
    public BaseRecyclerHolder setTextColor(int viewId, int resColor) {

        ((TextView) getView(viewId)).setTextColor(resColor);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public BaseRecyclerHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Loads into the ImageView, so Glide cancels an earlier load on this view when it is recycled
     * and shows the placeholder and error images.
     */
    public BaseRecyclerHolder setImageByUrl(int viewId, String url) {
        final ImageView imageView = getView(viewId);
        // Only http URLs ending in '..' or './' are rewritten through AttachHelper.getMiddleUrl;
        // null, empty and other strings reach Glide unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMiddleUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(imageView);
        return this;
    }

    public BaseRecyclerHolder setAvatarByUrl(int viewId, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            // Avatars use AttachHelper.getMmlogoUrl under the same matching rule in place of
            // getMiddleUrl.
            url = AttachHelper.getMmlogoUrl(url);
        }
        // No placeholder is set here, only def_user_icon on error, while the circle variant uses
        // default_avatar for both.
        Glide.with(context).load(url)
                .error(R.drawable.def_user_icon)
                .into((ImageView) getView(viewId));
        return this;
    }

    public BaseRecyclerHolder setCircleAvatarByUrl(int viewId, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMmlogoUrl(url);
        }
        // CropCircleTransformation crops the bitmap to a circle, and the result fades in over 500
        // ms.
        Glide.with(context).load(url)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(500)
                .into((ImageView) getView(viewId));
        return this;
    }

    /**
     * Like setImageByUrl but with centerCrop and a 500 ms cross-fade.
     */
    public BaseRecyclerHolder setImgByUrl(int viewId, String url) {
        final ImageView imageView = getView(viewId);
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMiddleUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .crossFade(500)
                .centerCrop()
                .into(imageView);
        return this;
    }

    /**
     * override makes Glide decode to width by height pixels before centerCrop fills the view; for
     * example, 200 by 200 gives a square thumbnail whatever the source size.
     */
    public BaseRecyclerHolder setImgByUrl(int viewId, int width, int height, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
            url = AttachHelper.getMiddleUrl(url);
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .crossFade(500)
                .override(width, height)
                .centerCrop()
                .into((ImageView) getView(viewId));
        return this;
    }

    public BaseRecyclerHolder setMixtureText(int viewId, String content) {
        MixtureTextView textView = getView(viewId);
        textView.setText(content);
        return this;
    }

    /**
     * iconColor goes through the button's setTextColor, so it must be a resolved color value.
     */
    public BaseRecyclerHolder setIconButton(int layoutId, String iconText, String title, int iconColor) {
        TextIconButton button = getView(layoutId);
        button.setIconText(iconText);
        button.setTitleText(title);
        button.setTextColor(iconColor);
        return this;
    }

    public BaseRecyclerHolder setIconButton(int layoutId, String iconText, String title) {
        TextIconButton button = getView(layoutId);
        button.setIconText(iconText);
        button.setTitleText(title);

        return this;
    }


    public BaseRecyclerHolder setIconButtonColor(int layoutId, int iconColor) {
        TextIconButton button = getView(layoutId);
        button.setTextColor(iconColor);

        return this;
    }


    public BaseRecyclerHolder setMixtureTextColor(int viewId, int color) {
        ((MixtureTextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public BaseRecyclerHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseRecyclerHolder setViewLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    //设置View显示或者隐藏
    public BaseRecyclerHolder setViewVisible(int viewId, int visible) {
        View view = getView(viewId);
        view.setVisibility(visible);
        return this;
    }

    //设置背景色
    public BaseRecyclerHolder setViewBackgroundColor(int viewId, int resId) {
        View view = getView(viewId);
        // Here resId is a color resource id, resolved through ResourceHelper.getColor before it is
        // applied.
        view.setBackgroundColor(ResourceHelper.getColor(resId));
        return this;
    }

    //设置背景
    public BaseRecyclerHolder setViewBackground(int viewId, Drawable background) {
        // setBackgroundDrawable is the older name of View.setBackground; passing null removes the
        // background.
        getView(viewId).setBackgroundDrawable(background);
        return this;
    }

    //获取宽度
    public int getViewWidth(int viewId) {
        // View.getWidth returns 0 until the row has been laid out, so during a first bind this
        // gives 0.
        return getView(viewId).getWidth();
    }

    //设置TextView行数
    public BaseRecyclerHolder setTextMaxLine(int viewId, int maxline) {
        ((TextView) getView(viewId)).setMaxLines(maxline);
        return this;
    }

    //设置附件
    public BaseRecyclerHolder setAttach(int buttonId, Activity context, AttachV2 attach) {
        // The Activity argument shadows the holder's context field and is what AttachLayout.create
        // receives, so attachments get a screen context instead of the application one.
        AttachLayout attachLayout = getView(buttonId);
        attachLayout.create(context, attach);
        return this;
    }

    public BaseRecyclerHolder setChecked(int viewId, boolean checked) {
        // setChecked notifies any OnCheckedChangeListener already on the box, including one left
        // there by an earlier binding of this reused holder.
        CheckBox cb = getView(viewId);
        cb.setChecked(checked);
        return this;
    }

    public boolean isChecked(int viewId) {
        CheckBox cb = getView(viewId);
        return cb.isChecked();
    }

    public BaseRecyclerHolder setCheckChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox cb = getView(viewId);
        cb.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseRecyclerHolder setItemLeftIconText(int layoutId, int iconResId) {
        LinearLayoutListItemView itemView = getView(layoutId);
        // iconResId names a string resource, looked up through ResourceHelper.getString, and that
        // string becomes the icon text.
        itemView.setLeftIconText(ResourceHelper.getString(iconResId));
        return this;
    }

    public BaseRecyclerHolder setItemLeftGradientIconText(int layoutId, int iconResId, int startColor, int endColor) {
        LinearLayoutListItemView itemView = getView(layoutId);
        itemView.setLeftGradientIconText(ResourceHelper.getString(iconResId), startColor, endColor);
        return this;
    }

    public BaseRecyclerHolder setItemLeftText(int layoutId, String text) {
        LinearLayoutListItemView itemView = getView(layoutId);
        itemView.setLeftText(text);
        return this;
    }

    public BaseRecyclerHolder setItemRightText(int layoutId, String text) {
        LinearLayoutListItemView itemView = getView(layoutId);
        itemView.setRightText(text);

        return this;
    }

    public BaseRecyclerHolder setItemRight2Text(int layoutId, String text) {
        LinearLayoutListItemView itemView = getView(layoutId);
        itemView.setRightText2(text);

        return this;
    }

    public BaseRecyclerHolder setLieanerItemClickListener(int layoutId, LinearLayoutListItemView.OnLinearLayoutListItemClickListener listener) {
        LinearLayoutListItemView itemView = getView(layoutId);
        itemView.setOnLinearLayoutListItemClickListener(listener);

        return this;
    }

    public BaseRecyclerHolder setTextMovementMethod(int layoutId) {
        TextView textView = getView(layoutId);
        // A TextView routes touches on its text only through a movement method, so spans set on
        // the text get no touch handling without this call.
        textView.setMovementMethod(RichTextMovementMethod.getInstance());
        return this;
    }

    public BaseRecyclerHolder setTextSelected(int layoutId, boolean selected) {
        TextView textView = getView(layoutId);
        textView.setSelected(selected);
        return this;
    }

    public BaseRecyclerHolder setLayoutParams(int layoutId, RelativeLayout.LayoutParams layoutParams) {
        View view = getView(layoutId);
        view.setLayoutParams(layoutParams);
        return this;
    }

    public RelativeLayout.LayoutParams getLayoutParams(int layoutId) {
        View view = getView(layoutId);

        // The view's parent must be a RelativeLayout; otherwise this cast throws
        // ClassCastException.
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    public BaseRecyclerHolder linearLayoutAddView(int layoutId, View view) {
        LinearLayout layout = getView(layoutId);
        // Appends after the existing children, and a reused holder still contains whatever earlier
        // binds added.
        layout.addView(view);
        return this;
    }

}
