/*
 * Title bar for home page items: it inflates a layout holding a title, a tips text and an icon
 * text, then fills them from styled attributes. All constructors chain to the three-argument one,
 * which reads the attributes with defStyleAttr as the default style. Each attribute is applied
 * through its public setter only when it is non-empty, so unset ones keep the layout's content.
 * The setters can also be called later.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

/**
 * 首页Item标题栏
 */
public class HomeItemTitleView extends LinearLayout {

    private TextView mTvTitle;
    private TextView mTvTips;
    private IconTextView mIconTextView;
    private String title;
    private String tips;
    private String iconText;

    public HomeItemTitleView(Context context) {
        this(context, null);
    }

    public HomeItemTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeItemTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout id is resolved through ResourceHelper before inflating into this view.
        inflate(context, ResourceHelper.getLayoutId(R.layout.layout_home_item_title, false), this);
        mTvTitle = (TextView) findViewById(R.id.tv_name);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mIconTextView = (IconTextView) findViewById(R.id.iconText);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeItemTitleView, defStyleAttr, 0);
        title = typedArray.getString(2);
        tips = typedArray.getString(1);
        iconText = typedArray.getString(0);
        typedArray.recycle();

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(tips)) {
            setTips(tips);
        }
        if (!TextUtils.isEmpty(iconText)) {
            setIconText(iconText);
        }
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTips(String tips) {
        mTvTips.setText(tips);
    }

    /**
     * Tips visibility is separate from its text: setTips does not show the view, so showTips must
     * be called when needed.
     */
    public void showTips() {
        mTvTips.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        mTvTips.setVisibility(View.GONE);
    }

    public void setIconText(String iconText) {
        // Setting icon text also makes the icon visible.
        mIconTextView.setVisibility(View.VISIBLE);
        mIconTextView.setText(iconText);
    }

    public void setIconTextClickListener(OnClickListener listener) {
        mIconTextView.setOnClickListener(listener);
    }
}
