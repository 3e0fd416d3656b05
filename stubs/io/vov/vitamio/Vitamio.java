// Stand-in for Vitamio (io.vov.vitamio), which no registry serves: its player is Android's own
// media player here, which needs no native libraries unpacked, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
