/*
 * Launches the installed app with the given package name, shows a long toast and reports whether
 * the hand-over happened.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class IschoolVerCompatibleUtil {

    public static boolean checkAndStartNewVersion(String packName, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Intent newVerIntent = pm.getLaunchIntentForPackage(packName);
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity.
        if (newVerIntent == null) {
            // 没有安装新版本的应用
            return false;
        }
        try {
            ctx.startActivity(newVerIntent);
            Toast toast = Toast.makeText(ctx,
                    "\u5f53\u524d\u7248\u672c\u5e94\u7528\u5df2\u5e9f\u5f03\u8bf7\u5378\u8f7d\uff0c\u5df2\u81ea\u52a8\u5e2e\u60a8\u542f\u52a8\u4e86\u65b0\u7248\u5e94\u7528\u3002",
                    Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure reports false, so the caller carries on as if the other app were
            // absent.
            return false;
        }
        return true;
    }
}
