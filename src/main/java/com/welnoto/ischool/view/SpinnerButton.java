/*
 * Builds a spinner-style button from three IconGradientTextView children: a leading icon, a title
 * and a trailing icon. The two-argument constructor inflates the layout, reads the SpinnerButton
 * styled attributes by index and applies each one, falling back to defaults when an attribute is
 * missing, zero or empty. Afterwards the setters change only the title text and the leading icon's
 * background and colour. Only the two-argument constructor inflates and binds the children.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.Utils;

public class SpinnerButton extends LinearLayout {
    private IconGradientTextView iconTextView;
    private IconGradientTextView titleTextView;
    private IconGradientTextView iconBackTextView;

    private static final String TAG = "SpinnerButton";

    public SpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpinnerButton(Context context) {
        super(context);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_spinner, false), this);
        // Values are read by plain index, so each number must match the attribute's position in
        // R.styleable.SpinnerButton; reordering that styleable shifts every value read below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpinnerButton);
        iconTextView = (IconGradientTextView) findViewById(R.id.tv_icon);
        titleTextView = (IconGradientTextView) findViewById(R.id.tv_title);
        iconBackTextView = (IconGradientTextView) findViewById(R.id.tv_icon_back);
        String iconText = typedArray.getString(0);
        String titleText = typedArray.getString(9);
        String iconBackText = typedArray.getString(1);
        int iconTextColor = typedArray.getColor(3, 0);
        int iconBackGround = typedArray.getResourceId(2, 0);
        // getDimension already returns pixels, and the cast below truncates, so 12.6 becomes a 12
        // px left margin.
        float titleMarginLeft = typedArray.getDimension(6, 0);
        float iconBackMarginLeft = typedArray.getDimension(7, 0);
        int titleTextColor = typedArray.getColor(5, 0);
        boolean titleBold = typedArray.getBoolean(4, false);
        int maxEms = typedArray.getInteger(8, 4);
        Log.e(TAG, "SpinnerButton: " + titleMarginLeft);
        Log.e(TAG, "SpinnerButton:px： " + ScreenUtil.dip2px(Utils.getContext(),titleMarginLeft));
        // A non-zero margin replaces the title's layout params with fresh wrap-content ones,
        // dropping any params set by the inflated layout; zero leaves the inflated params
        // untouched.
        if (titleMarginLeft != 0) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins((int) titleMarginLeft, 0, 0, 0);
            titleTextView.setLayoutParams(params);
        }
        if (iconBackMarginLeft != 0) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins((int) iconBackMarginLeft, 0, 0, 0);
            iconBackTextView.setLayoutParams(params);
        }
        // Zero doubles as "not set" here, so a fully transparent colour given as an attribute is
        // ignored.
        if (titleTextColor != 0) {
            titleTextView.setTextColor(titleTextColor);
        }
        if (titleBold) {
            titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Without the attribute the title is limited to 4 ems.
        titleTextView.setMaxEms(maxEms);
        if (iconTextColor != 0) {
            iconTextView.setTextColor(iconTextColor);
        }
        if (iconBackGround != 0) {
            iconTextView.setBackgroundResource(iconBackGround);
        }
        // An empty or missing icon text hides the leading icon with GONE, so it also takes no
        // space in the row.
        if (iconText != null && !iconText.isEmpty()) {
            iconTextView.setVisibility(VISIBLE);
            iconTextView.setText(iconText);
        } else {
            iconTextView.setVisibility(GONE);
        }
        if (titleText != null && !titleText.isEmpty()) {
            titleTextView.setText(titleText);
        } else {
            titleTextView.setText("");
        }
        if (iconBackText != null && !iconBackText.isEmpty()) {
            iconBackTextView.setText(iconBackText);
        } else {
            // Without a trailing-icon text, the arrow-down string resource is shown.
            iconBackTextView.setText(R.string.icon_arrowdown);
        }

        // The array is recycled only after every value has been read, and it must not be read
        // after this point.
        typedArray.recycle();
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public void setIconTextBackGround(@DrawableRes int backGround) {
        iconTextView.setBackgroundResource(backGround);
    }

    /**
     * Unlike TextIconButton, this takes a colour value directly rather than a resource id.
     */
    public void setIconTextColor(int iconColor) {
        iconTextView.setTextColor(iconColor);
    }
}
