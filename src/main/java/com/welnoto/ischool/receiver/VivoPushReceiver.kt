/*
 * Turns a tapped vivo notification into a screen. The notification's skip content is parsed as
 * JSON, its "pack" string is mapped onto an IMPack, and the IM packet listener converts that into
 * a private chat, group chat, publish-account or protocol message. Each chat kind first loads what
 * it needs asynchronously: users, the group, or the account plus its service messages. It then
 * starts an activity from the application context with FLAG_ACTIVITY_NEW_TASK. Protocol messages
 * instead run a school function on the main thread or open a web, school or home page. The
 * companion's setToken uploads the vivo regId for a logged-in user.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.vivo.push.PushClient
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.welnoto.ischool.App
import com.welnoto.ischool.activity.RecentMessageActivity
import com.welnoto.ischool.activity.WebViewActivity
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.biz.ChatGroupManager
import com.welnoto.ischool.biz.PublishAccountManager
import com.welnoto.ischool.biz.UserManager
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.config.getHomeClass
import com.welnoto.ischool.im.SXPacketListener
import com.welnoto.ischool.im.model.ChatGroup
import com.welnoto.ischool.im.model.GroupChatMessage
import com.welnoto.ischool.im.model.IMPack
import com.welnoto.ischool.im.model.PrivateChatMessage
import com.welnoto.ischool.im.model.PublishAccount
import com.welnoto.ischool.im.model.PublishMessage
import com.welnoto.ischool.im.model.SXIMMessage
import com.welnoto.ischool.im.model.ShouxinerMessage
import com.welnoto.ischool.model.ServiceChatMessage
import com.welnoto.ischool.model.User
import com.welnoto.ischool.net.json.JsonMappingManager
import com.welnoto.ischool.scheme.ISchoolPage
import com.welnoto.ischool.scheme.ISchoolParser
import com.welnoto.ischool.scheme.ISchoolUtil
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.webview.SchoolWebView

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.json.JSONObject

public class VivoPushReceiver : OpenClientPushMessageReceiver() {

    override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {
        try {
            // Any failure here is caught and printed, so the tap opens nothing, and the log line
            // below still runs. Failures include bad JSON and a cast that does not match the
            // target code.
            val realJSONObject = JSONObject(message?.skipContent)
            val packetJSON = realJSONObject.optString("pack")
            val pack = IMPack()
            JsonMappingManager.fillModel(pack, packetJSON)
            val newMessage : SXIMMessage? = SXPacketListener.getInstance().processPacket(pack)
            // On a null message, or a target outside 1 to 4, no branch runs and nothing opens.
            if (newMessage != null) {
                // 1: private chat, 2: group chat, 3: publish account, 4: protocol message
                when(newMessage.target) {
                    1 -> {
                        processUMSG(newMessage as PrivateChatMessage)
                    }
                    2 -> {
                        processGMSG(newMessage as GroupChatMessage)
                    }
                    3 -> {
                        processPMSG(newMessage as PublishMessage)
                    }
                    4 -> {
                        processProtocolMSG(newMessage as ShouxinerMessage)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, "Push 透传消息: ${message?.skipContent}")
    }

    /**
     * Only logs the ID; the token reaches the server through setToken in the companion.
     */
    override fun onReceiveRegId(context: Context?, id: String?) {
        Log.i(TAG, "Vivo onReceiveRegId: $id")
    }

    private fun processUMSG(msg: PrivateChatMessage) {
        val callback: IAsyncCallback<Array<User>> = object : AsyncCallbackWrapper<Array<User>>() {
            override fun onComplete(users: Array<User>?) {
                // Index 0 is read as the sender and index 1 as the recipient, matching the order
                // of the uids requested below.
                msg.fromUser = users?.get(0)
                msg.toUser = users?.get(1)
                // A private chat is keyed by the sender's id, and its chat_type is passed as the
                // string "0".
                val chatID = msg.from
                val chatTitle = msg.fromUser?.userName ?: ""
                val chatType = 0.toString()
                val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("chatid", chatID)
                intent.putExtra("chat_title", chatTitle)
                intent.putExtra("chat_type", chatType)
                App.getAppContext()?.startActivity(intent)
            }
        }
        // The sender is listed first and the recipient second; the activity starts only from the
        // callback, after the users are loaded.
        UserManager.safeGetUsersByUidsAsync(callback, arrayListOf(msg.from.toLong(), msg.to.toLong()))
    }

    private fun processGMSG(msg: GroupChatMessage) {
        val callback: IAsyncCallback<ChatGroup> = object : AsyncCallbackWrapper<ChatGroup>() {
            override fun onComplete(group: ChatGroup?) {
                msg.group = group
                // A group chat is keyed by the recipient id, which is the gid requested below,
                // with chat_type "2".
                val chatID = msg.to
                val chatTitle = msg.group?.name ?: ""
                val chatType = 2.toString()
                val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("chatid", chatID)
                intent.putExtra("chat_title", chatTitle)
                intent.putExtra("chat_type", chatType)
                App.getAppContext()?.startActivity(intent)
            }
        }
        // A null recipient id becomes gid 0, and gver is passed along with the gid.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(callback, (msg.to?.toLong() ?: 0), msg.gver)
    }

    private fun processPMSG(msg: PublishMessage) {
        val callback = object : AsyncCallbackWrapper<PublishAccount>() {
            override fun onComplete(account: PublishAccount?) {
                msg.account = account;
                // The service messages are requested only after the account arrives, so the
                // account is in scope when the User is built inside this callback.
                val callback2 = object : AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                    override fun onComplete(result: ApiDataResult<List<ServiceChatMessage>>?) {
                        // The account fields are copied into a User, which the activity receives
                        // as a Serializable "data" extra. A null account gives empty strings and
                        // uid 0.
                        val user = User()
                        user.userName = account?.name ?: ""
                        user.uid = account?.pid ?: 0
                        user.signature = account?.introduction ?: ""
                        user.icon = account?.logo ?: ""

                        val first = result?.data?.firstOrNull()?.messageList?.firstOrNull()
                        if (first != null) {
                            val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("data", user as Serializable)
                            // Only the first message of the first result is sent. An empty or
                            // missing list opens nothing.
                            intent.putExtra("message", first)
                            intent.putExtra("chat_type", 1.toString())
                            App.getAppContext()?.startActivity(intent)
                        }
                    }
                }
                AppService.getInstance().getServiceMessagesByMidsAsync(msg.pmsgid, callback2)
            }
        }
        // A null sender id becomes pid 0. This path opens the chat with chat_type "1".
        PublishAccountManager.safeGetPublishAccountByPidAsync(msg.from?.toLong() ?: 0, callback)
    }

    private fun processProtocolMSG(msg: ShouxinerMessage) {
        // SchoolWebView is an Android view, and views must be built on the main thread. Parsing
        // and execution are therefore posted to the main looper rather than run on the receiver's
        // thread.
        if (ISchoolUtil.isSchoolFunction(msg.uri)) {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val parser = ISchoolParser.Factory.newInstance()
                parser.setFunctionImpl(SchoolWebView(App.getAppContext()))
                parser.execute(msg.uri)
            }
        } else if (!TextUtils.isEmpty(msg.msg)) {
            val intent = Intent(App.getAppContext(), getHomeClass())
            val lowUri = msg.uri?.toLowerCase() ?: ""
            if (lowUri.startsWith("http://") || lowUri.startsWith("https://")) {
                intent.setClass(App.getAppContext(), WebViewActivity::class.java)
                var uri = msg.uri ?: ""
                // links outside the app's own domain open through the outsite page
                if (!isAppDomain(uri)) {
                    // The original URI is encoded so its own query characters stay inside the
                    // url parameter.
                    uri = DeployHelper.getAPI() + "/webview/outsite?url=" + Uri.encode(msg.uri)
                }
                intent.putExtra("url", uri)
            } else if (ISchoolUtil.isSchoolPage(msg.uri)) {
                val parser = ISchoolParser.Factory.newInstance()
                val action = parser.parse(msg.uri)
                // The command name picks the activity class; the parsed arguments travel with it
                // as extras.
                val page = ISchoolPage.Factory.getInstance().getPage(action.commandName)
                if (page != null) {
                    intent.setClass(App.getAppContext(), page)
                    intent.putExtra("command_name", action.commandName)
                    intent.putExtra("command_argument", action.commandArgs as Serializable)
                }
            }
            App.getAppContext()?.startActivity(intent)
        }
    }

    private fun isAppDomain(url: String): Boolean {
        // Example: with domain ".example.com", trimming gives "example.com". Host "m.example.com"
        // then matches through the dot suffix, while "badexample.com" does not. A URL without a
        // host, or a null domain, counts as outside.
        val host = Uri.parse(url).host?.toLowerCase() ?: return false
        val domain = DeployHelper.getDomain()?.toLowerCase()?.trimStart('.') ?: return false
        // Without this check an empty domain would make the suffix "." and treat almost every host
        // as inside the app's domain.
        if (domain.isEmpty()) {
            return false
        }
        return host == domain || host.endsWith(".$domain")
    }

    companion object {
        private const val TAG = "VivoPushReceiver"

        @JvmStatic
        fun setToken() {
            // Sends the regId from the client bound to the application context, only for a
            // logged-in user, with null as the second argument.
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(PushClient.getInstance(App.getAppContext()).regId, null)
                Log.i(TAG, "token: " + PushClient.getInstance(App.getAppContext()).regId)
            }
        }
    }
}
