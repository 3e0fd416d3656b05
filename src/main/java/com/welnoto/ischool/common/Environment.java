package com.welnoto.ischool.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnoto.ischool.App;

/**
 * The app's running environment: its context and its installed version.
 */
public class Environment {

    public static Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * The versionName of the app's package, as the manifest gives it (null when it gives none).
     */
    public static String getPackageVersionName() {
        Context context = getAppContext();
        try {
            // Flags 0 fetch only the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
