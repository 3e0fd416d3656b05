/*
 * Loads the home screen's data and passes each result to the view. getMenus starts three
 * AppService requests (banners, the welcome ad and the menu list), and each request reports
 * through its own callback. The welcome ad is downloaded as a bitmap through Glide, written to a
 * fixed file and recorded in CacheUtil, and its cached id stops the same ad from being fetched
 * again. Recent contacts and unread uids come from the current user object.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home

import android.graphics.Bitmap
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.welnoto.ischool.App
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.CacheUtil
import com.welnoto.ischool.util.FileUtils
import com.welnoto.ischool.util.ToastyUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class HomeFragmentPresenter(private val view: HomeFragmentContract.View) : HomeFragmentContract.Presenter {

    /**
     * Each request overwrites this handle, so after getMenus it refers to the menu request and
     * unSubscribe cancels only that one.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getMessage() {
        val user = UserDbService.getCurrentUserInstance()
        // Nothing happens when no current user is stored, and a null result is ignored, so the
        // message list stays as it was.
        user?.getRecentContactListInMainPageAsync(object : AsyncCallbackWrapper<List<RecentContact>?>() {
            override fun onComplete(result: List<RecentContact>?) {
                if (result != null) {
                    view?.setMessage(result)
                }
            }

        }, 200)
    }

    override fun getUnreadMessageUids() {
        val user = UserDbService.getCurrentUserInstance()
        user?.getRecentContactUnreadUidsAsync(object : AsyncCallbackWrapper<List<Long>?>() {
            override fun onComplete(result: List<Long>?) {
                if (result != null) {
                    view?.setUnreadMessageUids(result)
                }
            }
        })
    }

    override fun getMenus(gid: Long) {
        getBanners(gid)
        getSplashAd(gid)
        // Both success branches and the error branch hide the swipe loading indicator, so a
        // pull-to-refresh ends whatever the outcome.
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 1, object : IAsyncCallback<ApiDataResult<List<NewMenuModel>>?> {
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                view.hideSwipeLoading()
                val menuList = result?.data
                // A null data field counts as a failure, while an empty list is a valid answer
                // shown as the no-menu state.
                if (menuList != null) {
                    if (menuList.isEmpty()) view.setNoMenus() else view.setMenus(menuList)
                } else {
                    view.showError("没有获取到菜单信息!")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息：" + error.error)
                view.hideSwipeLoading()
            }
        })
    }

    private fun getBanners(gid: Long) {
        asyncStub = AppService.getInstance().getNewAdAsync("app_object_banner", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>?> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                val banners = result?.data
                // Null or empty banner data and request errors all hide the banner area.
                if (banners != null && banners.isNotEmpty()) {
                    view?.setBanner(banners)
                } else {
                    view.hideBanner()
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.hideBanner()
            }

        })

    }

    private fun getSplashAd(gid: Long) {
        asyncStub = AppService.getInstance().getNewAdAsync("welcome", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>?> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                val data = result?.data
                if (data != null && data.isNotEmpty()) {
                    val model = data[0]
                    // Only the first ad is used, and it is downloaded only when its id differs
                    // from the cached one. For example, a cached id of 5 and an incoming id of 5
                    // skips the download, while an incoming id of 6 loads it.
                    if (model.id != CacheUtil.getInstance().adId) {
                        model.image = AttachHelper.getBigUrl(model.image)
                        Glide.with(App.getAppContext())
                                .load(model.image)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    // Saving happens only when Glide delivers the bitmap; if
                                    // loading fails nothing is written and the previous cached ad
                                    // stays.
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                        saveFile(resource, model)
                                    }
                                })
                    }
                } else {
                    // When the server returns no welcome ad, every cached ad field is cleared and
                    // saved; a request error instead leaves the cache untouched.
                    with(CacheUtil.getInstance()) {
                        adImagePath = ""
                        adExpireTs = 0
                        adId = 0
                        adUrl = ""
                        adTitle = ""
                        save()
                    }
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {

            }

        })
    }

    fun saveFile(bitmap: Bitmap, ad: NewAdModel) {
        val path = FileUtils.getFileBasePath() + "/pictures"
        val dir = File(Environment.getExternalStorageDirectory(), path)
        if (!dir.exists()) {
            val create = dir.mkdirs()
            // If the folder cannot be created, the cache is not updated, so the ad id stays
            // unrecorded and the next getMenus tries the download again.
            if (!create) {
                ToastyUtil.showError("文件夹创建失败！")
                return
            }
        }

        // The file name is fixed, so each new ad replaces the previous image.
        val file = File(dir, "welcome.jpg")
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            // Cache fields are set only after compress, flush and close complete; an exception
            // skips them, so the same ad is fetched again next time.
            with(CacheUtil.getInstance()) {
                adImagePath = file!!.path
                adExpireTs = ad.offlineTime
                adId = ad.id
                adUrl = ad.url
                adTitle = ad.title
                save()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
