/*
 * Builds a row widget: a font icon or image on the left, a title, a content text and an optional
 * right arrow icon. The two-argument constructor inflates the layout into this LinearLayout, looks
 * up the child views, then reads styled attributes to set visibility, text, color and background.
 * The other constructors neither inflate nor look up children. setTitleText and setContentText
 * change the texts later and rely on the child views found in that constructor.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

/*
 * 组合按钮布局：左侧为字体图标或图片，中间为标题，旁边为内容，右侧可显示箭头图标
 */

public class CompositeButtonView extends LinearLayout {

    private IconGradientTextView iconTextView;
    private ImageView mImageView;
    private TextView titleTextView;
    private TextView contentTextView;
    private IconTextView iconRight;

    public CompositeButtonView(Context context) {
        super(context);

    }

    public CompositeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_composite, this);

        // Attributes are read by index from the CompositeButton styleable, and the array is
        // recycled only after all reads are done.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompositeButton);

        iconTextView = (IconGradientTextView) findViewById(R.id.textView_icon);
        mImageView = (ImageView) findViewById(R.id.imageView_icon);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        contentTextView = (TextView) findViewById(R.id.textView_content);
        iconRight = (IconTextView) findViewById(R.id.icon_right);

        String iconText = array.getString(2);
        int imageViewId = array.getResourceId(8, 0);
        String titleText = array.getString(10);
        String contentText = array.getString(0);
        int backgroundResId = array.getResourceId(1, 0);
        boolean showRightIcon = array.getBoolean(9, false);
        // getColor returns the fallback 0 when the color is unset, so an explicit fully
        // transparent color (also 0) is replaced with the main color below too.
        int iconId = array.getColor(4, 0);
        // iconId 如果没有设置，默认给主色调
        if (iconId == 0) {
            iconId = ResourceHelper.getColor(R.color.main_color, false);
        }

        // 设置箭头图标
        if (!showRightIcon) {
            iconRight.setVisibility(View.GONE);
        }

        // 设置图标 Imageview
        if (imageViewId != 0) {
            iconTextView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imageViewId);
        }

        // 设置图标 字体
        if (iconText != null && !iconText.isEmpty()) {
            iconTextView.setVisibility(View.VISIBLE);
            iconTextView.setText(iconText);
            iconTextView.setTextColor(iconId);
        } else {
            iconTextView.setVisibility(View.GONE);
        }
        // 设置标题内容
        if (titleText != null && !titleText.isEmpty()) {
            titleTextView.setText(titleText);
        } else {
            // Setting empty text here replaces any text the inflated layout gave this view.
            titleTextView.setText("");
        }
        // 设置标签旁边的内容
        if (contentText != null && !contentText.isEmpty()) {
            contentTextView.setText(contentText);
        } else {
            contentTextView.setText("");
        }
        if (backgroundResId != 0) {
            // The background attribute is applied to the content text view, not to the whole row.
            contentTextView.setBackgroundResource(backgroundResId);
        }

        array.recycle();

    }

    public CompositeButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    public void setContentText(String text) {
        contentTextView.setText(text);
    }
}
