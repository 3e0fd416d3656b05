// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: a rule that can refuse an
// item of the picker.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** The types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why the item can't be picked, or null when it can. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item is of one of {@link #constraintTypes()}. */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.getName().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
