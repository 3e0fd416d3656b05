/*
 * Loads menu groups and filter options through AppService callbacks and keeps the latest menu
 * groups in memory for flattening and filtering. getCacheMenuItems and filterMenu read only that
 * cache, which starts empty, so they return nothing until a getMenus call has completed. Both
 * async loads store their handle in the same field, so unSubscribe cancels only the request
 * started most recently.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel

class AppFragmentPresenter(private val view: AppFragmentContract.View) : AppFragmentContract.Presenter {

    private var asyncStub: IAsyncResult? = null
    private val menus: MutableList<NewMenuModel> by lazy {
        ArrayList<NewMenuModel>()
    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun subscribe() {
    }

    override fun getMenus(gid: Long) {
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 2, object : IAsyncCallback<ApiDataResult<List<NewMenuModel>>> {
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                view.hideSwipeLoading()
                val data = result?.data
                if (data != null) {
                    // Clearing before adding makes a refresh replace the groups instead of
                    // duplicating them, and menusStandby tells the view the cache is ready.
                    menus.clear()
                    menus.addAll(data)
                    view.menusStandby()
                } else
                    view.showError("没有获取到菜单信息!")
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息：" + error.error)
                view.hideSwipeLoading()
            }
        })
    }

    override fun getFilter() {
        asyncStub = AppService.getInstance().getMyAppObjectFilterAsync(object : IAsyncCallback<ApiDataResult<NewMenuItemFilter>> {
            override fun onComplete(result: ApiDataResult<NewMenuItemFilter>?) {
                // A null result compares unequal to 0 and reaches the error branch, where
                // resultMsg appears as null; a success code with null data shows nothing at all.
                if (result?.resultCode == 0) {
                    val data = result.data
                    if (data != null) {
                        view.setFilter(data)
                    }
                } else
                    view.showError("获取到分类信息失败: " + result?.resultMsg)
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到分类信息：" + error.error)
            }
        })
    }

    override fun getCacheMenuItems(): List<NewMenuModel.NewMenuItem> {
        val items = mutableListOf<NewMenuModel.NewMenuItem>()
        menus.forEach {
            items.addAll(it.list)
        }
        return items
    }

    /**
     * Builds new groups that copy title and order and keep only the items passing all three
     * matchers, leaving the cache unchanged; a group whose items all fail is still kept, with an
     * empty list.
     */
    override fun filterMenu(grade: Int, subject: Int, category: Int) {
        val filterMenuList = ArrayList<NewMenuModel>(menus.size)
        menus.forEach {
            val menu = NewMenuModel()
            menu.title = it.title
            menu.order = it.order
            val item = it.list.filter { item ->
                item.matchGrade(grade) && item.matchSubject(subject) && item.matchCategory(category)
            }
            menu.list = item
            filterMenuList.add(menu)
        }
        view.setFilterMenus(filterMenuList)
    }
}
