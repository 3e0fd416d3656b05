package com.welnoto.ischool.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态。
 */
public class AppRunState {

    /**
     * 应用进程不在前台（没有可见的界面）时返回 true。
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without process information the app counts as in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is matched; other processes of the app are
            // not looked at.
            if (packageName.equals(process.processName)) {
                // Any importance other than foreground, visible included, counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
