package com.welnoto.ischool;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.util.ResourceHelper;

/**
 * The app's Application: the process-wide context and the main thread's handler.
 */
public class App extends Application {

    private static App mInstance;
    private static Handler mMainHandler;

    /**
     * Whether the start-up ad's H5 page is still to be shown; the web view turns it off.
     */
    private boolean mShowAdH5 = true;

    public static App getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    /**
     * Runs the action on the main thread: at once when called there, else posted to it.
     */
    public static void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        ResourceHelper.init(this);
    }

    public void setShowAdH5(boolean showAdH5) {
        mShowAdH5 = showAdH5;
    }

    public boolean isShowAdH5() {
        return mShowAdH5;
    }
}
