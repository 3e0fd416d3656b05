package com.welnoto.ischool.view.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * Items of a WheelView: the whole numbers from min to max, formatted (e.g. "%02d" gives "05"),
 * each followed by the label (e.g. " 月").
 */
public class NumericWheelAdapter {
    private final int mMin;
    private final int mMax;
    private final String mFormat;
    private String mLabel = "";

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, "%d");
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
    }

    int getItemsCount() {
        // Both ends count, e.g. 1 to 12 gives 12 items.
        return mMax - mMin + 1;
    }

    String getItemText(int index) {
        // The locale is fixed, so the digits do not follow the device's locale; index 0 is min.
        return String.format(Locale.CHINA, mFormat, mMin + index) + mLabel;
    }
}
