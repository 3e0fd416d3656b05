package com.welnoto.ischool.util;

import android.os.Environment;

import com.welnoto.ischool.App;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具：缓存目录中的临时文件、外部存储剩余空间。
 */
public class FileHelper {

    /**
     * 在应用缓存目录新建一个以 prefix 开头的临时文件，失败返回 null。
     */
    public static File createTempFile(String prefix) {
        try {
            // A null suffix gives ".tmp". The prefix must be at least three characters, or
            // createTempFile throws IllegalArgumentException, which is not caught here.
            return File.createTempFile(prefix, null, App.getAppContext().getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 外部存储可用字节数，未挂载时为 0。
     */
    public static long getAvailableExternalStorageSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        // This counts only the bytes this app may write.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
