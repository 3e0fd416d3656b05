/*
 * Pairs what the send-topic screen must show with what its presenter must do. The view receives
 * results such as uploaded attachments and class or subject lists, and the presenter loads those
 * lists, compresses and uploads images, and creates the topic.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public interface SendTopicContract {
    /**
     * Implemented by NewSendTopicBaseActivity, which leaves most of these callbacks empty for
     * subclasses to fill in.
     */
    interface SendTopicView extends BaseView {

        void sendTopicSuccess();

        /**
         * Receives the same UploadAttachResult array type that createTopicAsync accepts as
         * fileArray.
         */
        void uploadFileSuccess(UploadAttachResult[] attaches);

        void upLoadFileError(String msg);

        void showLoadingDialog();

        void hideLoadingDialog();

        void sendTopicError();

        void showQuitDialog();

        void setClassData(List<ClassListModel.ClassModel> list);

        void setNoClassData();

        void setSubData(List<TopicSubjectList.TopicSubject> list);

        void setNoSubData();

        void showWarningDialog(String msg);

        boolean hasVideo();
    }

    interface SendTopicPresenter extends BasePresenter {

        /**
         * receivers maps each key id to a list of ids, alongside the flat classIds list.
         */
        void createTopicAsync(List<Long> classIds, int topicType, int chatType, String
                topicContent, String topicTitle, UploadAttachResult[] fileArray, String tag, boolean
                                      member, boolean isPublic, long serviceId, long recordId, int acceptMode, String remarkId, HashMap<Long, List<Long>> receivers);

        List<File> compressImage(List<String> photoList);

        void sendTopicAttach(List<File> photoList);

        void loadClassDataAsync();

        void loadSubDataAsync(long gradeId);
    }

}
