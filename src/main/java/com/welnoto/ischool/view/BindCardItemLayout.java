/*
 * Builds its three children in code rather than from a layout: a 120 dp square image, a title read
 * from the itemTitle styleable, and a button. Callers hook the button with
 * setIconBtnOnClickListener and later show the result with setImageFromUrl. The only constructor
 * takes an AttributeSet, which supplies the title.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.UnitUtil;

/**
 * 绑定人脸的一格: one angle's face picture (the placeholder until one is taken), its title (the
 * itemTitle attribute) and the button that starts taking it.
 */
public class BindCardItemLayout extends LinearLayout {

    private final ImageView mImage;
    private final Button mIconBtn;

    public BindCardItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp is converted with the system density, e.g. 16 px at density 2.0 (8 × 2 + 0.5,
        // truncated). The same value is reused for the title's vertical padding.
        int padding = UnitUtil.dip2px(8);
        setPadding(padding, padding, padding, padding);

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.setImageResource(R.drawable.default_avatar);
        addView(mImage, new LayoutParams(UnitUtil.dip2px(120), UnitUtil.dip2px(120)));

        TextView title = new TextView(context);
        // The TypedArray is recycled right after the title is read, and getString returns null
        // when itemTitle is absent, which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BindCardItemLayout);
        title.setText(a.getString(R.styleable.BindCardItemLayout_itemTitle));
        a.recycle();
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, padding, 0, padding);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mIconBtn = new Button(context);
        mIconBtn.setText(R.string.user2_bind_card_take);
        addView(mIconBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconBtnOnClickListener(View.OnClickListener listener) {
        mIconBtn.setOnClickListener(listener);
    }

    /** Shows the picture taken for this angle. */
    public void setImageFromUrl(String url) {
        GlideUtil.setMiddleImage(url, mImage);
    }
}
