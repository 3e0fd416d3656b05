/*
 * Answers questions about the running device and process: which app process the code runs in, a
 * lasting device id, the name of the top activity, the epoch time in seconds, and which
 * manufacturer skin the phone runs. The process checks compare exact names from ActivityManager's
 * list of running processes. The skin checks combine a getprop shell lookup with a lowercase
 * comparison of Build.BRAND. getDeviceId keeps its result in AppConfig, so the hashed id is worked
 * out once and reused on later launches.
 */
package com.welnoto.ischool.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welnoto.ischool.App;
import com.welnoto.ischool.config.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 操作系统工具类
 *
 */
public class OSUtil {

    /**
     * Implemented in native code, with no Java body.
     */
    @SuppressWarnings("all")
    public native static String getSignNativeForWeiXin(String noncestr, String jsapi_ticket, String timestamp);

    @SuppressWarnings("all")
    public native static String getSignNativeForMobile(String noncestr, String jsapi_ticket, String timestamp);

    /**
     * Scans the running processes for one with this pid and returns null when none matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Exact match on the main process name. The push and location service processes use the same
     * name plus a ":" suffix, so they are not matched here.
     */
    public static boolean isDefaultProcess(String name) {
        if (name.equals("com.andedu.teacher")) {
            return true;
        }
        return false;
    }

    public static boolean isPushServiceProcess(String name) {
        if (name.equals("com.andedu.teacher:pushservice")) {
            return true;
        }
        return false;
    }

    public static boolean isLocationServiceProcess(String name) {
        if (name.equals("com.andedu.teacher:remote")) {
            return true;
        }
        return false;
    }

    /**
     * True if any running process has exactly the main process name, whichever process calls this.
     */
    public static boolean hasDefaultProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.processName.equals("com.andedu.teacher")) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceId() {
        // A saved id is returned first, so the value stays the same after the first call.
        String deviceId = AppConfig.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            // On the first run, ANDROID_ID is uppercased and then hashed with MD5 through
            // StringHelper. If hashing returns null, the uppercase id itself is stored.
            deviceId = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            String md5DeviceId = StringHelper.getMD5String(deviceId);
            if (md5DeviceId != null) {
                deviceId = md5DeviceId;
            }
            AppConfig.getInstance().setDeviceId(deviceId);
            // save persists the id so later launches reuse it.
            AppConfig.getInstance().save();
        }
        return deviceId;
    }

    /**
     * 获取当前的Activity或Fragment名称
     *
     * @return
     */
    public static String getRunningActivityName() {
        String contextString = "";
        if (App.getInstance() != null) {
            ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the class name of the top activity in the most recent task and cuts it after
            // the last dot, so a.b.MainActivity gives MainActivity. A name with no dot stays whole
            // because lastIndexOf returns -1. The method returns an empty string when App has no
            // instance.
            String activityName = am.getRunningTasks(1).get(0).topActivity.getClassName();
            contextString = activityName.substring(activityName.lastIndexOf(".") + 1);
        }
        return contextString;
    }

    /**
     * 获取当前时间(１０位的时间戳)
     *
     * @return
     */
    public static Long getCurrentTime() {
        // Integer division drops the milliseconds: 1700000000123 ms becomes 1700000000, which has
        // ten digits.
        Long time = System.currentTimeMillis() / 1000;
        return time;
    }

    /**
     * @return true if MIUI  小米UI
     */
    public static boolean isMiUi() {
        // True when the skin's version property is set or the brand equals the expected lowercase
        // string; either check alone is enough.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")) || (Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi"));
    }

    /**
     * @return true if EMUI 华为UI
     */
    public static boolean isEmUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui")) || (Build.BRAND != null && (Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor")));
    }

    /**
     * @return true if ViVo UI vivo
     */
    public static boolean isVivo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version")) || (Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo"));
    }


    /**
     * @return true if OPPO OPPO
     */
    public static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom")) || (Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo"));
    }

    /**
     * @return true if MeiZu 魅族
     */
    public static boolean isMeizu() {
        // This brand and the ones below have no property check; only Build.BRAND is compared.
        return (Build.BRAND != null && Build.BRAND.toLowerCase().equals("meizu"));
    }

    /**
     * @return true if Samsung 三星
     */
    public static boolean isSamsung() {
        return (Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung"));
    }


    /**
     * @return true if LeTv  乐视
     */
    public static boolean isLeTV() {
        return (Build.BRAND != null && Build.BRAND.toLowerCase().equals("letv"));
    }

    /**
     * @return true if Smartisan  锤子
     */
    public static boolean isSmartisan() {
        return (Build.BRAND != null && Build.BRAND.toLowerCase().equals("smartisan"));
    }

    /**
     * get system property by shell
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only the first line of output. An unset
            // property gives an empty line and the end of output gives null, and TextUtils.isEmpty
            // treats both as empty. When the command cannot be run, the method returns "".
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return line;
    }

}
