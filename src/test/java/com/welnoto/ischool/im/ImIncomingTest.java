/*
 * Covers three ways messages reach the user. In the first, a private message arrives while the app
 * is in the background: it is stored, counted in the recent chats, announced by a badge broadcast
 * and shown as a notification, whose tap leads through the message screen to the chat and sends a
 * read receipt. In the second, a message sent while the user is offline is held by the server and
 * stored once the push service starts. In the third, a service account's waiting notice arrives in
 * the recent chats when another account logs in. Storage and delivery run asynchronously, so
 * outcomes are polled with awaitIm.
 */
package com.welnoto.ischool.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.util.BroadcastUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ImIncomingTest extends ImTest {

    @Test
    public void aMessageFromAnotherUserIsStoredCountedAndNotifiedAndItsNotificationOpensTheChat() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The process list is set before the push service starts, so the incoming message finds
        // the app in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // the app is in the background
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The badge starts at -1, so a broadcast count of 0 is told apart from no broadcast at
        // all.
        AtomicInteger badge = new AtomicInteger(-1);
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badge.set(intent.getIntExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", -1));
            }
        }, new IntentFilter("com.welnoto.ischoo.activity.messageactivity.new_msg"));
        startPushService();

        ImPeer lihua = peer("teacher2", "lihua5678");
        PrivateChatMessage sent = new PrivateChatMessage();
        sent.to = "1001";
        sent.sid = 90001;
        sent.setContent("明天下午开家长会", 0, false);
        lihua.send(sent);

        // stored, in the recent list with one unread, the badge's total broadcast, a notification
        AtomicReference<List<RecentContact>> recent = new AtomicReference<>();
        awaitIm(() -> {
            UserDbService.getCurrentUserInstance().getRecentContactListAsync(new Result<List<RecentContact>>() {
                @Override
                public void onComplete(List<RecentContact> contacts) {
                    recent.set(contacts);
                }
            });
            // The test waits for both the stored recent contact and the badge's total of 1.
            return recent.get() != null && !recent.get().isEmpty() && badge.get() == 1;
        });
        assertEquals("1002", recent.get().get(0).contactId);
        assertEquals("李华", recent.get().get(0).contactName);
        assertEquals("明天下午开家长会", recent.get().get(0).lastMessage);
        assertEquals(1, recent.get().get(0).newMessageCount);

        List<Notification> notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One message gives exactly one notification. Its text is the sender's name, a colon and
        // the message.
        assertEquals(1, notifications.size());
        assertEquals("李华: 明天下午开家长会", shadowOf(notifications.get(0)).getContentText().toString());

        // the notification opens the message screen, which opens the chat and tells the server it is read
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        ActivityController<RecentMessageActivity> messagesScreen = Robolectric.buildActivity(RecentMessageActivity.class, tapped).setup();
        RecentMessageActivity messages = messagesScreen.get();
        // Opened from the notification, the message screen starts the chat on its own.
        Intent chat = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("0", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
        ReadMessage read = receivedBy(lihua, ReadMessage.class);
        // The receipt carries one message id, the one just read.
        assertEquals(1, read.id.length);
        // Once read, the badge count broadcast falls to 0.
        awaitIm(() -> badge.get() == 0);

        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        ListView list = chatScreen.get().findViewById(R.id.chat_meassage_list);
        awaitIm(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("明天下午开家长会", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        messagesScreen.pause().stop().destroy();
    }

    @Test
    public void aMessageSentWhileTheUserIsOfflineIsKeptAndArrivesWhenTheAppConnects() throws Exception {
        ImPeer zhang = peer("parent1", "zhang9012");
        PrivateChatMessage sent = new PrivateChatMessage();
        sent.to = "1001";
        sent.sid = 91001;
        sent.setContent("王老师，孩子今天请假", 0, false);
        // send returns the packet number. The server's ack shows it accepted the message while the
        // user was offline.
        int packet = zhang.send(sent);
        awaitIm(() -> zhang.acked.contains(packet));
        // The recipient is offline, so the message can only reach the app through the server
        // holding it.
        assertFalse(imServer().isOnline("1001"));

        startPushService();
        AtomicReference<List<PrivateChatMessage>> stored = new AtomicReference<>();
        awaitIm(() -> {
            // The message is looked up under the sender's uid, 1003.
            UserDbService.getCurrentUserInstance().getUMSGListByUidAsync(1003, new Result<List<PrivateChatMessage>>() {
                @Override
                public void onComplete(List<PrivateChatMessage> messages) {
                    stored.set(messages);
                }
            });
            // the sender's name is stored once the app has fetched the sender's info
            return stored.get() != null && !stored.get().isEmpty() && stored.get().get(0).fromUser != null;
        });
        assertEquals("王老师，孩子今天请假", stored.get().get(0).msg);
        assertEquals("张伟", stored.get().get(0).fromUser.userName);
    }

    @Test
    public void aServiceAccountsMessageWaitingForTheUserComesOverImAtLoginIntoTheRecentChats() {
        // 刘芳 has the school's notice (seeded in im.json) waiting for her
        AppService.resetInstance();
        login("parent2", "liu3456");
        // The user database singleton is reset and then rebuilt, so it opens the new account's
        // database before the push service starts.
        UserDbService.resetInstance();
        UserDbService.getCurrentUserInstance();
        NettyPushService.start(app);
        ActivityController<RecentMessageActivity> screen = Robolectric.buildActivity(RecentMessageActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.message_list);
        // The notice is the only row, since this account has no other chats.
        awaitIm(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("学校通知", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());
        assertEquals("九月一日开学，请按时到校。", ((TextView) row.findViewById(R.id.talk_lastmsg)).getText().toString());
        screen.pause().stop().destroy();
    }
}
