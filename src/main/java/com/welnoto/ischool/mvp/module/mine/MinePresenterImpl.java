/*
 * Loads the "mine" tab's data and pushes it into MineView: the class list, the selected class, the
 * menu and the children. getGroupsList tries the local database first and falls back to
 * getGroupListAsync, which also stores the server's list. Both paths pass the list to setGroup,
 * which picks one class and hands it to saveGroup to persist in UserConfig, publish through
 * RuntimeConfig and show. Every callback checks mView first, because unSubscribe clears it while
 * replies can still arrive. Each server call replaces mAsyncResult, so unSubscribe cancels the
 * most recently started one.
 */
package com.welnoto.ischool.mvp.module.mine;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the "mine" tab: the user's classes and the selected class, the server's menu
 * (the first menu group's items) and the children. unSubscribe cancels the request in flight and
 * drops the view.
 */
public class MinePresenterImpl implements MineContract.MinePresenter {

    private MineContract.MineView mView;
    /**
     * Handle of the latest server request only; the local database read in getGroupsList is not
     * stored here.
     */
    private IAsyncResult mAsyncResult;

    public MinePresenterImpl(MineContract.MineView view) {
        mView = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        if (mAsyncResult != null) {
            mAsyncResult.cancel();
            mAsyncResult = null;
        }
        mView = null;
    }

    /**
     * Reads the classes from the local database, or from the server when there are none.
     */
    @Override
    public void getGroupsList(final boolean isSetLastGroup) {
        UserDbService userDb = UserDbService.getCurrentUserInstance();
        // With no database for the current user, the server is asked directly.
        if (userDb == null) {
            getGroupListAsync();
            return;
        }
        userDb.getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> result) {
                // An empty local table is treated like a missing one and triggers a server fetch,
                // which selects a class itself whatever isSetLastGroup is.
                if (result == null || result.isEmpty()) {
                    getGroupListAsync();
                } else if (mView != null) {
                    mView.setGroupList(result);
                    if (isSetLastGroup) {
                        setGroup(result);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A failed local read also falls back to the server.
                getGroupListAsync();
            }
        });
    }

    /**
     * Fetches the classes from the server, stores them locally and selects one.
     */
    @Override
    public void getGroupListAsync() {
        mAsyncResult = AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                // Empty or missing data leaves the view as it was, and no failure message is shown
                // in that case.
                if (mView == null || result == null || result.data == null || result.data.isEmpty()) {
                    return;
                }
                mView.setGroupList(result.data);
                setGroup(result.data);
                // The local copy is written only after the view and the selection have been
                // updated from the reply.
                DataSyncService.syncForFull(new ArrayList<Group>(), result.data, true,
                        UserDbService.getCurrentUserInstance(), -1);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.getDataFailed("获取班级信息失败");
                }
            }
        });
    }

    /**
     * Selects the last selected group when it is listed, else the first class, else the first
     * group.
     */
    @Override
    public void setGroup(List<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        Group group = null;
        for (Group g : groups) {
            // There is no break, so if two groups share the stored id the later one wins; without
            // a UserConfig this loop never matches.
            if (userConfig != null && g.gid == userConfig.getLastSelectedGroupId()) {
                group = g;
            }
        }
        // The group == null test stops at the first class. For example, stored id 9 absent from
        // [school 5, class 7, class 8] selects class 7; with no class at all, the first group is
        // taken.
        for (int i = 0; group == null && i < groups.size(); i++) {
            if (groups.get(i).groupType == Group.GROUP_TYPE_CLASS) {
                group = groups.get(i);
            }
        }
        saveGroup(group != null ? group : groups.get(0));
    }

    @Override
    public void saveGroup(Group group) {
        // A null group or gid 0 is ignored, so nothing is stored, published or shown for it.
        if (group == null || group.gid == 0) {
            return;
        }
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        // Without a current UserConfig the choice is still published and shown, just not saved.
        if (userConfig != null) {
            userConfig.setLastSelectedGroupId(group.gid);
            userConfig.setLastSelectedSchoolId(group.schoolid);
            userConfig.save();
        }
        // MemberManageActivity reads the class back from here in its init.
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        if (mView != null) {
            mView.updateClassUI(group);
        }
    }

    @Override
    public void getChildInfoListAsync(int page) {
        mAsyncResult = AppService.getInstance().newGetChildInfoListAsync(page, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                // Only a non-empty list reaches the view; an empty page leaves the children shown
                // before.
                if (mView != null && result != null && result.data != null && !result.data.isEmpty()) {
                    mView.setChildInfoList(result.data);
                }
            }
        });
    }

    @Override
    public void getMenuListAsync() {
        mAsyncResult = AppService.getInstance().getMeMenuGroupListAsync(new IAsyncCallback<ApiDataResult<List<MeMenuGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<MeMenuGroup>> result) {
                if (mView == null) {
                    return;
                }
                // While the view is attached, the refresh spinner stops on every reply, success or
                // not.
                mView.hideSwipeLoading();
                // A non-zero resultCode counts as a failure even though the call itself completed.
                if (result == null || result.resultCode != 0) {
                    mView.getDataFailed("获取菜单失败：" + (result == null ? "" : result.resultMsg));
                } else if (result.data == null || result.data.isEmpty() || result.data.get(0) == null
                        || result.data.get(0).list == null || result.data.get(0).list.isEmpty()) {
                    mView.setNoMenuData();
                } else {
                    mView.setMenuData(result.data.get(0).list);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (mView != null) {
                    mView.hideSwipeLoading();
                    mView.getDataFailed("获取菜单失败");
                }
            }
        });
    }
}
