package com.welnoto.ischool.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 水波纹转场: a circle of a colour (or picture) grows from the middle of the tapped view until it
 * fills the screen, then the next screen fades in and the circle is taken away.
 */
public class CircularAnimUtil {
    private static final long DURATION = 618;

    /** colorOrImageRes: a colour or drawable resource that fills the circle. */
    public static void startActivity(final Activity thisActivity, final Intent intent, View triggerView, int colorOrImageRes) {
        int[] location = new int[2];
        triggerView.getLocationInWindow(location);
        // Centre of the tapped view in window coordinates. The circle fills the decor view, which
        // spans the window, so the same point is the reveal centre inside the circle.
        int cx = location[0] + triggerView.getWidth() / 2;
        int cy = location[1] + triggerView.getHeight() / 2;

        final ViewGroup decorView = (ViewGroup) thisActivity.getWindow().getDecorView();
        int w = decorView.getWidth();
        int h = decorView.getHeight();
        final ImageView circle = new ImageView(thisActivity);
        circle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circle.setImageResource(colorOrImageRes);
        decorView.addView(circle, w, h);

        // Distance from the centre to the farthest corner, so the circle ends up covering the
        // whole screen. For example, with w=1080, h=1920, cx=200 and cy=300, this is hypot(880,
        // 1620) ≈ 1843.6.
        float finalRadius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));
        // The circle starts at the size of the tapped view, so it seems to grow out of it.
        float startRadius = Math.min(triggerView.getWidth(), triggerView.getHeight()) / 2f;
        Animator anim = ViewAnimationUtils.createCircularReveal(circle, cx, cy, startRadius, finalRadius);
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next screen is started only once the circle covers everything.
                thisActivity.startActivity(intent);
                thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Left a moment, so the circle still covers the screen while the next one opens.
                circle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(circle);
                    }
                }, DURATION);
            }
        });
        anim.start();
    }
}
