/*
 * Declares the login screen's view–presenter pair. The view gets callbacks for showing errors,
 * loading, the update dialog and navigation, and the presenter gets a single login entry point
 * beside the base lifecycle methods.
 */
package com.welnoto.ischool.mvp.module.login;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

interface LoginContract {

    interface View extends BaseView {

        void showError(String errorMsg);

        void showUpdateDialog(String username);

        void loginError(String errMsg, int resultCode);

        void showLoading();

        void hideLoading();

        void check2WhichActivity(String username);

        void toHomeActivity();

        void toNoticeActivity();

    }

    interface Presenter extends BasePresenter {

        void loginAsync(String username, String password);

    }
}
