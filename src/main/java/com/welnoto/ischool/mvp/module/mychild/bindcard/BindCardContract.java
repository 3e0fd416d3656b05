/*
 * Defines the view and presenter roles for the face-binding screens. BindCardBaseView holds the
 * loading, error and face-detected callbacks that both view roles share. BindCardView adds
 * image-list updates and a liveness-check flag for the overview screen. BindCardEndView adds the
 * success callback for the upload step. BindCardPresenter loads the images for a uid.
 * BindCardEndPresenter detects a face in a file, uploads a file, and saves an uploaded file id
 * against a uid and angle.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.List;

public interface BindCardContract {

    interface BindCardView extends BindCardBaseView {
        /**
         * 更新图像
         *
         * @param list
         */
        void updateImage(List<IdentifyImageList.IdentifyImageModel> list);

        /**
         * 是否需要活体检查
         *
         * @param needBiopsy
         */
        void needBiopsy(boolean needBiopsy);
    }

    interface BindCardEndView extends BindCardBaseView {

        /**
         * 设置图像成功
         */
        void setIdentifyImageSuccess();
    }

    interface BindCardBaseView extends BaseView {
        /**
         * 检测到人脸
         */
        void detectFaceSuccess();

        /**
         * 隐藏进度条
         */
        void hideSwipeLoading();

        /**
         * 错误提示
         *
         * @param msg
         */
        void showError(String msg);

        /**
         * 显示进度条
         */
        void showSwipeLoading();
    }

    interface BindCardPresenter extends BasePresenter {
        void getIdentifyImage(String uid);
    }

    interface BindCardEndPresenter extends BasePresenter {
        void detectFile(String filePath);

        void uploadFile(File file, String uid, int angle);

        void setIdentifyImage(String uid, String fileId, int angle);
    }
}
