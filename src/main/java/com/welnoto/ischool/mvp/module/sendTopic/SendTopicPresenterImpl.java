/*
 * Presenter for composing a topic: it fetches the class list and the subject list to fill the
 * form, compresses picked images, uploads them, and creates the topic, reporting each outcome to
 * the view. Every server call goes through the AppService singleton with a callback that routes
 * success or failure back to mTopicView. Files from compressImage can be uploaded with
 * sendTopicAttach. The UploadAttachResult array passed to uploadFileSuccess matches the attachment
 * parameter of createTopicAsync. Subscribe and unSubscribe do nothing.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nanchen.compresshelper.CompressHelper;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SendTopicPresenterImpl implements SendTopicContract.SendTopicPresenter {
    /**
     * Held from construction on; nothing here clears it.
     */
    private SendTopicContract.SendTopicView mTopicView;

    public SendTopicPresenterImpl(SendTopicContract.SendTopicView topicView) {
        mTopicView = topicView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void createTopicAsync(List<Long> classIds, int typeId, int subTypeId, String content,
                                 String title, UploadAttachResult[] uploadAttachResults, String remark,
                                 boolean estimate, boolean commentCan, long expirationTime,
                                 long exeStartTime, int rejectCount, String address,
                                 HashMap<Long, List<Long>> recInfo) {
        // A null attachment array becomes an empty list, so the service always receives a list.
        // Arrays.asList wraps the array as a fixed-size list backed by it.
        List<UploadAttachResult> params = uploadAttachResults != null ?
                Arrays.asList(uploadAttachResults) : new ArrayList<UploadAttachResult>();

        // This method does not show the loading dialog, yet every outcome below hides it.
        AppService.getInstance().createTopicAsync(classIds, typeId, subTypeId, content, title, params, remark,
                estimate, commentCan, expirationTime, exeStartTime, rejectCount, address, recInfo,
                new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ToastyUtil.showError("异常，发送话题失败：" + errorInfo.error.getMessage());
                        mTopicView.hideLoadingDialog();
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> result) {
                        // Success needs a non-null result with data and resultCode 0. Anything
                        // else is reported as a failed send, and sendTopicSuccess is not called.
                        if (result == null || result.data == null || result.resultCode != 0) {
                            ToastyUtil.showError("发送话题失败！");

                        } else {
                            mTopicView.sendTopicSuccess();
                        }

                        mTopicView.hideLoadingDialog();
                    }
                });
    }

    @Override
    public void sendTopicAttach(List<File> mFiles) {
        // Unlike the other calls, the upload neither shows nor hides the loading dialog; outcomes
        // go only to upLoadFileError or uploadFileSuccess.
        AppService.getInstance().uploadAttachAsync(mFiles, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mTopicView.upLoadFileError("上传图片失败！" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                if (result == null || result.data == null || result.resultCode != 0) {
                    mTopicView.upLoadFileError("上传图片失败！");
                } else {
                    // result.data is passed through as the array that createTopicAsync accepts.
                    mTopicView.uploadFileSuccess(result.data);
                }
            }
        });
    }

    @Override
    public List<File> compressImage(List<String> imagePaths) {
        List<File> mFiles = new ArrayList<>();
        // Each image is scaled to fit within 1040 by 1040 and re-encoded as JPEG at quality 80,
        // with output written to the shared Pictures directory.
        CompressHelper compressHelper = new CompressHelper.Builder(Utils.getContext())
                .setMaxHeight(1040.0f)
                .setMaxWidth(1040.0f)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();

        // An image that fails to compress is logged and skipped, so the returned list can be
        // shorter than imagePaths and its indexes may not line up with the input. An empty input
        // gives an empty list.
        for (String photo : imagePaths) {
            File actualImage = new File(photo);
            try {
                File compressedImageFile = compressHelper.compressToFile(actualImage);
                mFiles.add(compressedImageFile);
            } catch (Exception e) {
                Log.e("CompressHelper", "出现图片压缩错误");
            }
        }
        return mFiles;
    }

    @Override
    public void loadClassDataAsync() {
        // Shown before the request and hidden on every outcome below.
        mTopicView.showLoadingDialog();
        AppService.getInstance().getClassListAsync(new IAsyncCallback<ApiDataResult<ClassListModel>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
                mTopicView.hideLoadingDialog();
            }

            @Override
            public void onComplete(ApiDataResult<ClassListModel> result) {
                // A missing or empty class list counts the same as a failed response and shows the
                // no-class state, while a network error only shows a toast.
                if (result == null || result.data == null || result.resultCode != 0 || result.data.classList == null
                        || result.data.classList.size() <= 0) {
                    mTopicView.setNoClassData();
                } else {
                    mTopicView.setClassData(result.data.classList);
                }
                mTopicView.hideLoadingDialog();
            }
        });
    }

    @Override
    public void loadSubDataAsync(long typeId) {
        // Same pattern as loadClassDataAsync: typeId picks which topic type's subjects to fetch,
        // and an empty subject list leads to setNoSubData.
        mTopicView.showLoadingDialog();
        AppService.getInstance().getTopicSubjectListAsync(typeId, new IAsyncCallback<ApiDataResult<TopicSubjectList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("数据错误：" + errorInfo.error.getMessage());
                mTopicView.hideLoadingDialog();
            }

            @Override
            public void onComplete(ApiDataResult<TopicSubjectList> result) {
                if (result == null || result.data == null || result.resultCode != 0
                        || result.data.topicSubjects == null || result.data.topicSubjects.size() <= 0) {
                    mTopicView.setNoSubData();
                } else {
                    mTopicView.setSubData(result.data.topicSubjects);
                }
                mTopicView.hideLoadingDialog();
            }
        });
    }
}
