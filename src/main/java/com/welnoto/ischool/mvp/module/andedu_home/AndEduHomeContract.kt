/*
 * Contract for the AndEduHome screen: the presenter loads groups and saves the chosen one, and the
 * view receives the outcome through setGroups, updateGroup, noGroup or showError.
 */
package com.welnoto.ischool.mvp.module.andedu_home

import com.welnoto.ischool.model.Group
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface AndEduHomeContract {
    interface Presenter : BasePresenter{
        /**
         * 获取组数据
         */
        fun getGroups(needSave: Boolean = true)

        /**
         * 保存班级
         */
        fun saveGroup(group: Group);
    }

    interface View : BaseView {
        fun setGroups(groups: List<Group>)

        fun showError(msg: String)

        fun updateGroup(group: Group)

        fun noGroup()
    }
}
