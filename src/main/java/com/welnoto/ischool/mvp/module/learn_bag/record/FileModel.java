/*
 * Serializable record of one downloaded file: its name, size in bytes, last-modified time in
 * milliseconds and absolute path, filled from a File listing.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import java.io.Serializable;

public class FileModel implements Serializable{
    public String fileName;
    public long size;
    public long time;
    public String filePath;

    public FileModel(String fileName, long size, long time, String filePath) {
        this.fileName = fileName;
        this.size = size;
        this.time = time;
        this.filePath = filePath;
    }
}
