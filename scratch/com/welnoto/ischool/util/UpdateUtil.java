package com.welnoto.ischool.util;
public class UpdateUtil {
    public static void showUpDateDialog(com.welnoto.ischool.model.UpgradeInfo u, android.app.Activity a, boolean c, DownloadFile.CancelListenter l) { if (l != null) l.cancel(); }
}
