/*
 * Groups the view and presenter interfaces for two screens: a paged notice list and a title-bar
 * switch. The list presenter drives its view through loading, empty, end and error callbacks,
 * while the title presenter sets or reads a device's switch flag and reports back through
 * TitleView.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface IschoolContract {

    interface IschoolView extends BaseView {
        void getIschoolFailed(String error);

        void setIschoolItems(List<IschoolNotify> list);

        void addIschoolItems(List<IschoolNotify> list);

        void showSwipeLoading();

        void hideSwipeLoading();

        void setLoading();

        void setNoData();

        void setNoMore();

        void getDataError();

        String getCategoryName();//获得分类名
    }

    interface Presenter extends BasePresenter {
        void getIschoolItems(boolean isRefresh, String categoryKey);
    }

    interface TitlePresenter extends BasePresenter {
        void setSwitchStatus(String deviceId, String flag);

        void getSwitchStatus(String deviceId);
    }

    interface TitleView extends BaseView {
        void setSwitchStatusSuccess();

        void getSwitchStatusSuccess(String data);
    }

}
