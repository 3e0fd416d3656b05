package com.welnoto.ischool.util.richtext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for rich text (links, @names): a tap on a ClickableSpan runs it; a touch
 * anywhere else is left to the text view itself, so its click and long-click listeners still fire
 * and no text stays selected.
 */
public class RichTextMovementMethod extends LinkMovementMethod {
    private static RichTextMovementMethod sInstance;

    /**
     * Shared instance, created on the first call; it keeps no per-view state, so one serves every
     * text view.
     */
    public static RichTextMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels return false, so the view handles them itself; only down and up are
        // matched against a span.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Touch point in layout coordinates: the padding is removed and the view's scroll is
        // added.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // A touch beyond the line's end is not on the last span.
        if (links.length == 0 || x > layout.getLineRight(line)) {
            Selection.removeSelection(buffer);
            return false;
        }
        // Down only selects the span's text as press feedback; the click runs on up, and the
        // selection is then cleared.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
            Selection.removeSelection(buffer);
        } else {
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
        }
        return true;
    }
}
