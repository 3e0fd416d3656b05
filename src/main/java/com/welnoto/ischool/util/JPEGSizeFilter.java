/*
 * A Matisse picker filter that makes a JPEG item unselectable when its size is over a byte limit,
 * with a hint naming the limit in MB.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.Set;

/**
 * Matisse 选图过滤：JPEG 图片超过给定字节数时不可选，并提示大小上限。
 */
public class JPEGSizeFilter extends Filter {
    private final int mMaxSize;

    /**
     * @param maxSizeInBytes 允许的最大字节数
     */
    public JPEGSizeFilter(int maxSizeInBytes) {
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        // The Matisse base class's needFiltering compares the item's type with this set, so only
        // JPEGs are checked.
        return EnumSet.of(MimeType.JPEG);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }
        // The limit is inclusive: a file of exactly mMaxSize bytes passes.
        if (item.size > mMaxSize) {
            // The MB figure uses 1024*1024 and the pattern 0.# drops a zero fraction, e.g. 2097152
            // gives "2" and 1572864 gives "1.5".
            String mb = new DecimalFormat("0.#").format(mMaxSize / (1024.0 * 1024.0));
            return new IncapableCause("图片大小不能超过" + mb + "M");
        }
        return null;
    }
}
