/*
 * Draws one tappable list row built from an inflated child layout whose five views are looked up
 * once in the constructor. The public setters change those child views directly, and the XML
 * attributes are applied through the same setters. The line mode and the two line percentages are
 * plain fields that only dispatchDraw reads, so each of their setters just stores the value and
 * invalidates. Separator lines are painted on the canvas after the children rather than being
 * views.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * One row of a settings-style list: an icon-font glyph and a label on the left, one or two values
 * and an arrow on the right, with separator lines. A tap on the row calls the row listener with
 * the row's tag.
 * <p>
 * Lines: {@link #setLineShowModel} takes 0 (none), 1 (top and bottom), 2 (top only) or 3 (bottom
 * only, the default). Each line spans the given percentage of the row's width, right-aligned, so
 * 100 is a full-width line and less is indented from the left (the default for inner rows).
 */
public class LinearLayoutListItemView extends LinearLayout {

    /**
     * The data passed is the row's tag, read at click time, so a setTag after the listener is set
     * still takes effect.
     */
    public interface OnLinearLayoutListItemClickListener {
        void onLinearLayoutListItemClick(Object data);
    }

    /**
     * With 92 a line starts 8% of the width in from the left and runs to the right edge.
     */
    private static final int DEFAULT_LINE_PERCENT = 92;

    private final IconTextView mLeftIcon;
    private final TextView mLeftText;
    private final TextView mRightText;
    private final TextView mRightText2;
    private final TextView mRightIcon;
    private final Paint mLinePaint = new Paint();
    /**
     * 3 draws only the bottom line; any value other than 1, 2 or 3 draws nothing.
     */
    private int mLineShowModel = 3;
    private int mTopLinePercent = DEFAULT_LINE_PERCENT;
    private int mBottomLinePercent = DEFAULT_LINE_PERCENT;

    public LinearLayoutListItemView(Context context) {
        this(context, null);
    }

    public LinearLayoutListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.views_row_height));
        // The default right padding is applied only when the layout gave none, so an explicit
        // value wins.
        if (getPaddingRight() == 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.views_padding), getPaddingBottom());
        }
        if (getBackground() == null) {
            // Grey while pressed, as the row is tapped.
            setBackgroundResource(R.drawable.views_button_background);
        }
        // Inflating happens after padding and background are settled, and it must come before the
        // findViewById calls that fill the final fields.
        inflate(context, R.layout.linear_layout_list_item_view, this);
        mLeftIcon = findViewById(R.id.list_item_left_icon);
        mLeftText = findViewById(R.id.list_item_left_text);
        mRightText = findViewById(R.id.list_item_right_text);
        mRightText2 = findViewById(R.id.list_item_right_text2);
        mRightIcon = findViewById(R.id.list_item_right_icon);
        // The stroke width set here is later halved in dispatchDraw to keep each line inside the
        // row's bounds.
        mLinePaint.setColor(context.getResources().getColor(R.color.list_item_line));
        mLinePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.list_item_line_height));

        // A missing icon attribute gives null, which hides the icon; the right arrow is visible
        // unless the attribute says false.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemView);
        setLeftIconText(array.getString(R.styleable.LinearLayoutListItemView_listItemLeftIcon));
        setLeftText(array.getString(R.styleable.LinearLayoutListItemView_listItemLeftText));
        setRightText(array.getString(R.styleable.LinearLayoutListItemView_listItemRightText));
        setRightIconVisiblity(array.getBoolean(R.styleable.LinearLayoutListItemView_listItemRightIconVisible, true));
        array.recycle();
    }

    public void setLeftIconText(String icon) {
        // This clears any gradient left by setLeftGradientIconText, so a plain icon goes back to
        // the solid text colour.
        mLeftIcon.getPaint().setShader(null);
        mLeftIcon.setText(icon);
        mLeftIcon.setVisibility(TextUtils.isEmpty(icon) ? GONE : VISIBLE);
    }

    /**
     * Shows the glyph filled with a top-to-bottom gradient from startColor to endColor.
     */
    public void setLeftGradientIconText(String icon, int startColor, int endColor) {
        setLeftIconText(icon);
        // The gradient spans one line height, so a one-line glyph runs from startColor at its top
        // to endColor at its bottom; CLAMP holds the end colours beyond that range.
        mLeftIcon.getPaint().setShader(new LinearGradient(0, 0, 0, mLeftIcon.getLineHeight(),
                startColor, endColor, Shader.TileMode.CLAMP));
        mLeftIcon.invalidate();
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftTextFontSize(int unit, float size) {
        mLeftText.setTextSize(unit, size);
    }

    /** Left margin of the label, in pixels. */
    public void setLeftText_MarginLeft(int margin) {
        LayoutParams params = (LayoutParams) mLeftText.getLayoutParams();
        params.leftMargin = margin;
        // Setting the params back is what makes the new margin take effect in the next layout.
        mLeftText.setLayoutParams(params);
    }

    /** Right margin of the label, in pixels. */
    public void setLeftText_MarginRight(int margin) {
        LayoutParams params = (LayoutParams) mLeftText.getLayoutParams();
        params.rightMargin = margin;
        mLeftText.setLayoutParams(params);
    }

    public void setLeftTextMaxEms(int maxEms, boolean singleLine, boolean ellipsize) {
        mLeftText.setMaxEms(maxEms);
        mLeftText.setSingleLine(singleLine);
        // A null ellipsize turns truncation off, so long text is cut at the view's edge.
        mLeftText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public String getRightText() {
        return mRightText.getText().toString();
    }

    public void setRightText2(String text) {
        mRightText2.setText(text);
        // Empty or null text hides the second value entirely, so it takes no space.
        mRightText2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightIconVisiblity(boolean visible) {
        mRightIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLineShowModel(int model) {
        mLineShowModel = model;
        // Only a redraw is needed, because the lines change nothing in the layout.
        invalidate();
    }

    public void setListItemTopLineWidthSize(int percent) {
        mTopLinePercent = percent;
        invalidate();
    }

    public void setListItemBottomLineWidthSize(int percent) {
        mBottomLinePercent = percent;
        invalidate();
    }

    public void setOnLinearLayoutListItemClickListener(final OnLinearLayoutListItemClickListener listener) {
        // A null listener removes the row's click handler, so the row stops handling taps.
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLinearLayoutListItemClick(getTag());
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they sit on top of any child.
        super.dispatchDraw(canvas);
        int width = getWidth();
        // A stroke is centred on its y, so drawing at half its width keeps the top line from 0 to
        // the stroke width. For example, a 2 px stroke is drawn at y = 1.
        float half = mLinePaint.getStrokeWidth() / 2;
        if (mLineShowModel == 1 || mLineShowModel == 2) {
            // For example, width 1000 and percent 92 give a start x of 1000 × 8 / 100 = 80, so the
            // line runs from 80 to 1000.
            canvas.drawLine(width * (100 - mTopLinePercent) / 100f, half, width, half, mLinePaint);
        }
        if (mLineShowModel == 1 || mLineShowModel == 3) {
            // The bottom line is drawn half a stroke above the height, so it ends flush with the
            // bottom edge.
            float y = getHeight() - half;
            canvas.drawLine(width * (100 - mBottomLinePercent) / 100f, y, width, y, mLinePaint);
        }
    }
}
