/*
 * Saves a bitmap as a quality-100 JPEG into the app's pictures directory and returns its path. On
 * failure it deletes the half-written file and returns null.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存。
 */
public class PhotoBitmapUtils {

    /**
     * 把 bitmap 以 JPEG 存到应用的图片目录（外部不可用时用内部文件目录），返回文件路径；失败返回 null。
     */
    public static String savePhotoToSD(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // The external pictures directory is null when storage is unavailable; the fallback keeps
        // the same folder name under internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name comes only from the current millis, e.g. IMG_<millis>.jpg.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap can't be encoded; the empty file is removed
            // so no broken image is left.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the stream is closed.
            CoderHelper.close(out);
        }
    }
}
