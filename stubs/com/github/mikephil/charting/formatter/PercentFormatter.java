// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a slice's value (a percentage when the chart uses percent values) with a " %" sign. */
public class PercentFormatter {
    private final DecimalFormat mFormat;

    public PercentFormatter(DecimalFormat format) {
        mFormat = format;
    }

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
