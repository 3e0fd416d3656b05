package com.welnoto.ischool.mvp.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the logout broadcast (HomeActivity.LOGOUT_ACTION, sent when the user signs out) and
 * tells the home screen that registered it, which then closes.
 */
public class LogoutReceiver extends BroadcastReceiver {

    /**
     * Null until setLogoutListener is called; a broadcast that arrives before then, or after null
     * is set, does nothing.
     */
    private LogoutListener mLogoutListener;

    /**
     * Replaces any earlier listener, since only one screen is told.
     */
    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mLogoutListener != null) {
            mLogoutListener.logout();
        }
    }

    public interface LogoutListener {
        void logout();
    }
}
