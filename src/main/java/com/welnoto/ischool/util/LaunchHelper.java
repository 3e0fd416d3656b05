/*
 * Starts another app's launcher activity, or downloads its APK and opens the installer when that
 * package is not installed. LaunchApp finds the launcher activity through PackageManager. If the
 * package is missing, downloadFile registers a completion receiver through BroadcastUtil, queues
 * the download and saves its id in shared preferences. The receiver compares each completion
 * broadcast's id with the saved id, so only the most recently queued download triggers an install.
 */
package com.welnoto.ischool.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.util.List;

public class LaunchHelper {

    private static final String DOWNLOAD_PREFERENCE = "download_sf";
    private static final String DOWNLOAD_ID = "download_id";
    /**
     * Holds the receiver registered by the latest downloadFile call, so the receiver can
     * unregister itself once its download matches.
     */
    private static DownloadCompleteReceiver receiver;

    public static void LaunchApp(Context ctx, String pkgName, String AppUrl, Bundle param) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException means the package is not installed, so the APK at AppUrl is
            // downloaded instead and nothing is launched.
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            //下载文件
            downloadFile(ctx, AppUrl);
            return;
        }


        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveinfoList = packageManager
                .queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity found is used. If the package has none, the method
        // returns without starting anything.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (param != null) {
                // The bundle is stored as an extra keyed by the package name, so the launched app
                // must read it under that key.
                intent.putExtra(pkgName, param);
            }
            ComponentName cn = new ComponentName(pkgName, className);
            intent.setComponent(cn);
            ctx.startActivity(intent);
        }
    }

    private static void downloadFile(Context ctx, String downloadUrl) {
        //注册下载完成事件
        receiver = new DownloadCompleteReceiver();
        BroadcastUtil.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file is saved in this app's external downloads directory under the URL's last path
        // segment, for example "app.apk" from "files/v2/app.apk".
        request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, getAPKName(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = dm.enqueue(request);

        SharedPreferences pref = ctx.getSharedPreferences(DOWNLOAD_PREFERENCE, 0);
        // The id is saved so the receiver can tell this download's completion broadcast apart from
        // other downloads; a later call overwrites it.
        pref.edit().putLong(DOWNLOAD_ID, downloadId).commit();
    }

    private static String getAPKName(String downloadUrl) {
        String[] mpArray = downloadUrl.split("/");
        return mpArray[mpArray.length - 1];
    }

    static class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SharedPreferences pref = context.getSharedPreferences(DOWNLOAD_PREFERENCE, 0);
                // A missing stored id reads as 0 and a missing broadcast extra as -1, so a
                // broadcast without an id never matches.
                long marchDownloadId = pref.getLong(DOWNLOAD_ID, 0);
                if (completeDownloadId == marchDownloadId) {
                    // 下载完成
                    BroadcastUtil.unregisterReceiver(receiver);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                    // The receiver is already unregistered here, so when the file's URI cannot be
                    // found the install is simply dropped.
                    if (uri == null) {
                        return;
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start from a context that is not an activity,
                    // and the read grant lets it open the downloaded file's URI.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                }
            }
        }
    }

}
