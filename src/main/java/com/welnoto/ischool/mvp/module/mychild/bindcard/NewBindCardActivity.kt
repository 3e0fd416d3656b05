/*
 * Shows a child's stored face image and lets the user capture a new one for the child whose uid
 * was passed in. A launch without a uid closes the screen in beforeInit, and each onStart asks the
 * presenter for the identify images. The view callbacks use that data: updateImage shows the entry
 * with angle 13, and needBiopsy stores a flag. The start button first asks for camera permission.
 * takeFaceInfo then picks the liveness screen or the plain capture screen from that flag.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.Manifest
import android.content.Context
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.IdentifyImageList
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_new_bind_card.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

class NewBindCardActivity : ActivityBase(), BindCardContract.BindCardView {
    override fun detectFaceSuccess() {}

    override fun hideSwipeLoading() {}

    override fun showSwipeLoading() {}

    /**
     * Starts false, so until needBiopsy(true) arrives the start button opens BindCardTakeActivity
     * rather than BDFaceLivenessActivity.
     */
    private var needBio = false
    private val presenter by lazy { BindCardPresenterImpl(this) }
    private val uid by lazy {
        // A missing extra becomes "", which beforeInit treats as "no uid".
        intent?.getStringExtra(UID) ?: ""
    }

    override fun init(savedInstanceState: Bundle?) {
        head_bg.backgroundColor = ResourceHelper.getColor(R.color.main_color, false)
        backBtn.setOnClickListener { finish() }
        startBtn.setOnClickListener {
            // takeFaceInfo runs only when the permission is granted; a denial emits false and
            // nothing happens.
            rxPermission.request(Manifest.permission.CAMERA).subscribe {
                if (it) {
                    takeFaceInfo()
                }
            }
        }
    }

    val rxPermission : RxPermissions by lazy {
        RxPermissions(this)
    }

    fun takeFaceInfo() {
        if (needBio) {
            // 13 is the same angle value that updateImage filters on, so the captured image is the
            // one this screen later shows.
            BDFaceLivenessActivity.start(this , uid, 13)
        } else {
            BindCardTakeActivity.start(this , getResourceString(R.string.bind_card_mid_face), uid , 13)
        }
    }

    override fun getContentViewLayoutID() = R.layout.activity_new_bind_card

    override fun beforeInit() {
        super.beforeInit()
        // An empty uid closes the screen, because every request and capture here is keyed by it.
        if (uid.isEmpty()) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart rather than init, so coming back from a capture screen fetches the
        // list again and shows the new image.
        presenter.getIdentifyImage(uid)
    }

    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    override fun updateImage(data: MutableList<IdentifyImageList.IdentifyImageModel>?) {
        data?.let {
            for (model in data) {
                // Only angle 13 entries are used; if several match, each starts its own load into
                // imageIv and the last one to finish stays shown.
                if (model.angle != 13) {
                    continue
                }
                stateTv.text = resources.getString(R.string.image_capture_yes)
                var url = model.current.image
                if (url.isNotEmpty() && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
                    url = AttachHelper.getMiddleUrl(url)
                }
                Glide.with(this)
                        .load(url)
                        .dontAnimate()
                        .into(object : SimpleTarget<GlideDrawable>() {
                            override fun onResourceReady(drawable: GlideDrawable?, animation: GlideAnimation<in GlideDrawable>?) {
                                imageIv.setImageDrawable(drawable)
                            }

                        })
            }
        }
    }

    override fun needBiopsy(needed: Boolean) {
        needBio = needed
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    companion object {
        /**
         * Extra key under which start stores the uid and from which the lazy uid reads it.
         */
        private const val UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity_UID"
        fun start(context: Context, uid: String) {
            context.startActivity<NewBindCardActivity>(UID to uid)
        }
    }

}
