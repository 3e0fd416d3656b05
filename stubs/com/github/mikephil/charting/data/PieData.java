// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.Collections;
import java.util.List;

/** A pie's one data set and how its values are written. */
public class PieData {
    private final PieDataSet mDataSet;
    private PercentFormatter mFormatter;
    private float mValueTextSize = 13f;
    private int mValueTextColor = 0xFF000000;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public List<PieDataSet> getDataSets() {
        return Collections.singletonList(mDataSet);
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mFormatter = formatter;
    }

    /** The value as written on its slice: through the formatter, else as a plain number. */
    public String formatValue(float value) {
        return mFormatter != null ? mFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    /** In sp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
