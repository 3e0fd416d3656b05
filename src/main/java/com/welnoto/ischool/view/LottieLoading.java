package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.RawRes;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.welnoto.ischool.R;

import java.util.Locale;

/**
 * Modal progress dialog that plays a Lottie animation (a raw JSON resource) over a text with the
 * current percentage, e.g. while a video is compressed. showLoading builds it unshown.
 */
public class LottieLoading {
    private final int mTextRes;
    private Dialog mDialog;
    /**
     * Null until showLoading runs.
     */
    private TextView mText;

    public LottieLoading(@StringRes int textRes) {
        mTextRes = textRes;
    }

    public Dialog showLoading(Context context, @RawRes int animationRes) {
        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(R.layout.lottie_loading);
        // Neither Back nor a tap outside closes this dialog. Only dismiss() does.
        mDialog.setCancelable(false);
        LottieAnimationView animation = mDialog.findViewById(R.id.lottie_loading_animation);
        animation.setAnimation(animationRes);
        // The animation loops for as long as the dialog exists.
        animation.setRepeatCount(LottieDrawable.INFINITE);
        animation.playAnimation();
        mText = mDialog.findViewById(R.id.lottie_loading_text);
        mText.setText(mTextRes);
        return mDialog;
    }

    /**
     * @param percent progress from 0 to 100; shown after the text, e.g. "… 42%"
     */
    public void updateProgress(final float percent) {
        // Progress reported before showLoading has no text view to go to, so it is dropped.
        if (mText == null) {
            return;
        }
        // The text is set through the view's queue, on the UI thread, so progress can be reported
        // from a worker thread.
        mText.post(new Runnable() {
            @Override
            public void run() {
                // The percentage is truncated, not rounded: 42.9 shows as "42%". "%%" prints a
                // literal percent sign. Values outside 0–100 are shown as they are.
                mText.setText(String.format(Locale.CHINA, "%s %d%%",
                        mText.getContext().getString(mTextRes), (int) percent));
            }
        });
    }

    /**
     * Dismisses only the dialog built by the latest showLoading.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
