/*
 * Pairs the view and presenter of the recognition result screen: the presenter loads users by uids
 * and sid, and the view shows loading, an empty state or the list.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.NewBaseView;

import java.util.List;

public interface RecognitionSuccessContract {
    interface View extends NewBaseView<Presenter> {
        void showLoading();
        void hideLoading();
        void showNoData();
        void setUserData(List<UserInfoList.UserInfoModel> list);
    }

    interface Presenter extends BasePresenter {
        void getUserInfoAsync(String uids, String sid);
    }
}
