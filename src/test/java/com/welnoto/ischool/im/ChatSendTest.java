/*
 * Drives ChatActivity under Robolectric against the test IM server, with an ImPeer client logged
 * in as the other user. sendAll sends a text pair, a voice note recorded through the shadowed
 * microphone, and an album picture. For each it checks that the peer receives it and that the
 * screen and database then hold the server's copy. The private-chat test also drops the connection
 * to check that a failed message is marked and resent on tap. The push service is started before
 * the peer and the screen, and each test destroys its screen at the end.
 */
package com.welnoto.ischool.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.ubb.Ubb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * ShadowMicrophone stands in for the recorder, so a prepared file is what the app hears.
 */
@Config(shadows = ShadowMicrophone.class)
public class ChatSendTest extends ImTest {

    @Test
    public void inAPrivateChatTextVoiceAndPictureReachTheOtherAndAFailedMessageIsResent() throws Exception {
        startPushService();
        ImPeer lihua = peer("teacher2", "lihua5678");
        // Chat type "0" opens a private chat with user 1002. The group test uses "2".
        ActivityController<ChatActivity> screen = openChat("1002", "李华", "0");
        ChatActivity chat = screen.get();

        sendAll(chat, lihua, com.welnoto.ischool.im.model.PrivateChatMessage.class);

        // the connection drops: a message sent then fails and shows so; tapped, it goes again
        imServer().drop("1001");
        // The test waits for the client to see the drop before typing, so the message is sent on a
        // dead connection and fails.
        awaitIm(() -> !NettyPushService.mImClient.isConnected());
        type(chat, "还在吗");
        ListView list = chat.findViewById(R.id.chat_meassage_list);
        awaitIm(() -> last(list).localStats == ChatMessage.LOCAL_STATE_SENDERROR);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.char_send_error).getVisibility());
        pass(java.time.Duration.ofSeconds(2)); // the service signs in again
        // The test waits for the new login before tapping, so the resend does not fail too.
        awaitIm(() -> NettyPushService.mImClient.isLogined());
        // Tapping the error mark resends the message.
        row.findViewById(R.id.char_send_error).performClick();
        assertEquals("还在吗", receivedBy(lihua, com.welnoto.ischool.im.model.PrivateChatMessage.class).msg);
        awaitIm(() -> last(list).localStats == ChatMessage.LOCAL_STATE_SENDED);
        screen.pause().stop().destroy();
    }

    @Test
    public void inAGroupChatTextVoiceAndPictureReachTheMembers() throws Exception {
        startPushService();
        ImPeer lihua = peer("teacher2", "lihua5678");
        ActivityController<ChatActivity> screen = openChat("5001", "一年级1班老师群", "2");
        // the chat knows the user's right to speak once it has the group with its members
        AtomicReference<List<ChatGroup.ChatGroupMember>> members = new AtomicReference<>();
        // Reading the member list from the database each round, the test polls until group 5001
        // has its three members stored.
        awaitIm(() -> {
            UserDbService.getCurrentUserInstance().getChatGroupMemberListAsync(5001, new Result<List<ChatGroup.ChatGroupMember>>() {
                @Override
                public void onComplete(List<ChatGroup.ChatGroupMember> list) {
                    members.set(list);
                }
            });
            return members.get() != null && members.get().size() == 3;
        });
        for (int i = 0; i < 10; i++) {
            awaitIm(() -> true);
        }

        sendAll(screen.get(), lihua, com.welnoto.ischool.im.model.GroupChatMessage.class);
        screen.pause().stop().destroy();
    }

    private ActivityController<ChatActivity> openChat(String id, String title, String type) {
        // The permissions are granted up front, so the voice and picture buttons act without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_ID, id);
        intent.putExtra(ChatActivity.EXTRA_CHAT_TITLE, title);
        intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, type);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Text, a voice note and a picture: each reaches the peer, is acked and gets the server's id. */
    private <T extends ChatMessage> void sendAll(ChatActivity chat, ImPeer peer, Class<T> type) throws Exception {
        ListView list = chat.findViewById(R.id.chat_meassage_list);

        // two texts, the second sent before the server's copy of the first comes back
        type(chat, "大家好");
        type(chat, "请查收");
        T first = receivedBy(peer, type);
        T second = receivedBy(peer, type);
        // The pair is matched by content because the two texts may reach the peer in either order.
        T text = first.msg.equals("大家好") ? first : second; // a group's two may go in either order
        T next = text == first ? second : first;
        assertEquals("请查收", next.msg);
        assertEquals("1001", text.from);
        // Only the later text is checked this way, because sentAndAcked compares the last row on
        // screen.
        sentAndAcked(list, next);

        // hold to talk for two seconds, the microphone hearing a recording
        File voice = File.createTempFile("voice", ".amr");
        byte[] amr = amr();
        Files.write(voice.toPath(), amr);
        ShadowMicrophone.speak(voice);
        chat.findViewById(R.id.left_btn).performClick();
        View talk = chat.findViewById(R.id.input_editvoice);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The hold lasts 2.2 s, and the assertion below expects the recorded length as 2.
        Thread.sleep(2200);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        T voiceNote = receivedBy(peer, type);
        // The audio tag gives "key,length". The key before the comma builds the download address.
        String audio = Ubb.fromAudioUbb(voiceNote.msg);
        assertTrue(voiceNote.msg, audio.endsWith(",2"));
        assertArrayEquals(amr, download(AttachHelper.getAmrUrl(audio.split(",")[0])));
        sentAndAcked(list, voiceNote);
        chat.findViewById(R.id.left_btn).performClick();

        // a picture chosen from the album
        File picture = File.createTempFile("picture", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        chat.findViewById(R.id.send_image_btn).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // Row 1 of the chooser is the album, as the ACTION_PICK that follows shows.
        shadowOf(choices).performItemClick(1);
        Intent album = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album returns the picture's file URI, as a gallery would.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        T image = receivedBy(peer, type);
        String url = Ubb.fromImageUbb(image.msg);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(AttachHelper.getBigUrl(url)));
        sentAndAcked(list, image);

        // each shows once, the server's copies back
        assertEquals(4, list.getAdapter().getCount());
        // The first text, never checked by sentAndAcked, is looked up by its server sid. It must
        // also be stored under the id the peer received.
        assertEquals(text.id, (type == com.welnoto.ischool.im.model.GroupChatMessage.class
                ? UserDbService.getCurrentUserInstance().getGMSGBySid(text.sid)
                : UserDbService.getCurrentUserInstance().getUMSGBySid(text.sid)).id);
    }

    /** The app's copy of what the peer received: shown as sent, stored with the server's id, acked. */
    private void sentAndAcked(ListView list, ChatMessage received) {
        awaitIm(() -> {
            ChatMessage shown = last(list);
            ChatMessage stored = received instanceof com.welnoto.ischool.im.model.GroupChatMessage
                    ? UserDbService.getCurrentUserInstance().getGMSGBySid(received.sid)
                    : UserDbService.getCurrentUserInstance().getUMSGBySid(received.sid);
            // ackedPackets and sentPackets are the packet numbers the app acked and sent. Every
            // sent packet must be acked before the check passes.
            return shown.sid == received.sid && shown.localStats == ChatMessage.LOCAL_STATE_SENDED
                    && stored != null && stored.id == received.id && ackedPackets.containsAll(sentPackets);
        });
    }

    private static ChatMessage last(ListView list) {
        return (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_edittext)).setText(text);
        chat.findViewById(R.id.send_message_btn).performClick();
    }

    private static MotionEvent touch(int action) {
        // Down and up are both sent at point 10,10 with the current uptime, enough for the view's
        // touch handling.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    /** Two seconds of AMR-NB (12.2 kbit/s frames of silence) after the file's header. */
    private static byte[] amr() {
        // This is the 6-byte header plus 100 frames of 32 bytes. At AMR's 20 ms per frame, 100
        // frames make the two seconds.
        byte[] amr = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int frame = 0; frame < 100; frame++) {
            amr[6 + frame * 32] = 0x3C;
        }
        return amr;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
