/*
 * Pairs a presenter that takes a search key with a view that receives the matching app items.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app.search

import com.welnoto.ischool.model.NewMenuModel

interface SearchContract {
    interface Presenter {
        fun filter(key: String)
    }

    interface View {
        fun updateApp(apps: List<NewMenuModel.NewMenuItem>)
    }
}
