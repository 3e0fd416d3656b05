/*
 * Shows a full-width upgrade prompt built from an UpgradeInfo, with a cancel button and an install
 * button. Declining the upgrade, or aborting the download started by install, leads to the same
 * result. For upgrade level 2 the host activity is finished. Otherwise the optional cancel
 * listener is notified. Install needs write-storage permission, then creates a temporary .apk file
 * and passes the upgrade URL to DownloadFile's download dialog.
 */
package com.welnoto.ischool.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private TextView mUpdate_title;
    private TextView mUpdate_content;
    private TextView mUpdate_cancel;
    private TextView mUpdate_setup;
    private UpgradeInfo mUpgradeInfo;
    private Activity mActivity;
    /**
     * Optional; when null, declining only closes this dialog. Set it before the user clicks, since
     * it is read at click time.
     */
    private DownloadFile.CancelListenter mCancelListenter;

    public void setmCancelListenter(DownloadFile.CancelListenter cancelListenter) {
        this.mCancelListenter = cancelListenter;
    }

    public UpdateDialog(Activity context, UpgradeInfo upgradeInfo) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mActivity = context;
        this.mUpgradeInfo = upgradeInfo;
        // With back-press and outside-touch dismissal disabled, the two buttons are the only way
        // out, so the level-2 rule cannot be bypassed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update);
        bindViews();
        // Widening the window is done after setContentView so the dialog spans the screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(params);
    }

    private void bindViews() {
        mUpdate_title = (TextView) findViewById(R.id.update_title);
        mUpdate_content = (TextView) findViewById(R.id.update_content);
        mUpdate_cancel = (TextView) findViewById(R.id.update_cancel);
        mUpdate_setup = (TextView) findViewById(R.id.update_setup);

        mUpdate_cancel.setOnClickListener(this);
        mUpdate_setup.setOnClickListener(this);

        mUpdate_title.setText(mUpgradeInfo.title);
        // Lets long release notes scroll inside the TextView instead of being clipped.
        mUpdate_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Content is rendered as HTML; when empty, the view keeps whatever text the layout gives
        // it.
        if (mUpgradeInfo != null && !TextUtils.isEmpty(mUpgradeInfo.content))
            mUpdate_content.setText(Html.fromHtml(mUpgradeInfo.content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_cancel:
                // Upgrade level 2: declining the update closes the activity
                if (mUpgradeInfo.upgradeLevel != 2) {
                    if (mCancelListenter != null) {
                        mCancelListenter.cancel();
                    }
                    cancel();
                } else {
                    // The dialog is closed before finishing the activity, so it is not left
                    // attached to a finishing window.
                    cancel();
                    mActivity.finish();
                }
                break;
            case R.id.update_setup:
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without the permission only a toast is shown and the dialog stays open, so the
                // user can try again later.
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.no_write_external_storage_permission));
                } else {
                    // The prompt is closed before the download dialog appears, so only one dialog
                    // is visible.
                    cancel();

                    File apkFile = LocalStorageHelper.createTempFile(".apk");
                    // If no temp file can be created, no download starts and the prompt is already
                    // closed.
                    if (apkFile != null) {
                        DownloadFile df = new DownloadFile(mActivity, apkFile.getPath());
                        df.showDownloadDiaglog(mUpgradeInfo.url);
                        df.setCancelListenter(new DownloadFile.CancelListenter() {
                            @Override
                            public void cancel() {
                                if (mUpgradeInfo.upgradeLevel != 2) {
                                    if (mCancelListenter != null) {
                                        mCancelListenter.cancel();
                                    }
                                } else {
                                    mActivity.finish();
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

}
