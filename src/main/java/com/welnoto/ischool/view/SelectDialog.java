/*
 * Builds a full-width list dialog pinned to the bottom of the screen, with one row per string and
 * a cancel button beneath. The public constructors all pass through the private one, which only
 * stores the arguments. onCreate, which Dialog runs the first time the dialog is shown or created,
 * inflates the layout and wires the listeners, so the stored values are read only then. A row pick
 * goes through dismiss, which does not fire the cancel listener, while the cancel button, Back and
 * an outside tap all go through cancel, which does.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * Bottom sheet with a list of choices and a cancel button. Choosing a row closes the sheet and
 * calls the item listener; the cancel button, Back or a tap outside cancel it, which calls the
 * cancel listener if one was given.
 */
public class SelectDialog extends Dialog {

    /**
     * Receives the list's own click arguments unchanged, so position indexes the names list given
     * to the constructor.
     */
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Gets the cancel button as v for every cancel route, Back and an outside tap included, not
     * the view actually touched.
     */
    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }

    private final Activity mActivity;
    private final SelectDialogListener mListener;
    private final SelectDialogCancelListener mCancelListener;
    private final List<String> mNames;
    private final String mCancelTitle;
    private TextView mCancel;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        this(activity, theme, listener, null, names, null);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                        SelectDialogCancelListener cancelListener, List<String> names) {
        this(activity, theme, listener, cancelListener, names, null);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names, String cancelTitle) {
        this(activity, theme, listener, null, names, cancelTitle);
    }

    /**
     * A null or empty cancelTitle keeps the cancel text the layout gives; a null listener or
     * cancel listener is skipped when its event fires.
     */
    private SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                         SelectDialogCancelListener cancelListener, List<String> names, String cancelTitle) {
        super(activity, theme);
        mActivity = activity;
        mListener = listener;
        mCancelListener = cancelListener;
        mNames = names;
        mCancelTitle = cancelTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);

        ListView list = findViewById(R.id.select_dialog_list);
        list.setAdapter(new ArrayAdapter<>(mActivity, R.layout.select_dialog_item, mNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs before the callback, so a listener that opens another dialog does
                // so with this one already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(parent, view, position, id);
                }
            }
        });

        mCancel = findViewById(R.id.select_dialog_cancel);
        if (mCancelTitle != null && !mCancelTitle.isEmpty()) {
            mCancel.setText(mCancelTitle);
        }
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling cancel() rather than dismiss() is what routes this button through the
                // OnCancelListener below, the same path Back takes.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCancelListener != null) {
                    mCancelListener.onCancelClick(mCancel);
                }
            }
        });
    }
}
