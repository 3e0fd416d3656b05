// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the options of the pick in
// progress (filters and engine are objects, so they pass through here, not through the intent).
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec sInstance = new SelectionSpec();

    public Set<MimeType> mimeTypes;
    public boolean countable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public final List<Filter> filters = new ArrayList<>();
    public int maxSelectable = 1;
    public ImageEngine imageEngine;

    public static SelectionSpec getInstance() {
        return sInstance;
    }

    public static SelectionSpec getCleanInstance() {
        sInstance = new SelectionSpec();
        return sInstance;
    }
}
