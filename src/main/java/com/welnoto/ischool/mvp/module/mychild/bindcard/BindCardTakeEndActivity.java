/*
 * Previews a captured photo and uploads it for a child's face record. start packs the path, uid
 * and angle into intent extras, and init reads them back, creates the presenter and shows the file
 * with Glide. The upload starts from the OK button or from the detectFaceSuccess callback. When
 * the presenter reports setIdentifyImageSuccess, the screen opens NewBindCardActivity with the
 * same uid and closes itself.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.io.File;

public class BindCardTakeEndActivity extends ActivityBase implements BindCardContract.BindCardEndView {

    /**
     * The extra keys are prefixed with the full class name so they can't clash with extras set
     * elsewhere.
     */
    private static final String PATH = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeEndActivity_PATH";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeEndActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeEndActivity_ANGLE";

    @BindView(R.id.iv_image)
    ImageView mIvImage;

    private String mPath;
    private String uid;
    private int angle;

    private BindCardEndPresenterImpl mPresenter;
    private String fileId;

    /**
     * Callers should open the screen through this method so init finds its extras. path must be
     * non-null, because init and each upload build a File from it.
     */
    public static void start(Context context, String path, String uid, int angle) {
        Intent intent = new Intent(context, BindCardTakeEndActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_take_end;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new BindCardEndPresenterImpl(this);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(PATH);
        uid = intent.getStringExtra(UID);
        // If the extra is absent, angle falls back to 0.
        angle = intent.getIntExtra(ANGLE, 0);
        // Loads with the application context rather than the activity. dontAnimate shows the image
        // without a transition.
        Glide.with(Utils.getContext()).load(new File(mPath)).dontAnimate().into(mIvImage);
    }

    @Override
    public void detectFaceSuccess() {
        // Triggers the same upload as the OK button, using the values read in init.
        mPresenter.uploadFile(new File(mPath), uid, angle);
    }

    @OnClick({R.id.btn_back, R.id.btn_ok})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                mPresenter.uploadFile(new File(mPath), uid, angle);
                break;
        }
    }

    @Override
    public void showError(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public void showSwipeLoading() {
        showLoading(this);
    }

    @Override
    public void hideSwipeLoading() {
        stopLoading();
    }

    @Override
    public void setIdentifyImageSuccess() {
        // finish afterwards, so pressing back from the next screen doesn't return to this preview.
        NewBindCardActivity.Companion.start(BindCardTakeEndActivity.this, uid);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the inherited loading dialog so it doesn't outlive the activity's window if
        // the screen closes mid-upload.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
