package com.welnoto.ischool.activity;

import android.content.pm.ActivityInfo;

/**
 * The interactive class on a television: the same page and modules, always in landscape (the
 * slides fill the screen, the chat and title bar are hidden).
 */
public class InteractiveClassActivityForTV extends InteractiveClassActivity {
    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Sensor landscape lets the screen turn between the two landscape sides, but never into
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
