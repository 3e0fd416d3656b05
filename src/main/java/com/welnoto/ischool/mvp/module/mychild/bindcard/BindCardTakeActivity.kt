/*
 * Takes one photo for a given uid and angle and passes it on for confirmation. The camera runs
 * only between onResume and onPause, and the shutter button calls takePicture. The callback
 * registered in init writes the bytes to a cache file named from uid and angle, starts
 * BindCardTakeEndActivity with its path and closes this screen. start is the entry point: it puts
 * title, uid and angle into the intent that the lazy properties read back.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.cameraview.CameraView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.ToastyUtil
import com.zhy.autolayout.AutoRelativeLayout

import java.io.File

/**
 * 拍照采集: the camera (front first) with the hint for this angle; the shutter saves the picture
 * and opens BindCardTakeEndActivity to confirm it, the switch turns the camera, the exit closes.
 */
class BindCardTakeActivity : ActivityBase() {

    @JvmField
    var mCameraView: CameraView? = null
    @JvmField
    var mTextView: TextView? = null
    @JvmField
    var mBottomLayout: AutoRelativeLayout? = null

    /**
     * Read from the intent on first use; a missing string becomes "" and a missing angle becomes
     * 0.
     */
    private val title by lazy { intent.getStringExtra(TITLE) ?: "" }
    private val uid by lazy { intent.getStringExtra(UID) ?: "" }
    private val angle by lazy { intent.getIntExtra(ANGLE, 0) }

    override fun getContentViewLayoutID() = R.layout.activity_bind_card_take

    override fun init(savedInstanceState: Bundle?) {
        mTextView?.text = title
        mCameraView?.facing = CameraView.FACING_FRONT
        mCameraView?.addCallback(object : CameraView.Callback() {
            override fun onPictureTaken(cameraView: CameraView, data: ByteArray) {
                // One file per uid and angle: uid "42" with angle 1 gives bind_card_42_1.jpg, and
                // a retake for the same angle overwrites it.
                val file = File(cacheDir, "bind_card_${uid}_$angle.jpg")
                try {
                    file.writeBytes(data)
                } catch (e: Exception) {
                    ToastyUtil.showError(getString(R.string.user_take_fail))
                    return
                }
                BindCardTakeEndActivity.start(this@BindCardTakeActivity, file.path, uid, angle)
                // Closing here means going back from the confirm screen does not return to the
                // camera.
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mCameraView?.start()
    }

    override fun onPause() {
        // Stopped before super.onPause, so the camera is released whenever the screen leaves the
        // foreground; onResume restarts it.
        mCameraView?.stop()
        super.onPause()
    }

    fun onViewClicked(v: View) {
        when (v.id) {
            R.id.icon_exit -> finish()
            R.id.btn_take_picture -> mCameraView?.takePicture()
            R.id.icon_switch -> mCameraView?.let {
                // Any facing other than front turns to front.
                it.facing = if (it.facing == CameraView.FACING_FRONT) CameraView.FACING_BACK else CameraView.FACING_FRONT
            }
        }
    }

    companion object {
        private const val TITLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_TITLE"
        private const val UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_UID"
        private const val ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity_ANGLE"

        /**
         * A null title or uid is stored as null and read back as "".
         */
        fun start(context: Context, title: String?, uid: String?, angle: Int) {
            val intent = Intent(context, BindCardTakeActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(UID, uid)
            intent.putExtra(ANGLE, angle)
            context.startActivity(intent)
        }
    }
}
