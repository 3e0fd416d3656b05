/*
 * Defines the contract between the child-list screen and its presenter. Each outcome of getChild
 * reaches the view as either getChildSuccess or getChildFail.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface MyChildContract {
    interface MyChildView: BaseView{
        fun getChildSuccess(childList: List<NewChildInfo>)
        fun getChildFail(msg: String)
    }
    interface Presenter : BasePresenter {
        fun getChild()
    }
}
