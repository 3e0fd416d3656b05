/*
 * Defines the two sides of the child-info screen. The view callbacks are what a presenter invokes
 * with loaded detail, success notices and error text. The presenter requests cover loading detail,
 * updating the child's name or picture, and leaving a class.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;

public interface MyChildInfoContract {

    interface MyChildInfoView extends BaseView{
        void getChildInfoDetailSuccess(ChildInfoDetailModel data);

        void showLoadDialog();

        void hideLoadDialog();

        void modifyAvatarSuccess();

        void modifyChildNameSuccess(String name);

        void showError(String message);
    }

    interface Presenter extends BasePresenter{
        void getChildInfoDetail(long childId);

        void modifyChildInfo(long childId, String childName, File file);

        void exitClass(long userId, long childId);
    }
}
