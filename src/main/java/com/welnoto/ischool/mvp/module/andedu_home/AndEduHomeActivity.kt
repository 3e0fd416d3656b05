/*
 * Hosts the four-tab home screen: a radio group of tab buttons switches among home, app, resource
 * and me fragments inside one container, and a title bar shows and switches the current class
 * group. Setup runs in init, which starts the push service, registers a vendor push token, loads
 * the group, registers a logout receiver and adds the home fragment. The presenter fetches groups
 * and calls back through setGroups, updateGroup, noGroup and showError. Those callbacks keep
 * groupId current and refresh the home and app fragments. The fragments read groupId through the
 * HostController methods.
 */
package com.welnoto.ischool.mvp.module.andedu_home

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.heytap.msp.push.HeytapPushManager
import com.huawei.android.hms.agent.HMSAgent
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatPermissionActivity
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.model.Group
import com.welnoto.ischool.mvp.module.andedu_home.app.AppFragment
import com.welnoto.ischool.mvp.module.andedu_home.home.HomeFragment
import com.welnoto.ischool.mvp.module.andedu_home.me.MeFragment
import com.welnoto.ischool.mvp.module.andedu_home.resource.ResourceFragment
import com.welnoto.ischool.mvp.module.home.LogoutReceiver
import com.welnoto.ischool.receiver.MIPushReceiver
import com.welnoto.ischool.receiver.OppoCompatiblePushService
import com.welnoto.ischool.receiver.VivoPushReceiver
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.AndroidWorkaround
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.IconRadioButton
import com.welnoto.ischool.view.IconTextView
import com.welnoto.ischool.view.ListDialog
import com.welnoto.ischool.view.PrivacyDialog
import org.jetbrains.anko.alert

class AndEduHomeActivity : ActivityBase(), HostController,
    RadioGroup.OnCheckedChangeListener, AndEduHomeContract.View {
    private var currentIndex = 0
    private var groupId: Long = 0
    /**
     * Created lazily on first access, which is the subscribe call in beforeInit; onDestroy later
     * unsubscribes the same instance.
     */
    private val presenter by lazy {  AndEduHomePresenter(this) }

    private val homeFragment = HomeFragment()
    private val appFragment = AppFragment()
    private val resourceFragment = ResourceFragment()
    private val meFragment = MeFragment()
    /**
     * The list order fixes the tab index: 0 home, 1 app, 2 resource, 3 me. currentIndex,
     * previousIndex and the three tab lists below all index into it.
     */
    private val fragments = listOf(homeFragment, appFragment, resourceFragment, meFragment)

    /**
     * Starts at 0 to match the home fragment that init adds first, so the first tab change hides
     * the right fragment.
     */
    private var previousIndex = currentIndex

    /**
     * Lazy because findViewById only works after the content view exists, and property
     * initializers run before that.
     */
    private val tabButtons by lazy { listOf<IconRadioButton>(findViewById(R.id.tab_btn_main), findViewById(R.id.tab_btn_app), findViewById(R.id.tab_btn_resource) , findViewById(R.id.tab_btn_me)) }
    private val tabIcons = listOf(R.string.icon_edu_home, R.string.icon_edu_app, R.string.icon_edu_resource, R.string.icon_edu_me)
    private val tabSolidIcons = listOf(R.string.icon_edu_home_solid, R.string.icon_edu_app_solid, R.string.icon_edu_resource_solid, R.string.icon_edu_me_solid)
    private val tabTitles = listOf(R.string.edu_home, R.string.edu_app, R.string.edu_resource, R.string.edu_me)

    private val groups = mutableListOf<Group>()

    private val logoutReceiver by lazy { LogoutReceiver() }

    override fun beforeInit() {
        super.beforeInit()
        presenter.subscribe()
    }

    override fun onDestroy() {
        // Unsubscribes before super.onDestroy so presenter callbacks stop before the activity is
        // torn down.
        presenter.unSubscribe()
        BroadcastUtil.unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    override fun init(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val statusView = findViewById<LinearLayout>(R.id.statusbar)
            statusView.layoutParams.height = ScreenUtil.getStatusBarHeight(this)
        }
        NettyPushService.start(this)
        // Sets the shared runtime flag once; later launches find it already true and leave it
        // alone.
        if (!RuntimeConfig.getInstance().mainInited) {
            RuntimeConfig.getInstance().mainInited = true
        }
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        }

        // Register with the push channel of the device vendor
        if (OSUtil.isEmUi()) {
            // The connect and getToken callbacks only log their result code; neither result
            // changes any state here.
            HMSAgent.connect(this) { rst ->
                Log.i("HWPush", "HMS connect end: $rst")
            }
            HMSAgent.Push.getToken { rst ->
                Log.i("HWPush", "Get token: end $rst")
            }
        } else if (OSUtil.isVivo()) {
            PushClient.getInstance(App.getAppContext()).turnOnPush(IPushActionListener { VivoPushReceiver.setToken() })
        } else if (HeytapPushManager.isSupportPush()) {
            OppoCompatiblePushService.setToken()
        } else {
            MIPushReceiver.setToken()
        }
        // Runs before updateTabBtn and the fragment setup, so an early updateGroup calls refresh
        // on fragments that are not yet added.
        setGroupInfo()
        registerLogoutReceiver()

        updateTabBtn()

        // hostController is assigned to three of the four fragments; meFragment gets no assignment
        // here.
        homeFragment.hostController = this
        appFragment.hostController = this
        resourceFragment.hostController = this

        // Only the home fragment is added up front; onCheckedChanged adds the others the first
        // time their tab is chosen.
        supportFragmentManager.beginTransaction().add(R.id.main_content, homeFragment).commit()

        findViewById<RadioGroup>(R.id.tab_controller).setOnCheckedChangeListener(this)

        findViewById<LinearLayout>(R.id.title_tap_area).setOnClickListener { switchClass() }

        findViewById<TextView>(R.id.subscription).setOnClickListener { launchSubscription() }

        if (AppConfig.getInstance().privacyDisplay) {
            val privacyDialog = PrivacyDialog(this)
            privacyDialog.show()
        }
        showWhiteListTip()
    }

    private fun showWhiteListTip() {
        // The flag is cleared and saved right after the dialog is shown, whichever button is
        // pressed, so the tip appears once per install.
        if (AppConfig.getInstance().showWhiteListTip) {
            alert {
                isCancelable = true
                title = getString(R.string.home_dialog_show_title)
                message = getString(R.string.home_dialog_show_message)
                negativeButton(getString(R.string.setting_dialog_cancel)) {
                    ToastyUtil.showNormalLong(getString(R.string.home_dialog_cancel_tip))
                }
                positiveButton(getString(R.string.setting_dialog_confirm)) {
                    startActivity(Intent(this@AndEduHomeActivity, ChatPermissionActivity::class.java))
                }
            }.show()

            AppConfig.getInstance().showWhiteListTip = false
            AppConfig.getInstance().save()
        }
    }

    /**
     * Maps the checked button to a fragment index and sets which header parts show. Resource hides
     * both the status bar and the title, me hides only the title, and an unknown id falls back to
     * index 0.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId) {
            R.id.tab_btn_main -> {
                currentIndex = 0

                findViewById<LinearLayout>(R.id.statusbar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.title_view).visibility = View.VISIBLE
            }
            R.id.tab_btn_app -> {
                currentIndex = 1

                findViewById<LinearLayout>(R.id.statusbar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.title_view).visibility = View.VISIBLE
            }
            R.id.tab_btn_resource -> {
                currentIndex = 2

                findViewById<LinearLayout>(R.id.statusbar).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.title_view).visibility = View.GONE
            }
            R.id.tab_btn_me -> {
                currentIndex = 3

                findViewById<LinearLayout>(R.id.statusbar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.title_view).visibility = View.GONE
            }
            else -> currentIndex = 0
        }
        // Skips the transaction when the same tab is reported again. Otherwise it hides the old
        // fragment, adds the new one if it is not yet attached, and shows it. This keeps each
        // fragment's state while hidden instead of replacing it.
        if (currentIndex != previousIndex) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(fragments[previousIndex])
            if (!fragments[currentIndex].isAdded) {
                transaction.add(R.id.main_content, fragments[currentIndex])
            }
            transaction.show(fragments[currentIndex]).commit()
            updateTabBtn()
        }
        // Updated even when the index did not change, so the next switch always hides the fragment
        // that is currently shown.
        previousIndex = currentIndex
    }

    /**
     * Each button text is its icon glyph, a newline and its title. Only the first character, the
     * glyph, gets a 21 dp size span. For example, with currentIndex 2 the resource button gets the
     * solid icon and the other three get the outline icons.
     */
    private fun updateTabBtn() {
        tabButtons.forEachIndexed { i, button ->
            val s = SpannableString(ResourceHelper.getString((if (i == currentIndex) tabSolidIcons else tabIcons)[i]) + "\n" + ResourceHelper.getString(tabTitles[i]))
            s.setSpan(AbsoluteSizeSpan(21, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            button.text = s
        }
    }

    private fun switchClass() {
        // With no groups loaded, only a warning toast is shown and no dialog opens.
        if (groups.isEmpty()) {
            ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！")
            return
        }
        val dialog = ListDialog(this)
        // The dialog is 80% of the screen width; a 1080 px wide screen gives (1080 * 0.8).toInt()
        // = 864 px.
        val dialogWidth = (ScreenUtil.getScreenWidth(this) * 0.8).toInt()
        // Returns without showing the dialog if it has no window.
        val window = dialog.window ?: return
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setTitle("我的全部班级")
        dialog.setContentListAdapter(object : BaseListAdapter<Group>(this, groups, R.layout.layout_item_school_list) {
            override fun convert(holder: BaseListViewHolder, item: Group, position: Int) {
                holder.setText(R.id.textView1, item.nickName)
                holder.setText(R.id.textView2, item.school)
            }
        })
        dialog.setListItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The item is read back from the adapter, which wraps the groups list, and is
                // passed to presenter.saveGroup before the dialog closes.
                val group = parent.adapter.getItem(position) as Group
                presenter.saveGroup(group)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun setGroupInfo() {
        // A remembered group is shown at once and the list is then fetched with getGroups(false).
        // Without one, getGroups() runs with its default argument.
        val group = RuntimeConfig.getInstance()?.getLastSelectedGroup()
        group?.let {
            updateGroup(it)
            presenter.getGroups(false)
        }
        if (group == null) {
            presenter.getGroups()
        }
    }

    private fun registerLogoutReceiver() {
        logoutReceiver.setLogoutListener(object : LogoutReceiver.LogoutListener {
            override fun logout() {
                finish()
            }
        })
        // The action string must match whatever broadcasts the logout; on receipt the listener
        // only finishes this activity.
        BroadcastUtil.registerReceiver(logoutReceiver, IntentFilter("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"))
    }

    /**
     * Replaces the contents rather than the list object, because the switchClass adapter is built
     * over this same list.
     */
    override fun setGroups(groups: List<Group>) {
        this.groups.clear()
        this.groups.addAll(groups)
    }

    override fun noGroup() {
        findViewById<TextView>(R.id.title_text).text = "无班级"
        findViewById<IconTextView>(R.id.title_icon).visibility = View.GONE
        // groupId is set before the refresh calls, so anything the fragments read through
        // getCurrentGroupId already sees the new value. Here that value is 0, meaning no group.
        groupId = 0
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun updateGroup(group: Group) {
        findViewById<TextView>(R.id.title_text).text = group.nickName
        findViewById<IconTextView>(R.id.title_icon).visibility = View.VISIBLE
        groupId = group.gid
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun getCurrentGroupId(): Long {
        return groupId
    }

    override fun backHome() {
        // Clicks the home tab button, which goes through onCheckedChanged like a user tap,
        // including the header visibility changes.
        findViewById<IconRadioButton>(R.id.tab_btn_main).performClick()
    }

    override fun onBackPressed() {
        // Calls exitProgram instead of super, so the default back behaviour never runs on this
        // screen.
        exitProgram()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results by request code: 50, 60 and 70 go to meFragment, 0 goes to
        // homeFragment, and any other code is handled only by super.
        if (listOf(50, 60, 70).contains(requestCode)) {
            meFragment.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 0) {
            homeFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun launchSubscription() {
        val title = ResourceHelper.getString(R.string.subscription)
        // The title entry is the only parameter handed to the scheme parser along with the fixed
        // address.
        val params = mutableMapOf<String, Any>()
        params["title"] = title
        SchemeParserManager.showScheme(this, "http://portal.example/web/reg?tc=tbkt&ds=0&qx=0&xx=0&bj=0&jobnumber=&zxtcdm=", params)
    }

    override fun getContentViewLayoutID() = R.layout.activity_andedu_home

    override fun translucentStatusBar() = true

    companion object
}
