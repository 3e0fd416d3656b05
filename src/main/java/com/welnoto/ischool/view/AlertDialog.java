/*
 * builder() inflates the alert_dialog layout and creates the Dialog. The chained setters then fill
 * views and raise show-flags, and show() turns those flags into visibility just before displaying.
 * builder() must run first, since every setter uses the views or the Dialog it creates, and
 * calling one earlier throws NullPointerException. The flags persist, so a second show() keeps
 * what was set before.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Centred confirm/notice dialog: optional title, message and one or two buttons, used as
 * {@code new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()}.
 * A button press runs its listener and closes the dialog; an empty button text gets the default
 * "确定"/"取消", and with no button set a single "确定" that only closes is shown.
 */
public class AlertDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private TextView mNegative;
    private TextView mPositive;
    private View mButtonLine;
    /**
     * Show-flags are set only by the setters and read by show(), so a part that is never set stays
     * GONE.
     */
    private boolean mShowTitle;
    private boolean mShowMsg;
    private boolean mShowPositive;
    private boolean mShowNegative;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        mTitle = view.findViewById(R.id.alert_dialog_title);
        mMsg = view.findViewById(R.id.alert_dialog_msg);
        mNegative = view.findViewById(R.id.alert_dialog_negative);
        mPositive = view.findViewById(R.id.alert_dialog_positive);
        mButtonLine = view.findViewById(R.id.alert_dialog_button_line);

        mDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(view);
        // Outside touches don't close it by default, and setCanceledOnTouchOutside can change that
        // after builder().
        mDialog.setCanceledOnTouchOutside(false);
        // 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        // Fixes the width at the computed 80% and lets the height follow the content.
        mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mShowTitle = true;
        mTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mShowMsg = true;
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mShowPositive = true;
        mPositive.setText(TextUtils.isEmpty(text) ? mContext.getString(R.string.alert_dialog_positive) : text);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss comes after the listener, so the listener runs while the dialog is still
                // showing, and a null listener just closes it.
                mDialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mShowNegative = true;
        mNegative.setText(TextUtils.isEmpty(text) ? mContext.getString(R.string.alert_dialog_negative) : text);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Same order as the positive button: the listener runs first, then dismiss.
                mDialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        mTitle.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        mMsg.setVisibility(mShowMsg ? View.VISIBLE : View.GONE);
        // With neither button set, this adds the default positive button, which sets mShowPositive
        // before the visibility lines below read it.
        if (!mShowPositive && !mShowNegative) {
            setPositiveButton(null, null);
        }
        mPositive.setVisibility(mShowPositive ? View.VISIBLE : View.GONE);
        mNegative.setVisibility(mShowNegative ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when both show, so a positive button alone
        // hides it.
        mButtonLine.setVisibility(mShowPositive && mShowNegative ? View.VISIBLE : View.GONE);
        mDialog.show();
    }

    public boolean isShowing() {
        // Returns false before builder(), when no Dialog exists yet.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before builder() has created the Dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
