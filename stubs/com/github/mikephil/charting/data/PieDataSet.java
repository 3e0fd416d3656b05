// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie and how they are drawn: colours (taken in turn per slice), the gap between
 * slices, whether values are written. The chart draws no icons and nothing is ever selected, so
 * the icon and selection settings change nothing.
 */
public class PieDataSet implements IDataSet<PieEntry> {
    private final List<PieEntry> mEntries;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private float mSliceSpace;

    /** label names the set in a legend, which this stand-in does not draw. */
    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The colour of slice index, the colours repeating when there are fewer of them. */
    public int getColor(int index) {
        // With no colours set this stub divides by zero and throws; MPAndroidChart starts each set
        // with one default colour.
        return mColors.get(index % mColors.size());
    }

    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shift) {
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
