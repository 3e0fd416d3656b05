// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend {

    /** This stand-in draws no legend, so there is nothing to turn on or off. */
    public void setEnabled(boolean enabled) {
    }
}
