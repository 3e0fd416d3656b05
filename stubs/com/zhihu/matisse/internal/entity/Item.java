// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: one file of the media store.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri uri;
    public final String path;
    public final String mimeType;
    public final long size;

    public Item(Uri uri, String path, String mimeType, long size) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
    }
}
