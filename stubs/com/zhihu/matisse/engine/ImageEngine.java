// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: how the picker draws a
// thumbnail.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /**
     * This takes no placeholder drawable, unlike Matisse's loadThumbnail.
     */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
