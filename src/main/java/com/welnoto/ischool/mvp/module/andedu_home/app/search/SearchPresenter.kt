/*
 * Filters a fixed list of app items by a case-sensitive substring match on title and sends the
 * result to the view.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app.search

import com.welnoto.ischool.model.NewMenuModel

class SearchPresenter(private val view: SearchContract.View,
                      private val menus: List<NewMenuModel.NewMenuItem>) : SearchContract.Presenter {
    override fun filter(key: String) {
        // An empty key clears the results instead of matching every item.
        val list = if (key.isNullOrEmpty())
            emptyList()
        else
            menus.filter {
                it.title.contains(key)
            }
        view.updateApp(list)
    }

}
