// Stand-in for TSnackbar (com.androidadvance:topsnackbar), which no registry serves; it does only
// what this app calls.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A snackbar that fades in at the top of the screen: a horizontal bar (getView(), a
 * LinearLayout) holding the message in the TextView R.id.snackbar_text. show() adds it over the
 * screen's content and takes it away after its duration.
 */
public class TSnackbar {
    public static final int LENGTH_SHORT = -1;

    /**
     * Every bar stays this long whatever duration make() was given, unlike the library's
     * TSnackbar, which honours LENGTH_LONG, LENGTH_INDEFINITE and custom durations.
     */
    private static final long SHORT_DURATION_MS = 1500;

    private final ViewGroup mParent;
    private final LinearLayout mView;

    private TSnackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        Context context = parent.getContext();
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(0xFF323232);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(0, padding, 0, padding);
        TextView textView = new TextView(context);
        textView.setId(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        mView.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * @param view     any view of the screen; the bar goes into the nearest CoordinatorLayout above it,
     *                 else into the screen's content frame
     * @param duration LENGTH_SHORT, the only length there is
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return new TSnackbar((ViewGroup) current, text);
            }
            if (current instanceof FrameLayout) {
                fallback = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(fallback, text);
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mParent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            mParent.addView(mView, params);
        } else {
            mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(250).start();
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mView.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mParent.removeView(mView);
                    }
                }).start();
            }
        }, SHORT_DURATION_MS);
    }
}
