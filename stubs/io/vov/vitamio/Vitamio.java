package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's entry point (the library is not served). Its player hands on to Android's
 * own MediaPlayer, so there are no native libraries to unpack: it is always initialised.
 */
public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
