/*
 * Drives the home screen through asynchronous loads from the server and from the current user's
 * local database, and hands each outcome to the view. Classes are read locally first, and the
 * server is used only when there are none. Showing them can pick a class and save it through
 * saveGroup, which then tells the view. Requests started through AppService are stored in one
 * handle, and each new one replaces the last. Every callback that touches the view checks first
 * that it is still attached.
 */
package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of HomeActivity: the class list and the selected class, the menu and banner of the
 * selected class, the recent messages and unread senders from the local database, the children
 * and the avatar upload. Results go straight to the view; unSubscribe cancels the request in
 * flight and drops the view, so later answers are ignored.
 */
public class HomePresenter implements HomeContract.Presenter {

    /**
     * Set to null by unSubscribe. Callbacks that arrive afterwards see null and return without
     * touching the view.
     */
    private HomeContract.View mView;
    /**
     * Holds only the most recent stored request, so unSubscribe cancels just that one. The banner
     * request and the database reads are not kept here and rely on the mView check instead.
     */
    private IAsyncResult mAsyncResult;

    HomePresenter(HomeContract.View view) {
        mView = view;
    }

    /**
     * Refreshes the saved profile of the current user.
     */
    @Override
    public void subscribe() {
        // The profile is stored only when the answer has resultCode 0 and data, and there is a
        // current user config. Any other outcome leaves the saved profile unchanged.
        mAsyncResult = AppService.getInstance().getUserProfileAsync(new AsyncCallbackWrapper<ApiDataResult<UserProfile>>() {
            @Override
            public void onComplete(ApiDataResult<UserProfile> result) {
                UserConfig userConfig = UserConfig.getCurrentUserInstance();
                if (result != null && result.resultCode == 0 && result.data != null && userConfig != null) {
                    userConfig.setUserProfile(result.data.raw);
                    userConfig.save();
                }
            }
        });
    }

    @Override
    public void unSubscribe() {
        if (mAsyncResult != null) {
            mAsyncResult.cancel();
            mAsyncResult = null;
        }
        // Cleared after cancelling, so any answer still in flight is ignored.
        mView = null;
    }

    @Override
    public void getNewMessage() {
        UserDbService userDb = UserDbService.getCurrentUserInstance();
        // With no database for the current user nothing is read, and the view is not told.
        if (userDb == null) {
            return;
        }
        userDb.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                if (result != null && mView != null) {
                    mView.setNewMessage(result);
                }
            }
        });
    }

    @Override
    public void getUnreadMessageUids() {
        UserDbService userDb = UserDbService.getCurrentUserInstance();
        if (userDb == null) {
            return;
        }
        userDb.getRecentContactUnreadUidsAsync(new AsyncCallbackWrapper<List<Long>>() {
            @Override
            public void onComplete(List<Long> result) {
                if (result != null && mView != null) {
                    mView.setUnreadMessageUids(result);
                }
            }
        });
    }

    /**
     * Reads the classes from the local database, or from the server (and stores them) when there
     * are none.
     */
    @Override
    public void getGroupsList(final boolean isSetLastGroup) {
        UserDbService userDb = UserDbService.getCurrentUserInstance();
        // Without a local database the classes come straight from the server.
        if (userDb == null) {
            getGroupListAsync(isSetLastGroup);
            return;
        }
        userDb.getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> result) {
                // An empty local list is handled like a missing one, as is a database error: both
                // fall back to the server.
                if (result == null || result.isEmpty()) {
                    getGroupListAsync(isSetLastGroup);
                } else {
                    showGroups(result, isSetLastGroup);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                getGroupListAsync(isSetLastGroup);
            }
        });
    }

    private void getGroupListAsync(final boolean isSetLastGroup) {
        mAsyncResult = AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                if (mView == null) {
                    return;
                }
                // A null answer or null data shows an error. An empty list means the user is in no
                // class. Any other list is shown and then stored.
                if (result == null || result.data == null) {
                    mView.showError("获取组数据失败!");
                } else if (result.data.isEmpty()) {
                    mView.setNoClassData();
                } else {
                    showGroups(result.data, isSetLastGroup);
                    // The fetched groups are passed to DataSyncService with an empty list as the
                    // first argument, and only after they are shown to the view.
                    DataSyncService.syncForFull(new ArrayList<Group>(), result.data, true,
                            UserDbService.getCurrentUserInstance(), -1);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.showError("获取组数据失败!");
                }
            }
        });
    }

    /**
     * Both callers pass a non-empty list, which groups.get(0) below relies on. Example: the last
     * selected gid is 12 and the groups are [gid 5 school, gid 12] → gid 12 is chosen. If the last
     * selected gid is 99 and not listed, the first class-type group is chosen. If no group is
     * class-type, the first group is chosen.
     */
    private void showGroups(List<Group> groups, boolean isSetLastGroup) {
        if (mView == null) {
            return;
        }
        mView.setGroupList(groups);
        if (isSetLastGroup) {
            UserConfig userConfig = UserConfig.getCurrentUserInstance();
            Group selected = null;
            for (Group group : groups) {
                // There is no break, so the last group with a matching gid wins. With no user
                // config nothing matches, and the fallback below is used.
                if (userConfig != null && group.gid == userConfig.getLastSelectedGroupId()) {
                    selected = group;
                }
            }
            if (selected == null) {
                selected = groups.get(0);
                for (Group group : groups) {
                    if (group.groupType == Group.GROUP_TYPE_CLASS) {
                        selected = group;
                        break;
                    }
                }
            }
            // Selecting runs through saveGroup, so the choice is saved and updateClassUI makes the
            // view reload its menu.
            saveGroup(selected);
        }
    }

    @Override
    public void getChildInfoListAsync(int page) {
        // Only an answer with a non-null data list reaches the view.
        mAsyncResult = AppService.getInstance().newGetChildInfoListAsync(page, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                if (result != null && result.data != null && mView != null) {
                    mView.setChildInfoList(result.data);
                }
            }
        });
    }

    /**
     * Loads the banner and the menu of the class; the refresh ends when the menu is answered.
     */
    @Override
    public void getMenuListAsync(long groupId) {
        // A null answer, an empty list or an error all hide the banner. This request is not stored
        // in mAsyncResult.
        AppService.getInstance().getNewAdAsync("app_object_banner", groupId, new AsyncCallbackWrapper<ApiDataResult<List<NewAdModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewAdModel>> result) {
                if (mView == null) {
                    return;
                }
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    mView.setBannerData(result.data);
                } else {
                    mView.hideBanner();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.hideBanner();
                }
            }
        });
        // This request replaces the stored handle. It uses IAsyncCallback so that both the answer
        // and the error are handled here.
        mAsyncResult = AppService.getInstance().getMyAppObjectAsync(groupId, new IAsyncCallback<ApiDataResult<List<NewMenuModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewMenuModel>> result) {
                if (mView == null) {
                    return;
                }
                // The pull-to-refresh ends on every answer, before the result is sorted out, so
                // the spinner never stays on.
                mView.hideSwipeLoading();
                if (result == null || result.data == null) {
                    mView.showError("没有获取到菜单信息!");
                } else if (result.data.isEmpty()) {
                    mView.setNoMenu();
                } else {
                    mView.setMenuData(result.data);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.hideSwipeLoading();
                    // Unlike the null-result case, this message also includes the error detail.
                    mView.showError("没有获取到菜单信息：" + errorInfo.error);
                }
            }
        });
    }

    /**
     * Stores the class as the selected one (for this user and this run) and shows it.
     */
    @Override
    public void saveGroup(Group group) {
        // A null group or gid 0 counts as no class: nothing is saved and the view is not told.
        if (group == null || group.gid == 0) {
            return;
        }
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        if (userConfig != null) {
            // The user config keeps the class and school ids across runs, while RuntimeConfig
            // keeps the whole group for this run. HonorActivity reads the RuntimeConfig group
            // first and falls back to the saved id.
            userConfig.setLastSelectedGroupId(group.gid);
            userConfig.setLastSelectedSchoolId(group.schoolid);
            userConfig.save();
        }
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        if (mView != null) {
            mView.updateClassUI(group);
        }
    }

    @Override
    public void setUserAvatarAsync(File file) {
        mAsyncResult = AppService.getInstance().setIconAsync(file, new AsyncCallbackWrapper<ApiDataResult<SetAvatarResult>>() {
            @Override
            public void onComplete(ApiDataResult<SetAvatarResult> result) {
                if (mView == null) {
                    return;
                }
                // Success needs resultCode 0 and data. Anything else, including a null answer,
                // shows the same failure message as an error.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mView.setUserAvatarSuccess(result);
                } else {
                    mView.showError("设置头像失败");
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.showError("设置头像失败");
                }
            }
        });
    }
}
