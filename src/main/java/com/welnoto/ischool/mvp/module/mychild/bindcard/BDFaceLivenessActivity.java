/*
 * Runs the liveness-detection screen for one uid and angle, then turns the best captured frame
 * into an uploaded identity image. start packs uid and angle into the intent, and onCreate reads
 * them back and creates the presenter with this activity as its view. When detection succeeds,
 * onLivenessCompletion decodes the Base64 frame and saves it to a file. The file's path is kept so
 * onDestroy can delete it, and the file is passed to the presenter's uploadFile. The presenter
 * reports back through showSwipeLoading, hideSwipeLoading, showError or setIdentifyImageSuccess.
 * On any of the three timeout statuses the screen shows a warning, sets a cancelled result and
 * closes.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.PhotoBitmapUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.Loading;

import java.io.File;
import java.util.HashMap;

public class BDFaceLivenessActivity extends FaceLivenessActivity implements
        BindCardContract.BindCardEndView {
    private static final String UID = "com.welnoto.ischool.activity.BDFaceLivenessActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.activity.BDFaceLivenessActivity_ANGLE";
    private static final String BEST_FACE = "bestImage0";

    private String uid;
    private int angle;
    private Dialog mLoadingDialog;
    /**
     * Path of the saved best frame. It stays empty until a frame is saved, which lets onDestroy
     * skip the deletion.
     */
    private String path = "";
    private BindCardEndPresenterImpl mPresenter;

    public static void start(Context context, String uid, int angle) {
        Intent intent = new Intent(context, BDFaceLivenessActivity.class);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BindCardEndPresenterImpl(this);
        Intent intent = getIntent();
        uid = intent.getStringExtra(UID);
        angle = intent.getIntExtra(ANGLE, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the saved frame once the screen is gone. An empty path means nothing was saved,
        // so no File is built.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // Both the OK status and the inherited mIsCompletion flag must hold. Any status other than
        // OK and the three timeouts falls through both branches and leaves the screen open.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            // 取活体检测的最佳图片并上传
            if (base64ImageMap.containsKey(BEST_FACE)) {
                String imageStr = base64ImageMap.get(BEST_FACE);
                Bitmap bitmap = base64ToBitmap(imageStr);
                //保存图片到指定目录
                path = PhotoBitmapUtils.savePhotoToSD(bitmap, this);
                // If savePhotoToSD returns an empty or null path, no upload starts, so no loading
                // dialog appears and the screen stays as it is.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    mPresenter.uploadFile(file, uid, angle);
                }
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout) {
            ToastyUtil.showWarning(getString(R.string.live_detection_fail));
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    // 将base64转为bitmap
    private static Bitmap base64ToBitmap(String base64Data) {
        // The text is decoded to raw bytes first, and BitmapFactory then decodes the whole array
        // as one image.
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void setIdentifyImageSuccess() {
        // Reached only after both the upload and the save request succeeded. It opens the next
        // screen with the same uid and closes this one.
        NewBindCardActivity.Companion.start(this, uid);
        finish();
    }

    @Override
    public void showSwipeLoading() {
        // A new dialog is built on every call and replaces the stored reference. It is shown only
        // while the window's decor view is visible.
        mLoadingDialog = new Loading().showLoading(this, null, null, "logo");
        if (getWindow().getDecorView().isShown()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideSwipeLoading() {
        // The presenter calls setIdentifyImageSuccess, which calls finish, before it calls
        // hideSwipeLoading. On that path this check is false and the dismiss is skipped.
        if (!isFinishing() && !isDestroyed()) {
            new Loading().dialogDismiss(mLoadingDialog);
        }
    }

    @Override
    public void showError(String errorMessage) {
        ToastyUtil.showError(errorMessage);
    }

    @Override
    public void detectFaceSuccess() {

    }
}
