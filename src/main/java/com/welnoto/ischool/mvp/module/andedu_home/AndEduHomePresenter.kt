/*
 * Loads the current user's groups for the AndEduHome screen, trying the local user database first
 * and falling back to the network when that database is missing, empty or reports an error. From
 * each loaded list one group is chosen, stored in UserConfig and RuntimeConfig, and then passed to
 * the view. subscribe starts a refresh of the user profile, and asyncStub keeps only the most
 * recent network request so that unSubscribe can cancel it.
 */
package com.welnoto.ischool.mvp.module.andedu_home

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.AsyncTaskCallback
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.db.DataSyncService
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.model.Group
import com.welnoto.ischool.model.UserProfile
import com.welnoto.ischool.util.ToastyUtil

class AndEduHomePresenter(private val view: AndEduHomeContract.View) : AndEduHomeContract.Presenter {
    /**
     * Reassigned by both getUserProfileAsync and getGroupsNetwork, so it refers only to whichever
     * request began last.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {
        getUserProfileAsync()
    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    /**
     * With needSave false, cached groups are shown without changing the selection; the network
     * path in getGroupsNetwork always saves a selection.
     */
    override fun getGroups(needSave: Boolean) {
        val userDb = UserDbService.getCurrentUserInstance()
        if (userDb == null) {
            getGroupsNetwork()
            return
        }

        userDb.getGroupListAsync(object : IAsyncCallback<List<Group>?> {
            override fun onComplete(result: List<Group>?) {
                if (result.isNullOrEmpty()) {
                    getGroupsNetwork()
                } else {
                    view.setGroups(result)

                    if (needSave){
                        setCurrentGroup(result)
                    }
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                getGroupsNetwork()
            }
        })
    }

    private fun getUserProfileAsync() {
        asyncStub = AppService.getInstance().getUserProfileAsync(object : AsyncTaskCallback<ApiDataResult<UserProfile>>() {
            override fun onComplete(result: ApiDataResult<UserProfile>?) {
                // A null result or any non-zero resultCode leaves the stored profile unchanged.
                if (result == null || result.resultCode != 0) return
                val userProfile = result.data
                //更新本地用户的配置
                UserConfig.getCurrentUserInstance()?.userProfile = userProfile?.raw
                UserConfig.getCurrentUserInstance()?.save()
            }
        })
    }

    private fun getGroupsNetwork() {
        asyncStub = AppService.getInstance().getGroupListAsync(object : AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            override fun onComplete(result: ApiDataResult<List<Group>>?) {
                when {
                    // Null data counts as a failure. An empty list is not an error: it shows a
                    // warning toast and calls noGroup.
                    result?.data == null -> view.showError("获取组数据失败!")
                    result.data.isEmpty() -> {
                        ToastyUtil.showWarning("没有获取到班级数据！")
                        view.noGroup()
                    }
                    else -> {
                        view.setGroups(result.data)
                        setCurrentGroup(result.data)

                        // Only groups fetched from the network are passed to
                        // DataSyncService.syncForFull, together with the current user database,
                        // which may be null here.
                        DataSyncService.syncForFull(
                            ArrayList(),
                            result.data,
                            true,
                            UserDbService.getCurrentUserInstance(),
                            -1
                        )
                    }
                }

            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("获取组数据失败!")
            }

        }
        )
    }

    override fun saveGroup(group: Group) {
        // A gid of 0 is refused with an error toast, so nothing is stored and the view is not
        // updated.
        if (group.gid == 0L) {
            ToastyUtil.showError("保存班级失败！")
            return
        }

        // The user config is saved before the runtime copy is set and before the view is told, so
        // updateGroup sees the new selection already in place.
        UserConfig.getCurrentUserInstance()?.lastSelectedGroupId = group.gid
        UserConfig.getCurrentUserInstance()?.lastSelectedSchoolId = group.schoolid
        UserConfig.getCurrentUserInstance()?.save()
        RuntimeConfig.getInstance()?.lastSelectedGroup = group

        view.updateGroup(group)
    }

    /**
     * 设置当前的数据组为最后一次选择的数据组
     * @param groups List<Group>
     */
    private fun setCurrentGroup(groups: List<Group>) {
        if (groups.isNotEmpty()) {
            val userInstance = UserConfig.getCurrentUserInstance()
            // Prefers the group whose gid equals the saved lastSelectedGroupId; for example, a
            // saved id of 5 among gids [3, 5] picks 5. With no match, or with no user config,
            // getDefaultGroup decides.
            saveGroup(groups.firstOrNull {
                userInstance != null && it.gid == userInstance.lastSelectedGroupId
            } ?: getDefaultGroup(groups))
        }
    }

    /**
     * 根据优先级获取默认组
     *
     * @param groups List<Group>
     * @return Group
     */
    private fun getDefaultGroup(groups: List<Group>): Group {
        // 优先选择 groupType 为 3 的组
        return groups.firstOrNull { it.groupType == 3 }
        // 其次选择 groupType 为 2 的组
            ?: groups.firstOrNull { it.groupType == 2 }
        // 兜底取第一个组
        ?: groups[0]
    }
}
