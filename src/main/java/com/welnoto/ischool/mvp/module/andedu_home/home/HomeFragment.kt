/*
 * Runs a home screen with a pull-to-refresh layout, an ad banner, a menu list and a horizontal
 * strip of recent conversations, acting as the view half of a presenter contract. A
 * pull-to-refresh asks the presenter for menus (for the host's current group id) and for recent
 * messages; the presenter answers through callbacks such as setMenus, setMessage and setBanner.
 * setMenus does not touch the adapter itself but requests unread uids, and setUnreadMessageUids
 * marks red dots before handing the menus over. A broadcast receiver and every onResume re-query
 * messages and unread uids. The menus and messages lists are mutated in place, and refresh does
 * nothing until init has run.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.activity.RecentMessageActivity
import com.welnoto.ischool.activity.ServiceListActivity
import com.welnoto.ischool.activity.WebViewActivity
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.im.model.ReadMessage
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.model.User
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppEditActivity
import com.welnoto.ischool.mvp.module.home.BannerGlideImageLoader
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.HomeItemTitleView

import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : FragmentBase(), HomeFragmentContract.View {

    companion object {
        /**
         * Sent when opening AppEditActivity; onActivityResult never compares it, so any RESULT_OK
         * reply triggers a refresh.
         */
        const val REQUEST_CODE = 0
        /**
         * Banner height as a fraction of screen width, for example 1080 px wide gives 432 px tall.
         */
        private const val BANNER_RATIO = 0.4
    }

    /**
     * Built on first use, with this fragment passed as the contract view.
     */
    private val presenter by lazy { HomeFragmentPresenter(this) }
    /**
     * Set only in init, so refresh() called before the views are wired does nothing.
     */
    private var canRefresh = false
    /**
     * Source of the group id; when null, menus load with 0L and the editor gets a null extra_gid.
     */
    var hostController: HostController? = null

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_home
    }

    // 广播
    private val messageReceiver by lazy { MessageReceiver() }

    /**
     * Any broadcast matching the filter registered in init reloads messages and unread uids; the
     * intent's contents are ignored.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateNewMessage()
        }
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    /**
     * Ends the pull animation; view!! throws if this is called after the view is gone.
     */
    override fun hideSwipeLoading() {
        // 隐藏加载中
        view!!.find<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
    }

    /**
     * Empties the local list too, so a later setUnreadMessageUids cannot republish stale menus.
     */
    override fun setNoMenus() {
        menus.clear()
        categoryAdapter.setData(null)
    }

    override fun hideBanner() {
        view!!.find<Banner>(R.id.banner).visibility = View.GONE
    }

    /**
     * Only the first four images are shown; a click reads banners at the clicked position, and an
     * ad with an empty url is ignored.
     */
    override fun setBanner(banners: List<NewAdModel>) {
        view!!.find<Banner>(R.id.banner).visibility = View.VISIBLE
        view!!.find<Banner>(R.id.banner).setImages(banners.take(4).map { it.image })
        view!!.find<Banner>(R.id.banner).setOnBannerListener {
            val ad = banners[it]
            val url = ad.url
            if (url.isNotEmpty()) {
                startActivity<WebViewActivity>("title" to ad.title, "url" to ad.url)
            }
        }
        view!!.find<Banner>(R.id.banner).start()
    }

    /**
     * Replaces the contents of the same list the adapter was built on, so a notify is enough; an
     * empty result hides both the list and its title.
     */
    override fun setMessage(msgList: List<RecentContact>) {
        this.messages.clear()
        this.messages.addAll(msgList)
        msgAdapter.notifyDataSetChanged()
        if (messages.isEmpty()) {
            view!!.find<RecyclerView>(R.id.msg_view).visibility = View.GONE
            view!!.find<HomeItemTitleView>(R.id.msg_title).showTips()
            view!!.find<HomeItemTitleView>(R.id.msg_title).visibility = View.GONE
        } else {
            view!!.find<RecyclerView>(R.id.msg_view).visibility = View.VISIBLE
            view!!.find<HomeItemTitleView>(R.id.msg_title).hideTips()
            view!!.find<HomeItemTitleView>(R.id.msg_title).visibility = View.VISIBLE
        }
    }

    //region Adapter
    // 服务列表
    private val menus = mutableListOf<NewMenuModel>()
    private val categoryAdapter: HomeCategoryAdapter by lazy { HomeCategoryAdapter(context, resources.getString(R.string.icon_other)) }

    // 消息列表
    internal val messages = mutableListOf<RecentContact>()
    private val msgAdapter by lazy { MessageAdapter() }

    /**
     * Bound to the messages list instance, not a copy, which is why setMessage edits that list in
     * place.
     */
    inner class MessageAdapter : BaseRecyclerAdapter<RecentContact>(context, messages, R.layout.layout_item_new_message) {
        override fun convert(holder: BaseRecyclerHolder?, item: RecentContact?, position: Int, isScrolling: Boolean) {
            item?.run {
                holder?.run {
                    setAvatarByUrl(R.id.headset, icon)
                    setText(R.id.name, contactName)
                    // The badge caps at "99+", so 150 shows "99+" and 42 shows "42"; a zero count
                    // uses INVISIBLE, which keeps the item's layout space.
                    if (item.newMessageCount > 0) {
                        holder.setViewVisible(R.id.new_msg_count, View.VISIBLE)
                        holder.setText(R.id.new_msg_count, if (item.newMessageCount > 99) "99+" else item.newMessageCount.toString())
                    } else {
                        holder.setViewVisible(R.id.new_msg_count, View.INVISIBLE)
                    }
                }
            }
        }
    }

    //endregion

    override fun onFirstUserVisible() {

    }

    override fun onUserVisible() {

    }

    override fun onUserInvisible() {

    }

    override fun onFirstUserInVisible() {

    }

    /**
     * One pull fires two independent presenter requests, menus and messages.
     */
    override fun init(savedInstanceState: Bundle?) {
        canRefresh = true
        view!!.find<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            presenter.getMenus(hostController?.getCurrentGroupId() ?: 0L)
            presenter.getMessage()
        }
        view!!.find<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(PhoenixHeader(context))
        view!!.find<SmartRefreshLayout>(R.id.refresh_layout).setPrimaryColorsId(R.color.main_color_cmhschool)

        view!!.find<RecyclerView>(R.id.menu_view).adapter = categoryAdapter
        view!!.find<RecyclerView>(R.id.menu_view).layoutManager = WrapContentLinearLayoutManager(this.context)
        categoryAdapter.setTitleIconListener(View.OnClickListener {
            // Opens the menu editor for the current group; the result comes back through
            // onActivityResult.
            startActivityForResult<AppEditActivity>(REQUEST_CODE, "extra_gid" to hostController?.getCurrentGroupId())
        })

        view!!.find<Banner>(R.id.banner).setImageLoader(BannerGlideImageLoader())
        // Sets the height from screen width before any images are loaded.
        view!!.find<Banner>(R.id.banner).layoutParams.height = (ScreenUtil.getScreenWidth(activity) * BANNER_RATIO).toInt()

        initNewMsgView()
        // Paired with the unregister in onDestroy, so the receiver lives for the whole fragment,
        // not just the view.
        BroadcastUtil.registerReceiver(messageReceiver, IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"))
    }

    override fun onStart() {
        super.onStart()
        // Auto-play runs only between onStart and onStop.
        view!!.find<Banner>(R.id.banner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        view!!.find<Banner>(R.id.banner).stopAutoPlay()
    }

    /**
     * Each return to the fragment reloads messages and unread uids through the default
     * updateRedPoint of true.
     */
    override fun onResume() {
        super.onResume()
        updateNewMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
        BroadcastUtil.unregisterReceiver(messageReceiver)
    }

    /**
     * Sets showRed on each menu entry whose uid is in the list, for example uids [5] lights only
     * entries with uid 5 and clears the rest; this is the path by which menu data reaches the
     * adapter.
     */
    override fun setUnreadMessageUids(uids: List<Long>) {
        for (menu in menus) {
            for (uid in menu.list) {
                uid.showRed = uids.contains(uid.uid)
            }
        }
        // 刷新
        categoryAdapter.setData(menus)
    }

    /**
     * The adapter is refreshed later, when unread uids arrive in setUnreadMessageUids.
     */
    override fun setMenus(menuList: List<NewMenuModel>) {
        menus.clear()
        menus.addAll(menuList)
        presenter.getUnreadMessageUids()
        view!!.find<TextView>(R.id.bottom_bar).visibility = View.VISIBLE
    }

    private fun initNewMsgView() {
        view!!.find<HomeItemTitleView>(R.id.msg_title).setIconTextClickListener(View.OnClickListener { startActivity<RecentMessageActivity>() })
        view!!.find<RecyclerView>(R.id.msg_view).adapter = msgAdapter
        view!!.find<RecyclerView>(R.id.msg_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view!!.find<RecyclerView>(R.id.msg_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 内容不足一屏、无法滚动时不跳转
                val isRight = view!!.find<RecyclerView>(R.id.msg_view).canScrollHorizontally(1)
                val isLeft = view!!.find<RecyclerView>(R.id.msg_view).canScrollHorizontally(-1)
                // When the content fits without scrolling in either direction, a stop at the end
                // must not count as reaching the end.
                if (!isRight && !isLeft) return
                // 0 is RecyclerView's idle state; stopping at the right edge opens the full
                // recent-message list.
                if (newState == 0) {
                    val isOver = !view!!.find<RecyclerView>(R.id.msg_view).canScrollHorizontally(1)
                    if (isOver) startActivity<RecentMessageActivity>()
                }
            }
        })

        msgAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                val recent = messages[position]
                // 联络员入口
                if (recent.contactType == 1) {
                    try {
                        val data = User()
                        data.userName = recent.contactName
                        data.uid = recent.contactId.toLong()
                        data.icon = recent.icon
                        startActivity<ServiceListActivity>("data" to data)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else { // 聊天室入口
                    // Every other type opens a chat, with the type passed as a string.
                    startActivity<ChatActivity>("chatid" to recent.contactId, "chat_title" to recent.contactName, "chat_type" to recent.contactType.toString())
                }

                // 发送已读回执
                UserDbService.getCurrentUserInstance()?.getUnreadIdsSimpleAsync(recent.contactType, recent.contactId, recent.newMessageCount, object : AsyncCallbackWrapper<List<Long>>() {
                    // Copies the returned ids into the LongArray of a ReadMessage and sends it; a
                    // null or empty result sends nothing. The local unread count is then set to 0
                    // without a callback.
                    override fun onComplete(result: List<Long>?) {
                        if (result != null && result.isNotEmpty()) {
                            val readMessage = ReadMessage()
                            readMessage.id = LongArray(result.size)
                            for (i in result.indices) {
                                readMessage.id[i] = result[i]
                            }

                            NettyPushService.send(context, readMessage)
                        }
                    }
                })

                // 清除本地未读数
                UserDbService.getCurrentUserInstance()?.updateRecentContactNewMessageCountAsync(recent.contactType, recent.contactId, 0, null)
            }
        })
    }

    /**
     * Every call shown here uses the default of true, so both lists are always re-queried.
     */
    private fun updateNewMessage(updateRedPoint: Boolean = true) {
        presenter.getMessage()
        if (updateRedPoint) presenter.getUnreadMessageUids()
    }

    /**
     * Scrolls to the top first, then autoRefresh starts the pull listener set in init.
     */
    fun refresh() {
        if (canRefresh) {
            view!!.find<NestedScrollView>(R.id.scroll_view).scrollTo(0, 0)
            view!!.find<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    /**
     * Refreshes on any RESULT_OK, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }
}
