/*
 * An ImageView that can draw a handwriting bitmap, stretched to its full size, over the image it
 * shows. updateHandwriting turns base64 text into that bitmap by way of a temporary PNG file and
 * asks for a redraw. onDraw paints the bitmap after the normal image, and init creates the paint
 * the overlay uses.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;
import java.io.FileOutputStream;

public class SilentSlideView extends ImageView {
    private Bitmap mBitmap;
    private Paint mPaint;
    private boolean mIsWrittingImgShow;

    public SilentSlideView(Context context) {
        super(context);
    }

    public SilentSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化
     */
    public void init() {
        mPaint = new Paint();
    }

    /**
     * 更新手写
     */
    public void updateHandwriting(String str) {
        // Null, empty text or the text none clears the overlay.
        if (TextUtils.isEmpty(str) || str.equals("none")) {
            mBitmap = null;
            mIsWrittingImgShow = false;
        } else {
            mIsWrittingImgShow = true;

            // 处理base64才走debase64过程
            String[] b64s = str.split(",");
            // With a prefix such as data:image/png;base64, only the text after the first comma is
            // decoded, up to any later comma.
            if (b64s != null && b64s.length > 1) {
                str = b64s[1];
            }

            // 转换并显示
            byte[] cert = Base64.decode(str, Base64.DEFAULT);
            File tempFile = LocalStorageHelper.createTempFile(".png");
            FileOutputStream fos = null;
            // A write failure is swallowed. The bitmap then comes from whatever reached the file,
            // and decodeFile gives null if it cannot decode it.
            try {
                fos = new FileOutputStream(tempFile);
                fos.write(cert);
                fos.flush();
            } catch (Exception e) {
            } finally {
                CoderHelper.close(fos);
            }

            mBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            tempFile.delete();
        }

        invalidate();
    }

    /**
     * 重载绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制手写图
        if (mIsWrittingImgShow && mBitmap != null) {
            // The bitmap is scaled to the view's bounds without keeping its aspect ratio.
            RectF dest = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, null, dest, mPaint);
        }
    }
}
