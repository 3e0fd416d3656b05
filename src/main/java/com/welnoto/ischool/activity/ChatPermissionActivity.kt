/*
 * Guides the user through the settings that let chat keep running in the background: a
 * battery-optimization exemption, notification permission, and vendor-specific auto-start or
 * background pages. init fills the title and tip texts, wires the buttons, picks the vendor guide
 * images and special section, then checks the battery exemption and asks for it straight away if
 * it is missing. The battery outcome comes back through onActivityResult with REQUEST_BATTERY.
 * Notification state is re-read in onResume because the notification page is opened without a
 * result. Vendor launchers are run inside showConfirmDialog or goSpecialSetting, which catch their
 * exceptions and show a warning toast.
 */
package com.welnoto.ischool.activity

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnoto.ischool.R
import com.welnoto.ischool.adapter.ChatSettingGuideItem
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_chat_permission.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.powerManager

class ChatPermissionActivity : ActivityBase() {
    companion object {
        /**
         * Request code for the system battery-exemption dialog; onActivityResult only reacts to
         * this code.
         */
        private const val REQUEST_BATTERY = 1000
    }

    override fun getContentViewLayoutID() = R.layout.activity_chat_permission

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.chat_permission_title)
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back))
        titleBar.setLeftButtonOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        // Both tips take the app's label as a format argument so the text names this app; the same
        // label lookup is reused throughout the guide and dialog strings.
        chat_tip.text = getString(R.string.chat_permission_describe, getString(applicationInfo.labelRes))
        white_list_tip.text = getString(R.string.battery_white_list_describe, getString(applicationInfo.labelRes))

        // Listeners and the vendor guide are set up before checkPermission, which may open the
        // system exemption dialog immediately. updateNotify is not called here because onResume
        // runs after init anyway.
        initListener()
        initSpecialSetting()
        checkPermission()
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK flips the battery buttons; a refusal or cancel leaves the set button
        // visible so the user can try again.
        if(resultCode==RESULT_OK){
            when(requestCode){
                REQUEST_BATTERY -> {
                    btn_battery_white_set.visibility = View.GONE
                    btn_battery_white_finish.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return from the notification settings page, so the
        // notify buttons follow whatever the user changed there.
        updateNotify()
    }

    private fun initListener() {
        btn_battery_white_set.setOnClickListener {
            // Below Android M there is no exemption request to make, so the button only shows the
            // failure warning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimizations()
            } else {
                ToastyUtil.showWarning(getString(R.string.setting_fail))
            }
        }

        btn_background_set.setOnClickListener {
            goSetting()
        }

        btn_notify_set.setOnClickListener {
            goNotifySetting()
        }
    }

    /**
     * 初始化特殊设置引导
     */
    private fun initSpecialSetting(){
        // The first matching vendor wins. The branch order is the same as in goSetting, so the
        // guide images and the page the dialog opens belong to the same vendor.
        when {
            OSUtil.isEmUi() -> {
                // EMUI gets no extra special page; the special section is hidden and only the
                // three guide images are shown.
                special_setting.visibility = View.GONE

                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.huawei_1,
                        getString(R.string.setting_huawei_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.huawei_2,
                        getString(R.string.setting_huawei_2, getString(applicationInfo.labelRes))
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.huawei_3,
                        getString(R.string.setting_huawei_3)
                    )
                )

                initGuideView(textListResId.toList())
            }
            OSUtil.isMiUi() -> {
                special_setting.visibility = View.VISIBLE
                special_setting_title.text = getString(R.string.miui_background_title)
                special_setting_describe.text = getString(R.string.miui_background_describe)

                // The MIUI special button opens the powerkeeper hidden-apps config page for this
                // package, passing its package name and label as extras. If that component is
                // absent, startActivity throws and goSpecialSetting turns it into a warning toast.
                btn_special_set.setOnClickListener {
                    goSpecialSetting {
                        val intent  = Intent()
                        intent.component = ComponentName("com.miui.powerkeeper","com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                        intent.putExtra("package_name", packageName)
                        intent.putExtra("package_label", getString(applicationInfo.labelRes))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }

                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.miui_1,
                        getString(R.string.setting_miui_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.miui_2,
                        getString(R.string.setting_miui_2)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.miui_3,
                        getString(R.string.setting_miui_3)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.miui_4,
                        getString(R.string.setting_miui_4, getString(applicationInfo.labelRes))
                    )
                )

                initGuideView(textListResId.toList())
            }
            OSUtil.isOppo() -> {
                special_setting.visibility = View.GONE
                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.oppo_1,
                        getString(R.string.setting_oppo_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.oppo_2,
                        getString(R.string.setting_oppo_2)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.oppo_3,
                        getString(R.string.setting_oppo_3, getString(applicationInfo.labelRes))
                    )
                )
                initGuideView(textListResId.toList())
            }
            OSUtil.isVivo() -> {
                special_setting.visibility = View.VISIBLE
                special_setting_title.text = getString(R.string.vivo_background_title)
                special_setting_describe.text = getString(R.string.vivo_background_describe, getString(applicationInfo.labelRes))

                btn_special_set.setOnClickListener {
                    // The Vivo special button reuses goVIVOSetting, the same launcher that the
                    // background-setting dialog uses for Vivo.
                    goSpecialSetting(::goVIVOSetting)
                }

                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.vivo_1,
                        getString(R.string.setting_vivo_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.vivo_2,
                        getString(R.string.setting_vivo_2)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.vivo_3,
                        getString(R.string.setting_vivo_3)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.vivo_4,
                        getString(R.string.setting_vivo_4, getString(applicationInfo.labelRes))
                    )
                )
                initGuideView(textListResId.toList())
            }
            OSUtil.isMeizu() -> {
                special_setting.visibility = View.GONE
                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.meizu_1,
                        getString(R.string.setting_meizu_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.meizu_2,
                        getString(R.string.setting_meizu_2)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.meizu_3,
                        getString(R.string.setting_meizu_3, getString(applicationInfo.labelRes))
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.meizu_4,
                        getString(R.string.setting_meizu_4)
                    )
                )
                initGuideView(textListResId.toList())
            }
            OSUtil.isSamsung() -> {
                special_setting.visibility = View.GONE
                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.samsung_1,
                        getString(R.string.setting_samsung_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.samsung_2,
                        getString(R.string.setting_samsung_2, getString(applicationInfo.labelRes))
                    )
                )
                initGuideView(textListResId.toList())
            }
            else -> {
                // Fallback for any device not matched above: the special section is hidden and two
                // generic guide images are shown.
                special_setting.visibility = View.GONE
                val textListResId = arrayOf(
                    ChatSettingGuideItem(
                        R.mipmap.normal_1,
                        getString(R.string.setting_normal_1)
                    ),
                    ChatSettingGuideItem(
                        R.mipmap.normal_2,
                        getString(R.string.setting_normal_2)
                    )
                )
                initGuideView(textListResId.toList())
            }
        }
    }

    /**
     * 初始化说明图片
     */
    private fun initGuideView(list: List<ChatSettingGuideItem>){
        // Guide steps scroll horizontally, one item per step, in the same order as the array built
        // in initSpecialSetting.
        recycler_view.layoutManager = LinearLayoutManager(this@ChatPermissionActivity, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = object : BaseRecyclerAdapter<ChatSettingGuideItem>(
            this@ChatPermissionActivity,
            list,
            R.layout.item_whitelist_guide
        ) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                item: ChatSettingGuideItem?,
                position: Int,
                isScrolling: Boolean
            ) {
                // The adapter passes a nullable holder and item; if either is null, the row is
                // left unbound instead of failing.
                holder?.apply {
                    item?.let {
                        setText(com.andedu.teacher.R.id.textView, it.title)
                        // The item's stored image value goes through ResourceHelper.getMipmapId
                        // before it reaches setImageResource.
                        setImageResource(R.id.imageView, ResourceHelper.getMipmapId(it.imgResId))
                    }
                }
            }
        }
    }

    private fun checkPermission() {
        // On versions below M nothing happens here, so both battery buttons keep the visibility
        // set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isIgnoringBatteryOptimizations()) {
                btn_battery_white_set.visibility = View.GONE
                btn_battery_white_finish.visibility = View.VISIBLE
            } else {
                // Opens the system request as soon as the page loads if the app is not yet exempt;
                // the answer arrives in onActivityResult.
                requestIgnoreBatteryOptimizations()
            }
        }
    }

    private fun updateNotify(){
        //判断通知权限
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
            btn_notify_set.visibility = View.GONE
            btn_notify_finish.visibility = View.VISIBLE
        } else {
            btn_notify_set.visibility = View.VISIBLE
            btn_notify_finish.visibility = View.GONE
        }
    }

    /**
     *
     * 返回true表示在忽略列表中
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun isIgnoringBatteryOptimizations() : Boolean{
        // powerManager is Anko's accessor for the system PowerManager; the check is for this app's
        // own package.
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun requestIgnoreBatteryOptimizations() {
        try {
            // The exemption action needs the package URI as its data. If no activity handles it,
            // the exception is only logged and the buttons stay as they are.
            val intent  = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:${packageName}")
            startActivityForResult(intent, REQUEST_BATTERY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty activityDir launches the package's launcher intent. For a package that is missing,
     * that intent is null and startActivity throws. A named activity gets an explicit component
     * and throws ActivityNotFoundException if it is absent. Those exceptions are what drive the
     * fallback chains in the vendor launchers.
     */
    private fun showActivity(packageName: String, activityDir: String = ""){
        if(activityDir.isEmpty()){
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
        } else {
            val intent = Intent()
            intent.component = ComponentName(packageName, activityDir)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Each vendor message passes the app label twice, to match the two placeholders in those
     * strings. Confirming runs the matching launcher inside showConfirmDialog's try block.
     */
    private fun goSetting(){
        when {
            OSUtil.isEmUi() -> {
                val message = getString(R.string.setting_huawei_dialog_describe)
                showConfirmDialog(message, ::goHuaweiSetting)
            }
            OSUtil.isMiUi() -> {
                val message = getString(R.string.setting_miui_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goMiuiSetting)
            }
            OSUtil.isOppo() -> {
                val message = getString(R.string.setting_oppo_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goOPPOSetting)
            }
            OSUtil.isVivo() -> {
                val message = getString(R.string.setting_vivo_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goVIVOSetting)
            }
            OSUtil.isMeizu() -> {
                val message = getString(R.string.setting_meizu_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goMeizuSetting)
            }
            OSUtil.isSamsung() -> {
                val message = getString(R.string.setting_samsung_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goSamsungSetting)
            }
            else -> {
                val message = getString(R.string.setting_normal_dialog_describe)
                showConfirmDialog(message, ::goNormalSetting)
            }
        }
    }

    private fun goNotifySetting() {
        with(Intent()) {
            when {
                // On Android O and later, the standard EXTRA_APP_PACKAGE selects the app on the
                // notification page. Android 5.0 to 7.1 use the "app_package" and "app_uid" extras
                // instead. Older versions fall back to the app details page.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> { //>=8.0
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("app_package", packageName)
                    putExtra("app_uid", applicationInfo.uid)
                }
                else -> {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                }
            }
            // Assigning flags replaces any earlier flags on the intent, leaving only NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirm dismisses it and then runs the action; any
     * exception the launcher throws is logged and shown as a warning toast, so a missing vendor
     * page does not close this activity.
     */
    private fun showConfirmDialog(content: String, action: () -> Unit){
        alert {
            isCancelable = true
            title = getString(R.string.setting_dialog_title)
            message = content

            negativeButton(R.string.setting_dialog_cancel) {
                it.dismiss()
            }

            positiveButton(R.string.setting_dialog_confirm) {
                it.dismiss()
                try {
                    action()
                } catch (e: Exception){
                    e.printStackTrace()
                    ToastyUtil.showWarning(getString(R.string.setting_fail))
                }
            }
        }.show()
    }

    //region 特殊设置

    private fun goHuaweiSetting(){
        // Tries Huawei's startup-manager list first and BootStartActivity second. If the second
        // also fails, the exception reaches showConfirmDialog's catch.
        try {
            showActivity("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } catch (exp : Exception){
            //上面的页面打不开时改用另一个启动管理页面
            showActivity("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }
    }

    /**
     * The single MIUI auto-start page has no fallback; a failure goes straight to the caller's
     * catch.
     */
    private fun goMiuiSetting(){
        showActivity("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity")
    }

    /**
     * Tries four manager packages in turn, and each failure moves on to the next. Only a failure
     * of the last one reaches the caller and shows the warning toast.
     */
    private fun goOPPOSetting(){
        try {
            showActivity("com.coloros.phonemanager")
        } catch (e1 : Exception){
            try {
                showActivity("com.oppo.safe")
            } catch (e2 : Exception){
                try {
                    showActivity("com.coloros.oppoguardelf")
                } catch (e3 : Exception){
                    showActivity("com.coloros.safecenter")
                }
            }
        }
    }

    /**
     * Referenced both from the Vivo background dialog and from the Vivo special button.
     */
    fun goVIVOSetting(){
        showActivity("com.iqoo.secure")
    }

    private fun goMeizuSetting(){
        showActivity("com.meizu.safe")
    }

    /**
     * Tries com.samsung.android.sm_cn first and falls back to com.samsung.android.sm.
     */
    private fun goSamsungSetting(){
        try {
            showActivity("com.samsung.android.sm_cn")
        } catch (e : Exception){
            showActivity("com.samsung.android.sm")
        }
    }

    private fun goLetvSetting(){
        showActivity(
            "com.letv.android.letvsafe",
            "com.letv.android.letvsafe.AutobootManageActivity"
        )
    }

    private fun goSmartisanSetting(){
        showActivity("com.smartisanos.security")
    }

    /**
     * The system app details page for this package; it is the launcher used for every device that
     * matches no vendor check.
     */
    private fun goNormalSetting(){
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:${packageName}")
        startActivity(intent)
    }

    /**
     * 跳转到特殊设置页面
     */
    fun goSpecialSetting(action: () -> Unit){
        // Unlike showConfirmDialog, the exception is not logged here; the user only sees the
        // warning toast.
        try {
            action()
        } catch (e: Exception){
            ToastyUtil.showWarning(getString(R.string.setting_fail))
        }
    }
    //endregion
}
