/*
 * Shows a QR code for a chosen school and fetches a new one each time the current code's expiry
 * timer fires. At start-up the presenter loads the school list; setSchoolList picks a school and
 * requests its code; refreshQRCode decodes and shows the code and schedules the next request.
 * Failures switch to the error layout, whose retry button uses currentSchoolId again. While the
 * screen is resumed the window runs at full brightness, and onPause sets it back to the system
 * value. The popup selector changes currentSchoolId and starts a new fetch.
 */
package com.welnoto.ischool.mvp.module.qrcode

import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School
import com.welnoto.ischool.util.ImageUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.UnitUtil
import com.welnoto.ischool.view.ListPopupWindow

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_qrcode.*

import org.jetbrains.anko.textColor

class QRCodeActivity : ActivityBase(), QRCodeContract.View {

    private val presenter : QRCodePresenter by lazy {
        QRCodePresenter(this)
    }
    // system brightness captured once, restored when the screen is left
    private val brightness : Int by lazy { getScreenBrightness() }

    private var disposable: Disposable? = null

    val schools = mutableListOf<School>()
    /**
     * Stays 0 until setSchoolList runs; retry, the timer and the selector all read it at the
     * moment they call the presenter.
     */
    var currentSchoolId = 0L

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_qrcode
    }

    override fun onResume() {
        super.onResume()
        // 255 / 255f gives 1.0f, the maximum window brightness.
        setAppScreenBrightness(255)
    }

    override fun onPause() {
        super.onPause()
        // The first read of the lazy value happens here, so the system setting is read at the
        // first pause.
        setAppScreenBrightness(brightness)
    }

    override fun onDestroy() {
        // Stops the presenter's latest request and the pending refresh timer before the activity
        // is torn down.
        presenter.unSubscribe()
        disposable?.dispose()
        super.onDestroy()
    }

    override fun init(savedInstanceState: Bundle?) {

        titleBar.setTitle(R.string.qrcode_in_school)

        titleBar.setLeftButtonText(ResourceHelper.getString(R.string.icon_arrowBleft))
        titleBar.setLeftButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        qrcodeRetry.setOnClickListener {
            presenter.getQRCode(currentSchoolId)
        }

        initSchoolSelector()

        presenter.getSchoolList()
    }

    override fun setSchoolList(schools: List<School>) {
        this.schools.clear()
        this.schools.addAll(schools)

        // The first school is the default, and the next block overrides it if the user's last
        // selected school is in the list. For example, with schools [A(1), B(2)] and
        // lastSelectedSchoolId 2, B is shown; with 5, A stays.
        this.schools.firstOrNull()?.let {
            schoolSb.setTitleText(it.name)
            currentSchoolId = it.id
        }

        this.schools.firstOrNull {
            it.id == UserConfig.getCurrentUserInstance().lastSelectedSchoolId
        }?.let {
            schoolSb.setTitleText(it.name)
            currentSchoolId = it.id
        }

        presenter.getQRCode(currentSchoolId)
    }

    override fun getSchoolListFail(msg: String) {

        ToastyUtil.showError(msg)
        finish()
    }

    override fun refreshQRCode(qrcode: QRCode) {

        val bitmap = ImageUtil.decodeString(qrcode.image, 0)
        // A bitmap that cannot be decoded is handled like a failed fetch.
        if(bitmap == null) {
            getQRFaile("")
            return
        }

        qrcodeLayout.visibility = View.VISIBLE
        qrcodeErrorLayout.visibility = View.GONE

        qrIv.setImageBitmap(bitmap)

        // Only one refresh timer may be pending; without this each refresh would add another
        // timer, and fetches would multiply.
        if(disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }

        // reload the code once it expires
        disposable = Observable.timer(qrcode.expire.toLong(), TimeUnit.SECONDS)
                .subscribe(object : Consumer<Long> {
                    // Fires once after expire seconds and requests a new code with the same
                    // lifetime. For example, expire 15 leads to a new fetch 15 s later, which asks
                    // for another 15 s code.
                    override fun accept(t: Long?) {
                        presenter.getQRCode(currentSchoolId, qrcode.expire)
                    }
                })
    }

    override fun getQRFaile(msg: String) {
        qrcodeLayout.visibility = View.GONE
        qrcodeErrorLayout.visibility = View.VISIBLE
    }

    private fun getScreenBrightness(): Int {
        // Returns 125 when the system setting is not present.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    /**
     * 设置本APP屏幕亮度值
     */
    private fun setAppScreenBrightness(brightness: Int) {
        val layoutParams = window.attributes
        // Window brightness is a 0..1 float, so the 0..255 value is scaled; 125 becomes about
        // 0.49.
        layoutParams.screenBrightness = brightness / 255f
        window.attributes = layoutParams
    }

    private fun initSchoolSelector() {

        schoolSb.setOnClickListener {

            if(schools.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.qrcode_no_school))
                return@setOnClickListener
            }

            val popWindow = ListPopupWindow(this, UnitUtil.dip2px(275f))
            popWindow.titleVisible(false)
            popWindow.setContentListAdapter(object : BaseListAdapter<School>(this, schools, R.layout.view_school_item) {
                override fun convert(holder: BaseListViewHolder?, item: School?, position: Int) {
                    holder?.setText(R.id.schoolNameTv, item?.name ?: "")

                    // The row for currentSchoolId is bold black with chooseTv shown; every other
                    // row is gray, normal weight, with chooseTv gone.
                    if(item?.id == currentSchoolId) {
                        holder?.getView<TextView>(R.id.schoolNameTv)?.apply {
                            textColor = ResourceHelper.getColor(R.color.black1, false)
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                        holder?.setViewVisible(R.id.chooseTv, View.VISIBLE)
                    } else {
                        holder?.getView<TextView>(R.id.schoolNameTv)?.apply {
                            textColor = ResourceHelper.getColor(R.color.gray4, false)
                            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                        holder?.setViewVisible(R.id.chooseTv, View.GONE)
                    }
                }
            })

            // position indexes the same schools list the adapter displays.
            popWindow.setListItemClickListener { _, _, position, _ ->

                currentSchoolId = schools[position].id

                schoolSb.setTitleText(schools[position].name)

                popWindow.dismiss()

                presenter.getQRCode(currentSchoolId)
            }

            val location = IntArray(2)
            schoolSb.getLocationOnScreen(location)

            // Centres the popup horizontally and places it 10dp below the selector. For example,
            // with a 1080 px screen and an 825 px popup, x is 127.
            popWindow.showAtLocation(schoolSb,
                    Gravity.NO_GRAVITY,
                    (ScreenUtil.getScreenWidth() - popWindow.width) / 2,
                    location[1] + schoolSb.height + UnitUtil.dip2px(10f))
        }

    }

}
