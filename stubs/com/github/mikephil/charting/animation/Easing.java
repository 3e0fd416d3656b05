// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

/** Easing curves of the chart animations. */
public class Easing {

    public enum EasingOption {
        /**
         * This uses a cosine curve, not the library's quadratic one.
         */
        EaseInOutQuad(new AccelerateDecelerateInterpolator());

        final TimeInterpolator interpolator;

        EasingOption(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }
    }

    /** The interpolator an animation of this option runs with. */
    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        return option.interpolator;
    }
}
