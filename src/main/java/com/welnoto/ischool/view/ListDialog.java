package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Centred dialog with a title over a list (e.g. "switch class"). The caller sizes its window,
 * gives the list adapter and the row listener, and dismisses it from that listener.
 */
public class ListDialog extends Dialog {
    private final TextView mTitle;
    private final ListView mList;

    public ListDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        // Content is set here, not in onCreate, so the window the caller sizes before show() keeps
        // that size.
        setContentView(R.layout.list_dialog);
        mTitle = findViewById(R.id.list_dialog_title);
        mList = findViewById(R.id.list_dialog_list);
        // A tap outside closes the dialog, and so does Back, which a Dialog allows unless it is
        // made uncancelable.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The title goes into the layout's own text view, not the window title, because the frame
     * style draws no window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContentListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }
}
