/*
 * Long-click listener that stores an activity, a text view and a content string; its handler
 * returns false, so the long click stays unconsumed for the view's other handling.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class TopicCopyListenter implements View.OnLongClickListener {

    private Activity mActivity;
    private TextView mTextView;
    private String content;

    public TopicCopyListenter(Activity activity, TextView textView,
                              String content) {
        this.mActivity = activity;
        this.mTextView = textView;
        this.content = content;

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

}
