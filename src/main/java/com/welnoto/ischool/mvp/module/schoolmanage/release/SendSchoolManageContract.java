/*
 * Pairs the view and presenter of the send screen. The presenter runs face recognition on a photo
 * and publishes a topic, and reports back through the view's loading, dialog and success
 * callbacks.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.NewBaseView;

import java.io.File;

public interface SendSchoolManageContract {

    interface View extends NewBaseView<Presenter>{

        void showLoading();

        void hideLoading();

        void showFaceRecognitionDialog();

        void hideFaceRecognitionDialog();

        void showFailedDialog();

        /**
         * userIds is the comma-joined list of matched uids, e.g. "7,12".
         */
        void recognitionSuccess(String userIds);

        void sendTopicSuccess(long topicId);
    }

    interface Presenter extends BasePresenter{

        void getFaceRecognitionAsync(File faceFile, String groudid);

        void sendTopicAsync(long groupId, String text, final File attachFile,
                            final String userIds, final long honorId);
    }
}
