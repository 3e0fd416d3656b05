/*
 * A media file entry with a name, URL, size, length text and selection and video flags; each field
 * defaults to null, 0 or false.
 */
package com.welnoto.ischool.model;

public class MediaModel {
    public String  fileName = null;
    public String url = null;
    public long fileSize = 0;
    public String fileLength = null;
    public boolean isSelected = false;
    public boolean isVideo = false;

    public MediaModel() {
    }

    /**
     * Copies each argument into the field of the same name.
     */
    public MediaModel(String fileName, String url, long fileSize, String fileLength, boolean isSelected, boolean isVideo) {
        this.fileName = fileName;
        this.url = url;
        this.fileSize = fileSize;
        this.fileLength = fileLength;
        this.isSelected = isSelected;
        this.isVideo = isVideo;
    }
}
