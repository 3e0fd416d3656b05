package com.heytap.msp.push;

import android.os.Build;

/**
 * Stand-in for the Heytap (Oppo) push SDK, which no registry serves: only what the app calls. The
 * push service ships on the OPPO family's devices (brands OPPO, realme, OnePlus); the register id
 * is the one that service last handed the app (see DataMessageCallbackService), null before.
 */
public class HeytapPushManager {
    private static volatile String sRegisterId;

    public static boolean isSupportPush() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    public static String getRegisterID() {
        return sRegisterId;
    }

    /** The stand-in's own: the device's push service (DataMessageCallbackService) hands the id over. */
    public static void setRegisterID(String registerId) {
        sRegisterId = registerId;
    }
}
