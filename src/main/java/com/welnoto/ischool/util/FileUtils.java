package com.welnoto.ischool.util;

import com.welnoto.ischool.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具：应用在外部存储中的目录、文件复制。
 */
public class FileUtils {

    /**
     * 应用在外部存储根目录下的文件夹（相对路径，如 "/com.andedu.teacher"），调用方再接子目录。
     */
    public static String getFileBasePath() {
        // The result begins with "/" and holds only the package name, so the caller puts the
        // storage root in front.
        return "/" + App.getAppContext().getPackageName();
    }

    /**
     * 用 FileChannel 复制文件，成功返回 true。
     */
    public static boolean copyFileUsingFileChannels(File source, File dest) {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                // transferFrom may move fewer bytes than asked, so the loop goes on from position
                // done.
                long n = out.transferFrom(in, done, size - done);
                // A zero transfer stops the loop instead of spinning; the result is then false,
                // and dest may be partly written.
                if (n <= 0) {
                    break;
                }
                done += n;
            }
            return done == size;
        } catch (IOException e) {
            return false;
        }
    }
}
