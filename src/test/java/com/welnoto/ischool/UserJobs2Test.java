package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserDetailActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mine.MinePresenterImpl;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;
import com.welnoto.ischool.util.NotificationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Settings, another user's detail, the QR codes and the class's members, each opened as the app opens it. */
public class UserJobs2Test extends ScreenTest {

    @Test
    public void theSoundAndVibrationSwitchesAreTheChannelsAndAreReadBackOnReturn() throws Exception {
        login("teacher", "teach1234");
        // the app's channel is made once per process, by the first notification manager it fetches
        resetStatic(NotificationUtil.class, "notificationManager");
        resetStatic(NotificationUtil.class, "notificationChannel");
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(App.getAppContext(), SettingActivity.class)).setup();
        SettingActivity setting = screen.get();
        CheckBox sound = setting.findViewById(R.id.checkBox_setting_sound);
        CheckBox shock = setting.findViewById(R.id.checkBox_setting_shock);
        // Both switches start on because the channel was just recreated with its defaults.
        assertTrue(sound.isChecked());
        assertTrue(shock.isChecked());
        // this flavour signs out from the me tab, not here
        assertEquals(View.GONE, setting.findViewById(R.id.btn_setting_signout).getVisibility());

        // on Android 8 and later each switch is the channel's, changed in the system's page
        click(sound);
        // The system page is only recorded, never shown, so the screen stays on top.
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals("com.andedu.teacher", page.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // The channel is changed while the screen is stopped, so the checks after restart show
        // only what was read back on return.
        screen.pause().stop();
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("com.andedu.teacher");
        // A null sound is what turns the sound switch off.
        channel.setSound(null, null);
        channel.enableVibration(false);
        screen.restart().resume();
        // The click alone does not decide the switch; after resume it matches the channel.
        assertFalse(sound.isChecked());
        assertFalse(shock.isChecked());

        click(shock);
        // The vibration switch opens the same channel page.
        assertEquals("com.andedu.teacher", shadowOf(setting).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));
        screen.pause().stop();
        channel.enableVibration(true);
        screen.restart().resume();
        // Sound stays off because only vibration was turned back on.
        assertFalse(sound.isChecked());
        assertTrue(shock.isChecked());
    }

    @Test
    public void anotherUsersDetailShowsTheirsAndLeadsToTheirPageAndAChat() {
        login("teacher", "teach1234");
        Activity detail = open(new Intent(App.getAppContext(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.EXTRA_DATA_UID, 1003L));
        TextView name = detail.findViewById(R.id.information_detail_name);
        // The detail loads asynchronously, so the name is awaited before the other fields are
        // read.
        await(() -> "张伟".equals(name.getText().toString()));
        assertEquals("男", ((TextView) detail.findViewById(R.id.information_sex)).getText().toString());
        assertEquals("写点什么吧...", ((TextView) detail.findViewById(R.id.information_signature)).getText().toString());
        assertEquals("TA的主页", ((TextView) detail.findViewById(R.id.information_my_space)).getText().toString());

        click(detail.findViewById(R.id.layout_my_space));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1003L, page.getLongExtra(MyHomePageActivity.EXTRA_DATA_UID, 0));

        click(detail.findViewById(R.id.service_detail_btn));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1003", chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("0", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
    }

    @Test
    public void theQrCodeScreenShowsTheUsersCodeAtTheirSchool() {
        // the code comes from the API's own host (api.<domain>), which the app's shipped address is
        AppConfig.getInstance().setDeployApi("https://api.campus-net.example");
        // Saved before login, so the login and the QR screen run with this address.
        AppConfig.getInstance().save();
        login("teacher", "teach1234");
        Activity qr = open(new Intent(App.getAppContext(), QRCodeActivity.class));
        await(() -> qr.findViewById(R.id.qrcodeLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, qr.findViewById(R.id.qrcodeErrorLayout).getVisibility());
        assertTrue(texts(qr.findViewById(R.id.schoolSb)).contains("示范小学"));
        BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrIv)).getDrawable();
        assertNotNull(code);
        assertEquals(160, code.getBitmap().getWidth());
    }

    @Test
    public void aScannedCodeOpensWhatItNames() {
        login("teacher", "teach1234");
        // as the home screen's scanner button starts it
        Activity scan = open(new Intent(App.getAppContext(), ScanQRCodeActivity.class));
        // The scan screen starts the capture for a result as soon as it is created.
        ShadowActivity.IntentForResult toCapture = shadowOf(scan).getNextStartedActivityForResult();
        com.dtr.zxing.activity.CaptureActivity capture = (com.dtr.zxing.activity.CaptureActivity) open(toCapture.intent);
        String link = "https://www.campus-portal.example/web/page/about";
        // handleDecode takes the camera's place, and the result has to be handed back by hand
        // because Robolectric does not route results between activities.
        capture.handleDecode(link);
        shadowOf(scan).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        // The scan screen closes itself once it has opened the link.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aWomansDetailShowsHerGender() {
        login("teacher", "teach1234");
        Activity detail = open(new Intent(App.getAppContext(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.EXTRA_DATA_UID, 1002L));
        TextView name = detail.findViewById(R.id.information_detail_name);
        await(() -> "李华".equals(name.getText().toString()));
        assertEquals("女", ((TextView) detail.findViewById(R.id.information_sex)).getText().toString());
    }

    @Test
    public void theHeadTeachersClassListsItsMembers() {
        login("teacher", "teach1234");
        // the me tab saves the class chosen; member management is open to its head teacher
        Result<ApiDataResult<List<Group>>> groups = new Result<>();
        AppService.getInstance().getGroupListAsync(groups);
        Group headTeachers = null;
        // If no group has gid 201, headTeachers stays null and that null is what gets saved.
        for (Group g : groups.get().data) {
            if (g.gid == 201) {
                headTeachers = g;
            }
        }
        // The presenter gets no view; only saveGroup is used.
        new MinePresenterImpl(null).saveGroup(headTeachers);
        assertEquals(1, com.welnoto.ischool.config.RuntimeConfig.getInstance().getLastSelectedGroup().memberType);

        Activity members = open(new Intent(App.getAppContext(), MemberManageActivity.class));
        RecyclerView list = members.findViewById(R.id.member_manage_recycler);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The adapter count rises before the rows are laid out; texts() reads only the attached
        // child views, so the layout has to run first.
        settle();
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("张小明（家长：张伟）"));
        assertTrue(shown.toString(), shown.contains("陈小红（家长：陈强）"));
        // One member is counted as active and one as not.
        assertEquals("已激活 1 人，未激活 1 人", ((TextView) members.findViewById(R.id.member_manage_count)).getText().toString());
    }

    @Test
    public void aLeaveMessageToTheChildIsSent() {
        login("parent1", "zhang9012");
        // the home screen has the user's database open, and the push service started, before this
        UserDbService.getCurrentUserInstance();
        android.app.Application app = App.getInstance();
        Activity children = open(new Intent(app, MyChildActivity.class));
        // one child: its chat opens at once, in place of the list
        Intent toChat = nextStarted(children);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("3001", toChat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("张小明", toChat.getStringExtra(ChatActivity.EXTRA_CHAT_TITLE));
        assertEquals("0", toChat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
        assertTrue(children.isFinishing());

        // Robolectric only records the start, so the service is built from the recorded intent;
        // start id 1 is this first intent, and deliver uses 2 for the later ones.
        NettyPushService.start(app);
        ServiceController<NettyPushService> service = Robolectric.buildService(NettyPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The send waits until the server shows 1003 online, so the message goes over a live
        // connection.
        await(() -> imServer().isOnline("1003"));
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, toChat).setup();
        ChatActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.input_edittext)).setText("老师说明天带水彩笔");
        click(chat.findViewById(R.id.send_message_btn));
        ListView list = chat.findViewById(R.id.chat_meassage_list);
        // acked by the server, which keeps it for the child
        await(() -> {
            // Each poll forwards the intents the chat sent to the service, or the message never
            // leaves.
            deliver(service);
            ChatMessage last = (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            // The text alone is not enough: the state becomes SENDED only after the server's ack.
            return "老师说明天带水彩笔".equals(last.msg) && last.localStats == ChatMessage.LOCAL_STATE_SENDED;
        });
        // The chat is destroyed before the service stops, so nothing sends after the connection
        // closes.
        screen.pause().stop().destroy();
        NettyPushService.stop(app);
        // The stop intent is also forwarded, and the test waits until the server shows 1003
        // offline, so no connection is left open for the next test.
        await(() -> deliver(service) && !imServer().isOnline("1003"));
        service.destroy();
    }

    /** Hands the push service what the app started it with (the chat's message, the stop), as Android does. */
    private static boolean deliver(ServiceController<NettyPushService> service) {
        // Drains every queued start, because getNextStartedService removes each one as it is read.
        for (Intent i = shadowOf(App.getInstance()).getNextStartedService(); i != null; i = shadowOf(App.getInstance()).getNextStartedService()) {
            service.withIntent(i).startCommand(0, 2);
        }
        // Always true, so the call can sit inside an await condition.
        return true;
    }
}
