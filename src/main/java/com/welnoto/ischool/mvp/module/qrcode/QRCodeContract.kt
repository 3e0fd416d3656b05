/*
 * Defines the QR screen's two sides: the presenter loads schools and QR codes, and the view
 * receives each result or failure message. getQRCode's expire defaults to 15.
 */
package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface QRCodeContract  {
    interface Presenter : BasePresenter {

        fun getSchoolList()

        fun getQRCode(schoolId: Long, expire: Int = 15)
    }

    interface View : BaseView {

        fun setSchoolList(schools: List<School>)

        fun getSchoolListFail(msg: String)

        fun refreshQRCode(qrcode: QRCode)

        fun getQRFaile(msg: String)
    }
}
