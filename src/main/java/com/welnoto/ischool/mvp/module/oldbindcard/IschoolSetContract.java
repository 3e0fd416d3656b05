package com.welnoto.ischool.mvp.module.oldbindcard;

import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface IschoolSetContract {
    interface View extends BaseView {
        void showLoadDialog();

        void hideLoadDialog();

        void sendInfoFailed(String error);

        void setInfoData(List<IschoolRegInfo> data);

        void sendInfoSuccess();
    }

    interface Presenter extends BasePresenter {
        void loadRegisterData();

        void setRegisterAvatar(long uid, long schoolId, String avatar, String name, String grade);
    }
}
