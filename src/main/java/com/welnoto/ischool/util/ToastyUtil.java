/*
 * Posts a styled toast (error, info, success or warning) or a plain long toast to the main thread
 * through App.runOnMainThread, so any thread can call these. Each toast uses the application
 * context, so no Activity is held.
 */
package com.welnoto.ischool.util;

import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.common.Toasty;

/**
 * Shows a Toasty from anywhere, on the main thread, in the application's context.
 */
public class ToastyUtil {

    public static void showError(final String message) {
        // A Toast has to be created and shown on a thread with a Looper, so posting to the main
        // thread lets code on a background thread call these methods.
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The message is captured as final so the posted Runnable can read it when it runs
                // later.
                Toasty.error(App.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    public static void showInfo(final String message) {
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toasty.info(App.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    public static void showSuccess(final String message) {
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toasty.success(App.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    public static void showWarning(final String message) {
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toasty.warning(App.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /** A plain toast, shown long. */
    public static void showNormalLong(final String message) {
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the four styled methods, this uses the platform Toast with LENGTH_LONG.
                Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
