/*
 * Shows a single-choice question as a full-width dialog and sends the chosen option's id back
 * through AppService. The constructor stores the question, options, destination, id and style.
 * onCreate inflates the layout, binds the views and fills the option list. A click on the close or
 * commit button ends the dialog.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.InteractiveOptAdapter;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.MaxHeightListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private IconTextView mCloseBtn;
    private TextView mTitleTv;
    private MaxHeightListView mOptListView;
    private Button mCommitBtn;

    private InteractiveOptAdapter mAdapter;

    private String mTitle;
    private List<InteractiveOption> mOpts;
    private String mDst;
    private String mId;
    private int mStyle;

    public InteractiveDialog(Activity context, String title, List<InteractiveOption> opts, String dst, String id, int style) {
        super(context, R.style.transparentFrameWindowStyle);

        mActivity = context;
        mTitle = title;
        mOpts = opts;
        mDst = dst;
        mId = id;
        mStyle = style;

        // Back-key and outside-touch cancelling are both disabled, so only the close and commit
        // buttons end the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_interactive_dialog);

        bindViews();

        // Stretches the window to full width and pushes the changed attributes to it once the
        // content view exists.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(lp);
    }


    private void bindViews() {
        mCloseBtn = findViewById(R.id.close_btn);
        mTitleTv = findViewById(R.id.title);
        mOptListView = findViewById(R.id.opt_list_view);
        mCommitBtn = findViewById(R.id.commit_btn);

        mCloseBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        // STYLE_RADIO_ANSWER hides the commit button, which leaves close as the only way out. Any
        // style other than these two keeps the layout's default visibility.
        if (mStyle == InteractiveModule.STYLE_RADIO_ANSWER) {
            mCommitBtn.setVisibility(View.GONE);
        } else if (mStyle == InteractiveModule.STYLE_RADIO) {
            mCommitBtn.setVisibility(View.VISIBLE);
        }

        mTitleTv.setText(mTitle);
        mAdapter = new InteractiveOptAdapter(mActivity, mOpts, mStyle);
        mOptListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.commit_btn:
                // The adapter reports the selected option's id. An empty or null id means nothing
                // was chosen, so a toast is shown and the dialog stays open.
                String id = mAdapter.getCurrentPosID();
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(mActivity, ResourceHelper.getString(R.string.interactive_no_choose), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The payload is a one-key object such as {"id":"B"}. If put fails, the upload
                // still goes out carrying {}.
                JSONObject data = new JSONObject();
                try {
                    data.put("id", id);
                } catch (JSONException e) {
                }

                // Sent to mDst with the question id mId and no callback; the dialog then dismisses
                // whatever the upload's outcome.
                AppService.getInstance().uploadInteractiveResult(mDst, mId, data.toString(), null);

                dismiss();
                break;
        }
    }

    /**
     * Does nothing until onCreate has bound the list. Dialog.show runs onCreate on the first show,
     * so callers set this after show.
     */
    public void setListViewMaxHeight(int maxHeight) {
        if (mOptListView != null) {
            mOptListView.setMaxHeight(maxHeight);
        }
    }

}
