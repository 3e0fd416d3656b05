package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.FontCustomHelper;

/**
 * 标题栏: a status-bar spacer (0 high until setStatusBarHeight), then a bar with a left button, a
 * second left icon (mLeftIcon), a count badge, the centred title and a right button, and a bottom
 * line. Buttons stay hidden until given a text; they use the icon font, so R.string.icon_* texts
 * show as glyphs. A background set in the layout is kept.
 */
public class TitleView extends LinearLayout {

    /** A second button right of the left one (e.g. close beside back), hidden by default. */
    public TextView mLeftIcon;

    private View mStatusBar;
    private TextView mLeftButton;
    private TextView mLeftNum;
    private TextView mTitle;
    private TextView mRightButton;
    private View mBottomLine;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.color.main_color, R.color.title_view_text, R.color.title_view_line);
    }

    /**
     * Subclasses choose the three colour resources; the background colour is used only when the
     * layout gave none.
     */
    protected TitleView(Context context, AttributeSet attrs, int backgroundColorRes, int textColorRes, int lineColorRes) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The super constructor has already applied any background from the layout, so that one
        // wins over backgroundColorRes.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        }
        // Inflated into this view, so every id looked up below must exist in title_view.
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        mStatusBar = findViewById(R.id.title_view_status_bar);
        mLeftButton = findViewById(R.id.title_view_left);
        mLeftIcon = findViewById(R.id.title_view_left_icon);
        mLeftNum = findViewById(R.id.title_view_left_num);
        mTitle = findViewById(R.id.title_view_title);
        mRightButton = findViewById(R.id.title_view_right);
        mBottomLine = findViewById(R.id.title_view_bottom_line);

        int textColor = ContextCompat.getColor(context, textColorRes);
        mTitle.setTextColor(textColor);
        mLeftButton.setTextColor(textColor);
        mLeftIcon.setTextColor(textColor);
        mRightButton.setTextColor(textColor);
        mBottomLine.setBackgroundColor(ContextCompat.getColor(context, lineColorRes));

        // Only the three buttons get the icon font; the title and the badge keep the default
        // typeface.
        Typeface icons = FontCustomHelper.getInstance().getTypeface(context);
        mLeftButton.setTypeface(icons);
        mLeftIcon.setTypeface(icons);
        mRightButton.setTypeface(icons);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleClickListenter(OnClickListener listener) {
        mTitle.setOnClickListener(listener);
    }

    public void showBottomLine(boolean show) {
        mBottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    /** Pads the bar down by the status bar's height, for screens drawn under it. */
    public void setStatusBarHeight(int height) {
        // The height is in pixels; the cast needs mStatusBar's parent to give it
        // LinearLayout.LayoutParams.
        LayoutParams params = (LayoutParams) mStatusBar.getLayoutParams();
        params.height = height;
        mStatusBar.setLayoutParams(params);
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
        // Any text, even an empty one, also shows the button.
        mLeftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    /** The back arrow, finishing the activity. */
    public void setLeftButtonAsFinish(final Activity activity) {
        setLeftButtonText(getResources().getString(R.string.icon_back));
        setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** Shows or hides the count badge beside the left button. */
    public void setLeftItemVisible(boolean visible) {
        mLeftNum.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftNumText(String text) {
        mLeftNum.setText(text);
    }

    /** The number the badge shows, 0 when it shows none. */
    public int getLeftNum() {
        // Empty or non-numeric text such as "99+" gives 0; surrounding spaces are ignored.
        try {
            return Integer.parseInt(mLeftNum.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
        mRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
        // A null listener also makes the button unclickable.
        mRightButton.setClickable(listener != null);
    }

    /** Size in sp. */
    public void setRightButtonTextSize(float size) {
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setRightButtonTextVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void changeRightButtonTextColor(int color) {
        mRightButton.setTextColor(color);
    }

    /** Drops the right button's top padding, so a large glyph stays centred in the bar. */
    public void setFixRightButtonPadingTop() {
        // Left, right and bottom padding stay as they are.
        mRightButton.setPadding(mRightButton.getPaddingLeft(), 0, mRightButton.getPaddingRight(), mRightButton.getPaddingBottom());
    }

    public TextView getRightTextView() {
        return mRightButton;
    }
}
