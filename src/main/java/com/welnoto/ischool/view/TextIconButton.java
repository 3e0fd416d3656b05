/*
 * Combines an icon label and a title label into one button whose texts come from the
 * TextIconButton styled attributes, with defaults when either is missing. Only the two-argument
 * constructor inflates the layout and binds both children. The setters change the texts and
 * colours afterwards, and each colour setter takes a colour resource id rather than a colour
 * value.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

public class TextIconButton extends LinearLayout {
    private IconTextView iconTextView;
    private TextView titleTextView;

    public TextIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextIconButton(Context context) {
        super(context);
    }

    public TextIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_texticon_button, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextIconButton);
        iconTextView = (IconTextView) findViewById(R.id.tv_texticon_icon);
        titleTextView = (TextView) findViewById(R.id.tv_texticon_title);
        // Indices 0 and 1 must match the attribute order in R.styleable.TextIconButton.
        String iconText = typedArray.getString(0);
        String titleText = typedArray.getString(1);
        if (iconText != null && !iconText.isEmpty()) {
            iconTextView.setText(iconText);
        } else {
            // A missing or empty icon text falls back to the icon_answer string resource, and a
            // missing title falls back to a fixed placeholder.
            iconTextView.setText(ResourceHelper.getString(R.string.icon_answer));
        }
        if (titleText != null && !titleText.isEmpty()) {
            titleTextView.setText(titleText);
        } else {
            titleTextView.setText("未设置");
        }
    }

    public void setIconText(String iconText) {
        iconTextView.setText(iconText);
    }

    public void setIconTextColor(int colorId) {
        // The argument is resolved as a colour resource and applied as the icon text colour.
        iconTextView.setTextColor(ResourceHelper.getColor(colorId));
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public void setTitleTextColor(int colorId) {
        // Like setIconTextColor, this applies the colour resource to the title text.
        titleTextView.setTextColor(ResourceHelper.getColor(colorId));
    }

    /**
     * The same resource is resolved for both labels, so the icon and title end up one colour.
     */
    public void setTextColor(int colorId) {
        iconTextView.setTextColor(ResourceHelper.getColor(colorId));
        titleTextView.setTextColor(ResourceHelper.getColor(colorId));
    }
}
