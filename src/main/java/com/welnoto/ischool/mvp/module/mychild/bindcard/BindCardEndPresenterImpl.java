/*
 * Carries a captured face image from a file on disk to a saved identity image on the server, and
 * reports progress to one BindCardEndView. uploadFile shows loading and uploads the file. On
 * success it passes the returned file id, with the same uid and angle, to setIdentifyImage, which
 * asks the server to store it, reports the outcome and hides loading. detectFile is a separate
 * step: it decodes a file off the main thread, looks for one face with the platform FaceDetector
 * and reports back on the main thread.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.ToastyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class BindCardEndPresenterImpl implements BindCardContract.BindCardEndPresenter {
    private BindCardContract.BindCardEndView mView;
    /**
     * Set when detectFile's observer subscribes. A later detectFile call replaces it.
     */
    private Disposable mDisposable = null;


    public BindCardEndPresenterImpl(BindCardContract.BindCardEndView view) {
        this.mView = view;
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void detectFile(String filePath) {
        // Observable.just(0) only triggers the work. subscribeOn moves the decoding and detection
        // to the io scheduler, and observeOn returns the result to the main thread for the view
        // calls. On success only detectFaceSuccess is called, so hiding the loading shown here is
        // left to the view.
        mView.showSwipeLoading();
        //检测是否有人脸
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Integer integer) {
                        // decodeFile returns null when the file cannot be decoded as an image.
                        Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
                        // FaceDetector needs an RGB_565 bitmap, so the decoded image is copied to
                        // that format. The original is recycled right away to free its pixels.
                        Bitmap bitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
                        srcBitmap.recycle();
                        // The detector is sized to this bitmap and asked for at most one face, so
                        // faces has one slot and faceCount is 0 or 1.
                        FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(),
                                bitmap.getHeight(), 1);
                        FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        int faceCount = faceDetector.findFaces(bitmap, faces);
                        bitmap.recycle();
                        PointF midPoint = null;
                        float confidence = 0f;
                        float eyesDistance = 0f;
                        float pose = 0f;
                        if (faceCount > 0) {
                            FaceDetector.Face face = faces[0];
                            midPoint = new PointF();
                            face.getMidPoint(midPoint);
                            confidence = face.confidence();
                            eyesDistance = face.eyesDistance();
                            pose = face.pose(FaceDetector.Face.EULER_X);
                        }
                        // A found face emits one item, which reaches onNext. No face becomes an
                        // error, and its message reaches showError after loading is hidden.
                        if (faceCount > 0) {
                            return Observable.just(0);
                        } else {
                            return Observable.error(new Throwable("未检测到人脸，请重新拍照"));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        mView.detectFaceSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideSwipeLoading();
                        mView.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void uploadFile(File file, String uid, int angle) {
        // Loading stays visible across both requests. Every failure path hides it and shows an
        // error. For example, a failed upload shows the prefix text followed by the exception's
        // message.
        mView.showSwipeLoading();
        //开始上传
        AppService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.hideSwipeLoading();
                mView.showError("上传附件失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> data) {
                // A reply with no data, or with no inner upload result, counts as a failure. Only
                // a reply with data continues, passing data.data.fileId on with the original uid
                // and angle.
                if (data == null || data.data == null) {
                    mView.showError("上传附件失败！");
                    mView.hideSwipeLoading();
                } else {
                    //保存身份验证图片
                    setIdentifyImage(uid, data.data.fileId, angle);
                }
            }
        });
    }

    @Override
    public void setIdentifyImage(String uid, String fileId, int angle) {
        //保存身份验证图片
        AppService.getInstance().setIdentifyImage(uid, fileId, angle,
                new IAsyncCallback<ApiResult>() {
                    // A failed request shows the prefix text followed by the exception's message,
                    // after loading is hidden.
                    @Override
                    public void onError(ErrorInfo error) {
                        mView.hideSwipeLoading();
                        mView.showError("设置图像采集失败：" + error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        // Only a non-null result with resultCode 0 counts as success; a null
                        // result or any other code shows the failure message. hideSwipeLoading
                        // runs after either branch. On success it comes after
                        // setIdentifyImageSuccess, which in BDFaceLivenessActivity has already
                        // called finish.
                        if (result == null || result.resultCode != 0) {
                            mView.showError("设置图像采集失败！");
                        } else {
                            mView.setIdentifyImageSuccess();
                            ToastyUtil.showSuccess("设置图像采集成功！");
                        }
                        mView.hideSwipeLoading();
                    }
                });
    }
}
