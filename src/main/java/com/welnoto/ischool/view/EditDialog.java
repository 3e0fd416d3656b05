/*
 * Dialog for entering or editing a score. It inflates its own layout, keeps references to the
 * title, the optional name row, the edit field and two buttons, and exposes setters for text,
 * listeners and input type. The name row starts hidden and only appears through setContent.
 * getText reads whatever the field holds at the moment it is called.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

public class EditDialog extends Dialog {
    private TextView titleTv, contentTv;

    private Button positiveButton, negativeButton;

    private EditText scoreEt;

    private LinearLayout layoutDialogName;

    public EditDialog(final Context context) {
        super(context, R.style.ScoreDialogStyle);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_score_modify, null);
        titleTv = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        contentTv = (TextView) dialogView.findViewById(R.id.tv_dialog_name);
        positiveButton = (Button) dialogView.findViewById(R.id.btn_dialog_submit);
        negativeButton = (Button) dialogView.findViewById(R.id.btn_dialog_cancel);
        scoreEt = (EditText) dialogView.findViewById(R.id.et_dialog_score);
        layoutDialogName = (LinearLayout) dialogView.findViewById(R.id.layout_dialog_name);
        // Hidden by default, so the row shows only when a name is supplied.
        layoutDialogName.setVisibility(View.GONE);
        setContentView(dialogView);
    }

    /**
     * 弹窗上边是否显示成绩的学生昵称
     */
    public void setContent(String content) {
        // Null or empty input leaves the row as it is; it does not hide a row shown by an earlier
        // call.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            layoutDialogName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overloads Dialog.setTitle with a String parameter; calls passing a CharSequence reach
     * Dialog's own method instead.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public String getText() {
        return scoreEt.getText().toString();
    }

    public void setEditText(String score) {
        scoreEt.setText(score);
        // Moves the cursor to the end of the inserted text.
        scoreEt.setSelection(scoreEt.getText().length());
    }

    public void setEditTextFocus(Activity activity) {
        scoreEt.requestFocus();
        scoreEt.setFocusable(true);
        scoreEt.setFocusableInTouchMode(true);
        scoreEt.requestFocus();
        // The soft input mode is set on the given activity's window, not on the dialog's window.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setInputType(int type) {
        scoreEt.setInputType(type);
    }
}
