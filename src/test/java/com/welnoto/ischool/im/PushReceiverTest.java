/*
 * Checks that IM messages arriving through the vendor push SDKs' broadcast receivers, rather than
 * the app's own socket, lead to the right screen. A @Before makes the app look backgrounded. Each
 * test then sends the broadcast action and extra that one SDK receiver handles, usually carrying a
 * JSON pack built by payload, and polls with awaitIm until the app reacts. Three tests follow the
 * notification or the started activity through RecentMessageActivity to ChatActivity with sender
 * 1002. The fourth opens the recent-chat list itself and goes on to ServiceListActivity.
 */
package com.welnoto.ischool.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.support.api.push.PushReceiver;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Each vendor's push, its service played here, brings an IM message whose notification opens its chat. */
public class PushReceiverTest extends ImTest {

    @Before
    public void inTheBackground() {
        // The shadow ActivityManager will report only this one process for the app's package,
        // ranked IMPORTANCE_CACHED. Anything asking for running processes therefore sees the app
        // in the background, not the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A pass-through payload as the vendors carry the IM's messages: {"pack": the IMPack}. */
    private static String payload(long id, String text) {
        // The timestamp is in seconds: 1_700_000_000_123 ms becomes 1_700_000_000. The sender is
        // always 1002 and the recipient 1001, the signed-in teacher. text is inserted as it is, so
        // it must hold no quote or backslash.
        return "{\"pack\":{\"t\":1,\"v\":201603,\"d\":{\"from\":\"1002\",\"to\":\"1001\",\"ts\":" + (System.currentTimeMillis() / 1000)
                + ",\"msg\":\"" + text + "\",\"id\":" + id + ",\"sid\":7,\"stats\":0}}}";
    }

    private void opensTheChatOf(String chatId, String text) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until at least one notification is posted. Each awaitIm round also hands the push
        // service any intent the app started it with.
        awaitIm(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Only the first notification is checked. Its text is the sender's display name, a colon
        // and a space, then the message.
        assertEquals("李华: " + text, shadowOf(notifications.get(0)).getContentText().toString());
        // The PendingIntent's saved intent is what tapping the notification would launch.
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // setup() runs the activity through create, start and resume. The test then expects
        // RecentMessageActivity, on this intent, to start the chat at once.
        ActivityController<RecentMessageActivity> messages = Robolectric.buildActivity(RecentMessageActivity.class, tapped).setup();
        // getNextStartedActivity consumes the intent, so it is read only once.
        Intent chat = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        messages.pause().stop().destroy();
    }

    @Test
    public void xiaomisPassThroughMessageOpensItsChatAndItsRegistrationHandsTheToken() {
        // Registration comes first: a COMMAND_REGISTER command whose single argument is the token
        // the receiver must keep.
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand(MiPushCommandMessage.COMMAND_REGISTER);
        register.setCommandArguments(Collections.singletonList("mi-token-1001"));
        // setPackage makes the broadcast reach only the app's own receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_COMMAND).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, register));
        // Polled, because the receiver stores the token outside this thread's control.
        awaitIm(() -> "mi-token-1001".equals(MIPushReceiver.getToken()));

        MiPushMessage message = new MiPushMessage();
        // Flags the message as pass-through, so its content, the JSON pack, is given to the
        // receiver rather than shown by the SDK.
        message.setPassThrough(1);
        message.setContent(payload(880001, "小米推来的消息"));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        opensTheChatOf("1002", "小米推来的消息");
    }

    @Test
    public void vivosTappedNotificationOpensItsChat() {
        // The callback asserts state 0 from turnOnPush. A registration id must exist afterwards.
        PushClient.getInstance(app).turnOnPush(state -> assertEquals(0, state));
        assertNotNull(PushClient.getInstance(app).getRegId());

        // The pack rides in EXTRA_SKIP_CONTENT, the tapped-notification path. The app is expected
        // to start an activity directly, not to post a notification.
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_SKIP_CONTENT, payload(880003, "vivo推来的消息")));
        AtomicReference<Intent> opened = new AtomicReference<>();
        awaitIm(() -> {
            // compareAndSet keeps the first started intent that is not null. Later rounds cannot
            // overwrite it once it is set.
            opened.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            return opened.get() != null;
        });
        assertEquals(RecentMessageActivity.class.getName(), opened.get().getComponent().getClassName());
        ActivityController<RecentMessageActivity> messages = Robolectric.buildActivity(RecentMessageActivity.class, opened.get()).setup();
        Intent chat = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        // The chat title comes from the sender's display name, not from the payload.
        assertEquals("李华", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TITLE));
        messages.pause().stop().destroy();
    }

    @Test
    public void aPushedServiceAccountMessageIsInTheRecentChatsWhichOpenTheAccountsMessages() {
        // A type-3 pack from account 9001 that carries no text. The title asserted below must
        // therefore come from somewhere other than this JSON.
        String pack = "{\"pack\":{\"t\":3,\"v\":201603,\"d\":{\"from\":\"9001\",\"id\":880004,\"stats\":0,\"pmsgid\":\"pm1\",\"ts\":"
                + (System.currentTimeMillis() / 1000) + "}}}";
        // Sent as UTF-8 bytes on PushReceiver.ACTION_MESSAGE, the same route the last test uses.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MESSAGE, pack.getBytes(StandardCharsets.UTF_8)));
        // Built with no intent, as a plain opening of the recent-chat list.
        ActivityController<RecentMessageActivity> messages = Robolectric.buildActivity(RecentMessageActivity.class).setup();
        ListView list = messages.get().findViewById(R.id.message_list);
        // Waits for exactly one row, the service account's entry.
        awaitIm(() -> list.getAdapter().getCount() == 1);
        // Clicks row 0, using the view the adapter builds for that position, with position 0 and
        // id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent opened = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ServiceListActivity> service = Robolectric.buildActivity(ServiceListActivity.class, opened).setup();
        RecyclerView recycler = service.get().findViewById(R.id.service_list_recycler);
        awaitIm(() -> recycler.getAdapter().getItemCount() == 1);
        // The RecyclerView gets an explicit measure and layout at 480x1600. Without it no view
        // holders are bound, and findViewHolderForAdapterPosition(0) would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("开学通知", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The inner activity is torn down before the list that opened it.
        service.pause().stop().destroy();
        messages.pause().stop().destroy();
    }

    @Test
    public void huaweisPushMessageOpensItsChat() {
        // The Huawei receiver's extra is a byte array, so the same payload is sent as UTF-8 bytes.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MESSAGE, payload(880002, "华为推来的消息").getBytes(StandardCharsets.UTF_8)));
        opensTheChatOf("1002", "华为推来的消息");
    }
}
