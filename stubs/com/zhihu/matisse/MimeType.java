// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the media types a pick is
// limited to.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * This has fewer video types than Matisse's ofVideo.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    MP4("video/mp4"),
    THREEGPP("video/3gpp"),
    QUICKTIME("video/quicktime"),
    WEBM("video/webm");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    /** The media store's MIME_TYPE of this type. */
    public String getName() {
        return mMimeTypeName;
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MP4, THREEGPP, QUICKTIME, WEBM);
    }
}
