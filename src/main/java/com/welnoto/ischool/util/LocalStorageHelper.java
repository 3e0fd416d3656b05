/*
 * Creates files under per-purpose subdirectories of the app's storage root. Temp and chat files go
 * through createUniqueFile, which creates a fresh empty file each time. The discuss-group icon
 * gets a fixed name from the MD5 of its jid and is not created here. All of them resolve their
 * directory through getDir, which makes missing directories, and they return null when that or the
 * file creation fails.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.welnoto.ischool.App;

import java.io.File;
import java.io.IOException;

/**
 * 本地存储文件：临时文件、聊天语音/图片文件、讨论组头像文件。
 * 根目录为应用的外部文件目录（不可用时用内部文件目录）；目录无法创建时返回 null。
 */
public class LocalStorageHelper {

    /**
     * 新建一个唯一的临时文件，ext 为扩展名（含点，如 ".jpg"）。
     */
    public static File createTempFile(String ext) {
        return createUniqueFile("temp", "tmp", ext);
    }

    public static File createChatAudioFile(String uid) {
        // The uid becomes a path segment, so each user's chat media stay apart, e.g. uid 42 gives
        // chat/42/audio/audio_<millis>_<random>.amr.
        return createUniqueFile("chat/" + uid + "/audio", "audio", ".amr");
    }

    public static File createChatAudioFile(long uid) {
        return createChatAudioFile(String.valueOf(uid));
    }

    public static File createChatImageFile(String uid) {
        return createUniqueFile("chat/" + uid + "/image", "image", ".jpg");
    }

    public static File createChatImageFile(long uid) {
        return createChatImageFile(String.valueOf(uid));
    }

    /**
     * 讨论组头像文件，文件名由 jid 得出，同一讨论组总是同一个文件。
     */
    public static File createDiscussGroupIconFile(String jid) {
        File dir = getDir("discuss_group");
        if (dir == null) {
            return null;
        }
        // Only the path is built; the same jid always maps to this one name, so a later save
        // overwrites the earlier icon.
        return new File(dir, StringHelper.getMD5String(jid) + ".png");
    }

    private static File createUniqueFile(String subDir, String prefix, String ext) {
        File dir = getDir(subDir);
        if (dir == null) {
            return null;
        }
        try {
            // File.createTempFile inserts a random number before ext and creates the file
            // atomically, so two calls in the same millisecond still get different files.
            return File.createTempFile(prefix + "_" + System.currentTimeMillis() + "_", ext, dir);
        } catch (IOException e) {
            return null;
        }
    }

    private static File getDir(String subDir) {
        Context context = App.getAppContext();
        // getExternalFilesDir gives null when external storage isn't available; the internal files
        // directory is then used.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, subDir);
        // An existing directory is reused; null is returned only when it is missing and mkdirs
        // fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
