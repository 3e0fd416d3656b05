package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.List;

/**
 * Contract between the home screen with the side drawer (HomeActivity) and its presenter.
 */
interface HomeContract {

    interface View extends BaseView {

        void showError(String error);

        /**
         * Ends the pull-to-refresh once the menu request is answered.
         */
        void hideSwipeLoading();

        void setChildInfoList(List<NewChildInfo> childInfoList);

        /**
         * The classes behind the class-switch dialog.
         */
        void setGroupList(List<Group> groupsList);

        /**
         * The class now selected; the view reloads its menu for it.
         */
        void updateClassUI(Group group);

        void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> data);

        void setNewMessage(List<RecentContact> list);

        /**
         * The ids come from the recent contacts in the local database.
         */
        void setUnreadMessageUids(List<Long> unreadMessageUids);

        /**
         * The menu request succeeded with no menu.
         */
        void setNoMenu();

        /**
         * Called only with a non-empty list. An empty answer goes to setNoMenu.
         */
        void setMenuData(List<NewMenuModel> menuModels);

        /**
         * Called only with a non-empty list. Empty answers and errors call hideBanner instead.
         */
        void setBannerData(List<NewAdModel> data);

        void hideBanner();

        /**
         * The user is in no class.
         */
        void setNoClassData();
    }

    interface Presenter extends BasePresenter {

        void getNewMessage();

        void getUnreadMessageUids();

        /**
         * @param isSetLastGroup also select a class: the last selected one if listed, else the
         *                       first class-type group
         */
        void getGroupsList(boolean isSetLastGroup);

        /**
         * The page number is passed straight to the server request.
         */
        void getChildInfoListAsync(int page);

        /**
         * Also requests the banner. The two answers arrive independently.
         */
        void getMenuListAsync(long groupId);

        /**
         * A null group or a gid of 0 is ignored.
         */
        void saveGroup(Group group);

        void setUserAvatarAsync(File file);
    }
}
