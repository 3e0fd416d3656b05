// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the options of one pick,
// handed to the picker through SelectionSpec.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final SelectionSpec mSpec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mSpec = SelectionSpec.getCleanInstance();
        mSpec.mimeTypes = mimeTypes;
    }

    /** Numbers the picked items (true) or ticks them (false). */
    public SelectionCreator countable(boolean countable) {
        mSpec.countable = countable;
        return this;
    }

    /** Offers taking a photo; the stand-in's picker has no camera, so it only lists the store. */
    public SelectionCreator capture(boolean enable) {
        mSpec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        mSpec.captureStrategy = strategy;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        mSpec.filters.add(filter);
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        mSpec.imageEngine = engine;
        return this;
    }

    /** Opens the picker; its result comes to the activity's onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        mMatisse.mActivity.startActivityForResult(
                new Intent(mMatisse.mActivity, MatisseActivity.class), requestCode);
    }
}
