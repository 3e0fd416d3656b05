package com.welnoto.ischool.view;

import android.content.Context;

/**
 * The list popup of ListPopWindow with a given width, for popups placed by showAtLocation (e.g.
 * centred under a selector).
 */
public class ListPopupWindow extends ListPopWindow {

    public ListPopupWindow(Context context, int width) {
        super(context);
        // The width is in pixels and replaces the MATCH_PARENT width set by ListPopWindow.
        setWidth(width);
    }
}
