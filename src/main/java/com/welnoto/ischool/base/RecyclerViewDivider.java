/*
 * Decorates a RecyclerView with a divider after each child. The first constructor checks the
 * orientation and takes the theme's listDivider drawable. The four-argument constructor drops that
 * drawable and paints a solid colour instead. getItemOffsets reserves the space, and onDraw walks
 * the attached children. It computes each divider's rectangle from the child's edge plus its
 * margin, and draw paints it with whichever of drawable or paint is set.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 分割线: leaves dividerHeight pixels below each item and draws the divider there,
 * a horizontal line for LinearLayoutManager.HORIZONTAL (rows of a vertical list), a vertical line
 * at the item's right for VERTICAL. Without a colour the theme's listDivider is drawn.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * The attributes read from the theme; listDivider sits at index 0 of the resulting TypedArray.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private Paint mPaint;
    /** 分割线高度 (px) */
    private int mDividerHeight = 2;
    /**
     * Fixed at construction; it picks drawVertical or drawHorizontal on every draw pass.
     */
    private final int mOrientation;

    public RecyclerViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be LinearLayoutManager.VERTICAL or HORIZONTAL");
        }
        mOrientation = orientation;
        // The TypedArray is recycled as soon as the drawable is taken from it.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // A drawable with no positive intrinsic height, such as -1, keeps the default of 2 px.
        if (mDivider != null && mDivider.getIntrinsicHeight() > 0) {
            mDividerHeight = mDivider.getIntrinsicHeight();
        }
    }

    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        // Clearing the drawable makes draw fall through to the paint, so the given colour replaces
        // the theme divider.
        mDivider = null;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item, the last included, gets mDividerHeight px of space at its bottom in both
        // orientations.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width between the left and right padding.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Worked example: a child bottom of 100, bottom margin 8 and height 2 draw the line
            // from y 108 to 110.
            int top = child.getBottom() + params.bottomMargin;
            draw(canvas, left, top, right, top + mDividerHeight);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts past the child's right edge and right margin, is mDividerHeight
            // wide, and spans the padded height.
            int left = child.getRight() + params.rightMargin;
            draw(canvas, left, top, left + mDividerHeight, bottom);
        }
    }

    private void draw(Canvas canvas, int left, int top, int right, int bottom) {
        // With neither a drawable nor a paint set, nothing is drawn.
        if (mDivider != null) {
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        } else if (mPaint != null) {
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
