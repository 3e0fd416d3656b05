/*
 * Lets the user type or scan a card number and submit it for binding to the user and school given
 * by the caller. start packs the ids, name and current number into extras. init prefills the
 * field, and scanning asks for camera permission before the capture screen opens, then refills the
 * field on return. The bind button hands the text to the presenter, which calls back showError or
 * setSuccess.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dtr.zxing.activity.CaptureActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.extension.updateCursorLocation
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_bind_card_scan.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class BindCardScanActivity : ActivityBase(), BindCardScanContract.BindCardScanView {
    companion object {
        private const val EXTRA_USER_ID = "bind_card_scan.uid"
        private const val EXTRA_SCHOOL_ID = "bind_card_scan.school_id"
        private const val EXTRA_USER_NAME = "bind_card_scan.user_name"
        /**
         * Keys both the incoming number and the one sent back in the result intent.
         */
        const val EXTRA_CARD_NUM = "bind_card_scan.card_num"

        private const val REQUEST_CODE = 0

        fun start(activity: Activity,
                  requestCode: Int,
                  uid: Long,
                  sid: Long,
                  userName: String,
                  cardNum: String) {

            activity.startActivityForResult<BindCardScanActivity>(requestCode,
                    EXTRA_USER_ID to uid,
                    EXTRA_SCHOOL_ID to sid,
                    EXTRA_USER_NAME to userName,
                    EXTRA_CARD_NUM to cardNum)
        }
    }

    /**
     * Falls back to 0 when the extra is missing and is passed on to setCard as is; schoolId does
     * the same.
     */
    val userId by lazy {
        intent.getLongExtra(EXTRA_USER_ID, 0)
    }

    val username by lazy {
        intent.getStringExtra(EXTRA_USER_NAME) ?: ""
    }

    val schoolId by lazy {
        intent.getLongExtra(EXTRA_SCHOOL_ID, 0)
    }

    val presenter by lazy {
        BindCardScanPresenterImpl(this)
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_bind_card_scan

    private val rxPermissions by lazy {
        RxPermissions(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.child_info_bind_card)
        titleBar.setLeftButtonAsFinish(this)
        text_name.text = username

        // 扫一扫按钮
        scan_btn.onClick {
                // If the camera permission is refused, a warning is shown and the capture screen
                // never opens.
                rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe {
                        if(it) {
                            startActivityForResult<CaptureActivity>(REQUEST_CODE)
                        } else {
                            ToastyUtil.showWarning(getString(R.string.bind_card_no_permission))
                        }
                    }
        }

        // 绑定按钮
        bind_btn.onClick {
            presenter.setCard(userId, schoolId, edit_text_num.text.toString())
        }

        // A missing extra gives null, which showCard turns into an empty field.
        val cardNum = intent.getStringExtra(EXTRA_CARD_NUM)
        showCard(cardNum)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled scan ends here, so the field keeps its text.
        if(resultCode != Activity.RESULT_OK) return

        if(requestCode == REQUEST_CODE) {
            // 二维码返回的内容
            val cardNum = data?.extras?.getString("result")

            showCard(cardNum)
        }
    }

    /**
     * Shared by the prefill and the scan result; a null number becomes an empty string.
     */
    private fun showCard(number: String?) {
        edit_text_num.setText(number?:"")
        edit_text_num.updateCursorLocation()
        edit_text_num.showSKB()
    }

    // ---------------------------------
    //               View接口
    // ---------------------------------
    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    /**
     * Called by the presenter after binding succeeds; the caller gets RESULT_OK and the number
     * under EXTRA_CARD_NUM in its onActivityResult.
     */
    override fun setSuccess(number: String) {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_CARD_NUM, number)
        setResult(Activity.RESULT_OK, returnIntent)
        ToastyUtil.showInfo(getString(R.string.bind_card_success))
        finish()
    }
}
