/*
 * Draws a circular download indicator: a background ring, an arc sweeping clockwise from the top
 * in proportion to progress, and in the center either two bars (downloading) or a filled triangle
 * (paused). Sizes are fixed dp values converted to pixels in the constructor. onMeasure caps
 * wrap_content size at the 26dp icon plus padding, onSizeChanged records the final size, and
 * onDraw moves the origin to that center so every shape is drawn around it. setProgress and
 * setStatus store the value and call invalidate to redraw.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnoto.ischool.R;

public class DownloadView extends View {

    /**
     * 下载中状态，显示暂停图标
     */
    public static final int STATUS_ING = 0;
    /**
     * 暂停状态，显示播放三角形
     */
    public static final int STATUS_PAUSE = 1;
    /**
     * Progress in percent, which onDraw multiplies by 3.6 to get the arc's sweep in degrees.
     */
    private int mProgress;
    private float mViewWidth;
    private float mViewHeight;

    /**
     * Any value other than STATUS_ING draws the triangle.
     */
    private int status;
    /**
     * 整个View的大小
     */
    private float mViewSize;
    /**
     * 每根线条的大小
     */
    private int mIconWidth;
    /**
     * 线条的长度
     */
    private int mIconHeight;
    /**
     * 两边线条的间距
     */
    private int mIconPadding;
    /**
     * 大圆的半径
     */
    private int mRadius;
    /**
     * 画笔对象
     */
    private Paint mPaint;
    /**
     * 三角形的路径对象
     */
    private Path mPath;
    /**
     * 画圆弧的矩形
     */
    private RectF mRectF;
    private Bitmap mBitmapBg;


    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DownloadView);
        status = array.getInt(0, STATUS_ING);
        array.recycle();

        mViewSize = dp2px(26f);
        mIconWidth = dp2px(2f);
        mIconHeight = dp2px(10f);
        mIconPadding = dp2px(5f);
        mRadius = dp2px(12f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
        // Arc bounds centered on the origin, matching the ring once onDraw has translated the
        // canvas to the view's center.
        mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = getRealWidth(widthMeasureSpec);
        int realHeight = getRealHeight(heightMeasureSpec);
        setMeasuredDimension(realWidth, realHeight);
    }

    /**
     * 获取像素数
     */
    private int dp2px(float dp) {
        // The cast truncates toward zero; at a density of 2, 26dp gives 52px and 2dp gives 4px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 获取View的宽度
     */
    private int getRealWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            // Only AT_MOST shrinks to the icon size plus horizontal padding, capped by the parent
            // limit; EXACTLY and UNSPECIFIED return the spec size unchanged. At density 2 with 4px
            // padding per side and a 200px limit: min(52 + 8, 200) = 60.
            size = Math.min((int) (mViewSize + getPaddingLeft() + getPaddingRight()), size);
        }
        return size;
    }

    /**
     * 获取View的高度
     */
    private int getRealHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            // onSizeChanged later overwrites this with the actual height.
            mViewHeight = mViewSize + getPaddingBottom() + getPaddingTop();
            size = Math.min((int) mViewHeight, size);
        }
        return size;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        mPaint.setColor(Color.parseColor("#cccccc"));
        // Stroke style is reset on every draw because the paused branch switches the shared paint
        // to FILL.
        mPaint.setStrokeWidth(dp2px(2f));
        mPaint.setStyle(Paint.Style.STROKE);

        // 大圆的背景
        canvas.drawCircle(0, 0, mRadius, mPaint);

        // 大圆的圆弧
        mPaint.setColor(Color.parseColor("#2f98e9"));
        // The sweep starts at -90 degrees (the top): progress 25 gives 90 degrees, 100 a full
        // circle.
        canvas.drawArc(mRectF, -90, (float) (mProgress * 3.6), false, mPaint);

        mPaint.setColor(Color.parseColor("#999999"));
        if (status == STATUS_ING) {
            // Integer division: at density 2, padding 10px and height 20px put the bars at x = -5
            // and 5, spanning y = -10 to 10.
            canvas.drawLine(-mIconPadding / 2, -mIconHeight / 2, -mIconPadding / 2, mIconHeight / 2, mPaint);
            canvas.drawLine(mIconPadding / 2, -mIconHeight / 2, mIconPadding / 2, mIconHeight / 2, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPath.reset();
            // The triangle points right: at density 2 its left edge is at x = -5 - 2 = -7 from y =
            // -10 to 10, and its tip at x = 5 + 4 = 9, y = 0.
            mPath.moveTo(-mIconPadding / 2 - dp2px(1f), -mIconHeight / 2);
            mPath.lineTo(mIconPadding / 2 + dp2px(2f), 0);
            mPath.lineTo(-mIconPadding / 2 - dp2px(1f), mIconHeight / 2);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
