package com.welnoto.ischool.util;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.welnoto.ischool.App;

import java.io.File;
import java.util.Locale;

/**
 * Opening a downloaded file with another app: the view intent for the file's type (by its
 * extension), through the app's FileProvider, and whether any installed app takes it.
 */
public class OpenFileUtil {

    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(PhotoUtil.getShareUri(App.getAppContext(), file), type == null ? "*/*" : type);
        return intent;
    }

    public static boolean hasAppOpen(Intent intent) {
        return !App.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
