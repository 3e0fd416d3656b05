/*
 * Backs the "me" screen: it loads the child list into the view, logs the user out by clearing the
 * saved password and resetting the config and service singletons, and uploads a new avatar. A
 * successful upload is copied into the in-memory current user and the local user database. Only
 * one pending request is tracked in asyncStub, and unSubscribe cancels it.
 */
package com.welnoto.ischool.mvp.module.andedu_home.me

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.model.SetAvatarResult
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil

import java.io.File

class MeFragmentPresenter(private val view: MeFragmentContract.View) : MeFragmentContract.Presenter {

    /**
     * Holds only the most recent request; each getChildren or setUserAvatar call replaces it, so
     * unSubscribe cancels just the latest one.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getChildren(singleInfo:Int) {
        asyncStub = AppService.getInstance().newGetChildInfoListAsync(singleInfo, object : AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            override fun onComplete(result: ApiDataResult<List<NewChildInfo>>?) {
                // A null result, null data or an empty list leaves the view unchanged and tells it
                // nothing.
                if (result?.data?.isNotEmpty() == true) {
                    view.setChildren(result.data!!)
                }
            }
        })
    }

    /**
     * The password is cleared and saved before the configs are reset. logoutAsync runs on the
     * current AppService instance before that instance is reset. Its callback is null, so the view
     * is told of success at once, without waiting for the server.
     */
    override fun logout() {
        //尝试清空自动登录密码
        AppConfig.getInstance()?.apply {
            setLastLoginUserPwd("")
            save()
        }

        // 重置 UserConfig 实例
        UserConfig.resetInstance()
        RuntimeConfig.resetInstance()

        AppService.getInstance().logoutAsync(null)
        //重置单例对象
        AppService.resetInstance()
        UserDbService.resetInstance()
        view.logoutSuccess()
    }

    override fun setUserAvatar(file: File) {
        asyncStub = AppService.getInstance().setIconAsync(file, object : IAsyncCallback<ApiDataResult<SetAvatarResult>> {
            override fun onComplete(result: ApiDataResult<SetAvatarResult>?) {
                val currentUser = AppService.getInstance()?.currentUser
                // Both a returned avatar and a current user are needed; if either is missing, the
                // error toast shows even though the request finished.
                if (result?.data?.avatar != null && currentUser != null) {
                    currentUser.icon = result.data!!.avatar
                    view.updateUserInfo()

                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast))

                    //更新本地数据库的头像地址
                    val userDb = UserDbService.getCurrentUserInstance()
                    // The database write happens after the in-memory icon changes, and its null
                    // callback means any result is ignored.
                    userDb?.updateUserIconAsync(currentUser.uid, currentUser.icon, null)
                } else {
                    ToastyUtil.showError("设置头像失败");
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error))
            }
        })
    }
}
