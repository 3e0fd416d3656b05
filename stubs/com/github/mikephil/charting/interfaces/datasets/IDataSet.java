// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A chart's set of entries of type T. */
public interface IDataSet<T> {
    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
