// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; it does
// only what this app calls.
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description {

    /** This stand-in draws no description, so there is nothing to turn on or off. */
    public void setEnabled(boolean enabled) {
    }
}
