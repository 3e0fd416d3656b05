/*
 * Drives the send screen. For face recognition, it sends a photo for a group while a 20-second
 * countdown runs; whichever finishes first closes the dialog, and an expired countdown cancels the
 * request. A match yields a comma-joined uid list for the view. Publishing first uploads the
 * single attached file, then creates the topic with whatever attachments came back, or with none
 * if the upload failed, so the text is still posted. mIAsyncResult tracks the current request so
 * unSubscribe or the timeout can cancel it.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.FaceIdentifyModel;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SendSchoolManagePresenter implements SendSchoolManageContract.Presenter{

    private SendSchoolManageContract.View mView;
    /**
     * Holds whichever request is current: recognition, upload, or topic creation. Each step
     * overwrites it, so once an upload finishes it points at the create request.
     */
    private IAsyncResult mIAsyncResult;
    /**
     * Countdown for the pending recognition request; unSubscribe cancels it along with the
     * request.
     */
    private TimeCount mTimeCount;

    public SendSchoolManagePresenter(SendSchoolManageContract.View mView){
        // The view is not told about this presenter here.
        this.mView = mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }

        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    @Override
    public void getFaceRecognitionAsync(File faceFile, String groudid) {

        mView.showFaceRecognitionDialog();

        //设置20s超时，防止服务器迟迟不回人脸识别结果的时候long时间的等待
        mTimeCount = new TimeCount(20*1000, 1000);
        mTimeCount.start();

        mIAsyncResult = AppService.getInstance().getFaceRecognitionAsync(faceFile, groudid,
                new IAsyncCallback<JSONObject>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // Stopping the countdown keeps its onFinish from showing a second failure
                        // dialog after this one.
                        mTimeCount.cancel();
                        mView.hideFaceRecognitionDialog();
                        mView.showFailedDialog();
                    }

                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        mTimeCount.cancel();
                        mView.hideFaceRecognitionDialog();
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            // The response is turned back into text and parsed into
                            // FaceIdentifyModel.
                            FaceIdentifyModel model = gson.fromJson(jsonObject.toString(),
                                    FaceIdentifyModel.class);

                            //表示返回的识别结果有错误
                            if (model.errno != 0) {
                                mView.showFailedDialog();
                                return;
                            }

                            List<FaceIdentifyModel.ItemBean> list = model.list;

                            // No match only shows a toast: no failure dialog appears and
                            // recognitionSuccess is not called.
                            if (list == null || list.size() == 0) {
                                ToastyUtil.showError("没有识别到匹配的人脸！");
                                return;
                            }

                            // Example: uids 7 and 12 build "7,12,", and removing the last
                            // character gives "7,12". The list is non-empty here, so there is
                            // always a trailing comma to remove.
                            StringBuilder sb = new StringBuilder();
                            for (FaceIdentifyModel.ItemBean itemBean : list) {
                                sb.append(itemBean.uid);
                                sb.append(",");
                            }

                            sb.deleteCharAt(sb.length()-1);

                            mView.recognitionSuccess(sb.toString());
                        } else {
                            mView.showFailedDialog();
                        }
                    }
                });
    }

    @Override
    public void sendTopicAsync(final long groupId, final String text, final File attachFile,
                               final String userIds, final long honorId) {
        // The loading indicator stays up through both the upload and the topic creation, and is
        // hidden only in createTopicAsync's callbacks.
        mView.showLoading();

        // The list always has exactly one element, even when attachFile is null.
        List<File> attachFiles = new ArrayList<>();
        attachFiles.add(attachFile);

        mIAsyncResult = AppService.getInstance().uploadAttachAsync(attachFiles,
                new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError("上传图片失败:"+error.error.getMessage());
                        // The upload failure is reported, but the topic is still created, with no
                        // attachments.
                        createTopicAsync(groupId, text, null, userIds, honorId);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult[]> attachResultArrayApiDataResult) {
                        if (attachResultArrayApiDataResult != null && attachResultArrayApiDataResult.data != null) {
                            createTopicAsync(groupId, text, attachResultArrayApiDataResult.data,
                                    userIds, honorId);
                        } else {
                            createTopicAsync(groupId, text, null, userIds, honorId);
                        }
                    }
                });
    }

    private void createTopicAsync(final long groupId, String text, UploadAttachResult[] attachArray,
                                  String uids, long honorId) {

        List<UploadAttachResult> attachResultList;
        if (attachArray != null) {
            attachResultList = Arrays.asList(attachArray);
        } else {
            attachResultList = new ArrayList<>();
        }

        mIAsyncResult = AppService.getInstance().createTopicAsync(groupId, 55,
                1L, "发校风管理", text, attachResultList, uids, false,
                false, 0L, honorId, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError("异常，发送话题失败："+error.error.getMessage());
                        mView.hideLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> createTopicResultApiDataResult) {

                        mView.hideLoading();

                        // Success needs both data and resultCode 0; the new topic id is then
                        // handed to the view.
                        if (createTopicResultApiDataResult != null && createTopicResultApiDataResult.data != null
                                && createTopicResultApiDataResult.resultCode == 0) {
                            ToastyUtil.showSuccess("发布成功！");
                            mView.sendTopicSuccess(createTopicResultApiDataResult.data.topicid);
                        } else {
                            // The server's message is shown when there is a response; otherwise a
                            // generic error.
                            if (createTopicResultApiDataResult != null) {
                                ToastyUtil.showError("发送话题失败："+createTopicResultApiDataResult.resultMsg);
                            } else {
                                ToastyUtil.showError("发送话题失败,未知错误！");
                            }
                        }
                    }
                });
    }

    /**
     * Timeout for face recognition. As an inner class it reads the presenter's mView and
     * mIAsyncResult directly.
     */
    private class TimeCount extends CountDownTimer {


        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On expiry it closes the dialog, cancels and forgets the pending request, then shows
            // the failure dialog.
            mView.hideFaceRecognitionDialog();
            if (mIAsyncResult != null) {
                mIAsyncResult.cancel();
                mIAsyncResult = null;
            }
            mView.showFailedDialog();

        }

        @Override
        public void onTick(long l) {
        }
    }

}
