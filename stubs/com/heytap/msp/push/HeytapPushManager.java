package com.heytap.msp.push;

/**
 * Stand-in for the Heytap (Oppo) push SDK, which no registry serves: only what the app calls.
 * This device has no Heytap push service, so push is not supported here.
 */
public class HeytapPushManager {

    public static boolean isSupportPush() {
        return false;
    }
}
