package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnoto.ischool.R;

/**
 * Drop-down list under a filter bar: a full-width popup with an optional title over a list. A tap
 * outside closes it; the caller's row listener dismisses it after a choice.
 */
public class ListPopWindow extends PopupWindow {
    private final View mTitle;
    private final ListView mList;

    public ListPopWindow(Context context) {
        // The popup is full width and as tall as its content. Because it is focusable it receives
        // key events, so Back closes it.
        super(LayoutInflater.from(context).inflate(R.layout.list_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mTitle = getContentView().findViewById(R.id.list_pop_window_title);
        mList = getContentView().findViewById(R.id.list_pop_window_list);
        // A background is needed for outside taps and Back to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.list_pop_window_background)));
        // Together with the background, this makes a tap outside the popup dismiss it.
        setOutsideTouchable(true);
    }

    public void titleVisible(boolean visible) {
        // GONE, not INVISIBLE, so the list moves up into the title's space.
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }
}
