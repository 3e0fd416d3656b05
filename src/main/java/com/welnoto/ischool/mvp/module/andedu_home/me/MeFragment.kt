/*
 * Shows the signed-in user's profile tab and sends its rows to other screens, a logout dialog or
 * an avatar change. init sets up the click listeners. When ProjectVersion.isParent() is true, init
 * also asks the presenter for the children, which come back through setChildren and decide what
 * the children row opens. The avatar change runs as a chain of callbacks: selectPhoto offers
 * camera or album, takePhoto may first ask for the camera permission, and onActivityResult sends
 * the picture to a crop and the cropped file to the presenter. photoUri and cropUri carry the
 * picture from one step to the next, so each step reads the Uri the step before it stored.
 */
package com.welnoto.ischool.mvp.module.andedu_home.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.SettingActivity
import com.welnoto.ischool.activity.UserInfoActivity
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.mvp.module.login.NewLoginActivity
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.PhotoUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import com.welnoto.ischool.view.SelectDialog
import java.io.File

/**
 * The "me" tab of the home screen: the user (name, signature, avatar, which a tap changes by a
 * photo or an album picture), personal info, the children of a parent, settings and logging out,
 * which opens the login screen and closes the home screen. The avatar pictures come back to the
 * home activity, which hands results 50 (photo), 60 (album) and 70 (crop) on to here.
 */
class MeFragment : FragmentBase(), MeFragmentContract.View {

    /**
     * The three request codes are matched in onActivityResult, and PERMISSION_CAMERA in
     * onRequestPermissionsResult.
     */
    companion object {
        private const val REQUEST_PHOTO = 50
        private const val REQUEST_ALBUM = 60
        private const val REQUEST_CROP = 70
        private const val PERMISSION_CAMERA = 1
    }

    /**
     * Kotlin lazy builds the presenter on its first use, whether that is init, a click or
     * onDestroy.
     */
    private val presenter by lazy { MeFragmentPresenter(this) }
    /**
     * This holds the last list given to setChildren. It stays empty until then, and a tap on the
     * children row while it is empty only shows an info toast.
     */
    private val children = mutableListOf<NewChildInfo>()
    /**
     * This is the Uri the camera writes the photo to, set by takePhoto or after the permission is
     * granted. The REQUEST_PHOTO branch starts a crop only when it is set.
     */
    private var photoUri: Uri? = null
    /**
     * startPhotoZoom returns this Uri for the cropped picture, and the REQUEST_CROP branch reads
     * the file path from it.
     */
    private var cropUri: Uri? = null

    override fun getContentViewLayoutID() = R.layout.fragment_edu_me

    override fun init(savedInstanceState: Bundle?) {
        val view = requireView()
        view.findViewById<View>(R.id.me_avatar).setOnClickListener { selectPhoto() }
        view.findViewById<View>(R.id.me_user_info).setOnClickListener {
            IntentUtil.newIntent(activity, UserInfoActivity::class.java)
        }
        view.findViewById<View>(R.id.me_setting).setOnClickListener {
            IntentUtil.newIntent(activity, SettingActivity::class.java)
        }
        view.findViewById<View>(R.id.me_logout).setOnClickListener { confirmLogout() }
        val childrenRow = view.findViewById<View>(R.id.me_children)
        // The children row keeps the visibility its layout gives it unless the user is a parent;
        // only then is it shown, made clickable and its data requested.
        if (ProjectVersion.isParent()) {
            childrenRow.visibility = View.VISIBLE
            childrenRow.setOnClickListener { openChildren() }
            // The answer arrives later through setChildren, so a tap before then finds an empty
            // list.
            presenter.getChildren(1)
        }
        // This fills the header at once, and onResume fills it again each time the fragment
        // resumes.
        updateUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // the user may have changed in the screens opened from here
        updateUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    override fun updateUserInfo() {
        // The method returns with no change when the fragment has no view or AppService has no
        // current user, so a call from onResume or the presenter never reads missing views.
        val view = view ?: return
        val user = AppService.getInstance().currentUser ?: return
        view.findViewById<TextView>(R.id.me_name).text = user.userName
        // An empty or null signature shows the placeholder string instead of a blank line.
        view.findViewById<TextView>(R.id.me_sign).text =
            if (TextUtils.isEmpty(user.signature)) getString(R.string.me_sign_empty) else user.signature
        // With no icon, the avatar view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(user.icon)) {
            GlideUtil.setAvatar(user.icon, view.findViewById<ImageView>(R.id.me_avatar))
        }
    }

    override fun setChildren(children: List<NewChildInfo>) {
        // The list is replaced, not appended to, so a repeated answer leaves one copy of each
        // child.
        this.children.clear()
        this.children.addAll(children)
    }

    override fun logoutSuccess() {
        IntentUtil.newIntent(activity, NewLoginActivity::class.java, mapOf(NewLoginActivity.IS_FIRST_IN to false))
        // the home screen closes on this, so Back from the login screen leaves the app
        BroadcastUtil.sendBroadcast(Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"))
    }

    /** One child opens its page, more open the list. */
    private fun openChildren() {
        // Example: with exactly one child, the tap opens that child's page using children[0].uid;
        // with two or more, it opens the list screen instead.
        when {
            children.isEmpty() -> ToastyUtil.showInfo("当前用户没有孩子信息！")
            children.size == 1 -> MyChildInfoActivity.start(activity, children[0].uid)
            else -> IntentUtil.newIntent(activity, MyChildListActivity::class.java)
        }
    }

    private fun confirmLogout() {
        // Only the positive button calls presenter.logout(), and logoutSuccess runs only when the
        // presenter reports back. The negative button just closes the dialog.
        AlertDialog(activity).builder()
            .setMsg(getString(R.string.me_logout_confirm))
            .setPositiveButton(getString(R.string.alert_dialog_positive)) { presenter.logout() }
            .setNegativeButton(getString(R.string.alert_dialog_negative)) { }
            .show()
    }

    private fun selectPhoto() {
        val names = listOf(getString(R.string.take_photos), getString(R.string.choose_photos))
        // Position 0 of names is the camera and any other position is the album. The album path
        // needs no permission check here.
        SelectDialog(requireActivity(), R.style.transparentFrameWindowStyle, { _, _, position, _ ->
            if (position == 0) takePhoto() else PhotoUtil.getIconFromPhoto(requireActivity())
        }, names).show()
    }

    private fun takePhoto() {
        // With the camera permission already granted, the camera starts at once; otherwise
        // onRequestPermissionsResult starts it once the user grants the permission.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            photoUri = PhotoUtil.camera(requireActivity())
        } else {
            // Fragment.requestPermissions delivers the answer to this fragment's own
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CAMERA) {
            // The Android platform returns an empty grantResults when the request is interrupted,
            // so that case counts as a denial and shows the error toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoUri = PhotoUtil.camera(requireActivity())
            } else {
                ToastyUtil.showError("调用系统相机失败，请前往设置允许应用打开相机！")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled camera or a null photoUri ends the flow here, with no crop.
            REQUEST_PHOTO -> if (resultCode == Activity.RESULT_OK && photoUri != null) {
                cropUri = PhotoUtil.startPhotoZoom(requireActivity(), photoUri)
            }
            // Album results are judged only by their data Uri; a result with no data starts no
            // crop.
            REQUEST_ALBUM -> if (data?.data != null) {
                cropUri = PhotoUtil.startPhotoZoom(requireActivity(), data.data)
            }
            REQUEST_CROP -> if (resultCode == Activity.RESULT_OK && cropUri != null) {
                // A null path from the crop result means nothing is uploaded.
                val path = PhotoUtil.getImageUrlFromActivityResult(requireContext(), cropUri)
                if (path != null) {
                    presenter.setUserAvatar(File(path))
                }
            }
        }
    }

    /**
     * This tab does no work in any of the four visibility callbacks; the header is refreshed in
     * onResume instead.
     */
    override fun onFirstUserVisible() {
    }

    override fun onUserVisible() {
    }

    override fun onFirstUserInVisible() {
    }

    override fun onUserInvisible() {
    }
}
