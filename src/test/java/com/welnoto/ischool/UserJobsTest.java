/*
 * Drives the profile, password, SMS, child, card and face binding, notification, QR code, member
 * and leave-message screens under Robolectric, each after logging in as a seeded account through
 * the inherited helpers. Each test types into views, clicks, and then checks both what the screen
 * shows and what the backend now holds through AppService. Screens that another screen launches
 * are read from its shadow's started-intent queue and opened with that same intent, so their
 * extras match what the app sends. The backend keeps its data across tests, so tests that change a
 * user's name, signature, mobile or password put the old value back at the end.
 * AppService.resetInstance() is called before logging in as a second account.
 */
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.EditMobileActivity;
import com.welnoto.ischool.activity.EditSignActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.SmsSettingActivity;
import com.welnoto.ischool.activity.UserDetailActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mine.MinePresenterImpl;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The user's own screens and a parent's children, each started as the app starts it; the settings,
 * another user's detail, the QR codes and the class's members, each opened as the app opens it.
 */
public class UserJobsTest extends ScreenTest {

    /**
     * Opens the info screen, edits the name through EditNameActivity, and checks the change on the
     * server and on the info row. It ends by setting the seeded name back so later tests still see
     * it.
     */
    @Test
    public void userInfoShowsTheUserAndANewNameIsSavedAndShown() {
        login("teacher", "teach1234");
        // The info activity stays alive so the edit screen's result can be fed back to it by hand
        // once the edit finishes.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(App.getAppContext(), UserInfoActivity.class)).setup().get();
        assertEquals("王明", content(info, R.id.btn_user_name));
        assertEquals("教书育人", content(info, R.id.btn_user_sign));
        assertEquals("138****0001", content(info, R.id.btn_user_phone));
        assertEquals("男", content(info, R.id.btn_user_gender));

        // The name row starts EditNameActivity for a result; the edit field is checked to be
        // prefilled with the current name.
        click(info.findViewById(R.id.btn_user_name));
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditNameActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, toEdit.intent).setup().get();
        assertEquals("王明", ((TextView) edit.findViewById(R.id.user_edit_text)).getText().toString());
        // A Latin-letter name is rejected on the device with a toast and the screen stays open;
        // only the Chinese name that follows is sent.
        type(edit, R.id.user_edit_text, "Wang");
        save(edit);
        assertEquals("姓名只能是中文", toast());
        type(edit, R.id.user_edit_text, "王大明");
        save(edit);
        // Saving waits on the server's answer before the screen finishes, so the test polls
        // isFinishing rather than checking at once.
        await(edit::isFinishing);

        // The name is read back from the server by uid, not from the screen, so this proves the
        // request was made.
        assertEquals("王大明", serverUser().userName);
        // The two activities were built separately, so the edit screen's result intent is handed
        // to the info screen by hand; the row then shows the new name.
        shadowOf(info).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("王大明", content(info, R.id.btn_user_name));
        // the stand-in's store outlives the test
        new Result<com.welnoto.ischool.api.ApiResult>() {{ AppService.getInstance().setRealNameAsync("王明", this); get(); }};
    }

    /**
     * The signature arrives as the "Signature" extra, and the saved one is returned under the same
     * key. An empty signature is refused with a toast before any request, and the old value is
     * restored on the server at the end.
     */
    @Test
    public void aSignatureIsSavedAndHandedBack() {
        login("teacher", "teach1234");
        EditSignActivity edit = Robolectric.buildActivity(EditSignActivity.class,
                new Intent(App.getAppContext(), EditSignActivity.class).putExtra("Signature", "教书育人")).setup().get();
        type(edit, R.id.user_edit_text, "");
        save(edit);
        assertEquals("签名不能为空", toast());
        type(edit, R.id.user_edit_text, "学而不厌");
        save(edit);
        await(edit::isFinishing);
        assertEquals("学而不厌", serverUser().signature);
        assertEquals("学而不厌", shadowOf(edit).getResultIntent().getStringExtra("Signature"));
        new Result<com.welnoto.ischool.api.ApiResult>() {{ AppService.getInstance().setSignAsync("教书育人", this); get(); }};
    }

    /**
     * Changing the mobile needs an 11-digit number and the code texted to it, which is read from
     * the backend's SMS inbox. Putting the old number back at the end needs a fresh code sent to
     * that old number.
     */
    @Test
    public void aNewMobileNeedsAValidNumberAndTheCodeSentToIt() throws Exception {
        login("teacher", "teach1234");
        EditMobileActivity edit = Robolectric.buildActivity(EditMobileActivity.class,
                new Intent(App.getAppContext(), EditMobileActivity.class).putExtra("phone", "13800000001")).setup().get();
        // "1390000" has 7 digits, so the send button only shows the toast and no code is
        // requested.
        type(edit, R.id.user_mobile_edit, "1390000");
        click(edit.findViewById(R.id.user_mobile_send));
        assertEquals("请输入正确的手机号", toast());
        type(edit, R.id.user_mobile_edit, "13900000009");
        click(edit.findViewById(R.id.user_mobile_send));
        // A one-element array lets the polling lambda store the code it read, because captured
        // locals must be effectively final.
        String[] code = new String[1];
        // Polls the inbox for that number until it returns a non-empty code.
        await(() -> !(code[0] = inbox("13900000009")).isEmpty());
        type(edit, R.id.user_mobile_code, code[0]);
        click(edit.findViewById(R.id.user_mobile_ok));
        await(edit::isFinishing);
        assertEquals("13900000009", serverUser().mobile);
        assertEquals("13900000009", shadowOf(edit).getResultIntent().getStringExtra("phone"));
        // setMobileAsync takes the number together with its code, so the restore first requests a
        // code for the old number and then reads it from that number's inbox.
        new Result<com.welnoto.ischool.api.ApiResult>() {{ AppService.getInstance().getSmsVerifyCodeAsync("13800000001", this); get(); }};
        String back = inbox("13800000001");
        new Result<com.welnoto.ischool.api.ApiResult>() {{ AppService.getInstance().setMobileAsync("13800000001", back, this); get(); }};
    }

    /**
     * The home page shows another user's page when given a uid, and the logged-in user's own page
     * when it is not.
     */
    @Test
    public void anotherUsersPageAndOnesOwnShowTheirs() {
        login("teacher", "teach1234");
        // The uid is passed as a long extra; the name is awaited because the page loads it
        // asynchronously.
        Activity other = open(new Intent(App.getAppContext(), MyHomePageActivity.class).putExtra("EXTRA_DATA_UID", 1003L));
        await(() -> texts(other.getWindow().getDecorView()).contains("张伟"));
        assertTrue(texts(other.getWindow().getDecorView()).contains("个人主页"));
        // 张伟 posted one topic, praised once
        assertTrue(texts(other.getWindow().getDecorView()).contains("获赞 1"));

        // With no uid extra, the page shows the current user and uses a different title than for
        // someone else.
        Activity mine = open(new Intent(App.getAppContext(), MyHomePageActivity.class));
        await(() -> texts(mine.getWindow().getDecorView()).contains("王明"));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("我的主页"));
    }

    /**
     * The old password is checked against the server first, and only a correct one moves on to
     * SetPasswordActivity. The new password is set with a code sent to this account's mobile,
     * proven by logging in with it, and then set back.
     */
    @Test
    public void thePasswordIsCheckedThenANewOneIsSetWithTheSmsCode() throws Exception {
        login("teacher2", "lihua5678");
        Activity check = open(new Intent(App.getAppContext(), CheckPasswordActivity.class));
        type(check, R.id.new_pwd_edit, "wrong000");
        // The title bar's right-hand text is the confirm button on this screen.
        click(((TitleView) check.findViewById(R.id.titleBar)).getRightTextView());
        // The check is done on the server, so the failure toast is awaited rather than asserted
        // straight away.
        await(() -> "原密码校验失败：原密码错误".equals(toast()));
        type(check, R.id.new_pwd_edit, "lihua5678");
        click(((TitleView) check.findViewById(R.id.titleBar)).getRightTextView());
        // peek does not consume the queued intent, so polling with it leaves the intent in place
        // for the get on the next line.
        await(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toSet = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.class.getName(), toSet.intent.getComponent().getClassName());

        Activity set = open(toSet.intent);
        // The send button needs no typed number; the code goes to this account's mobile, which is
        // the inbox read next.
        click(set.findViewById(R.id.user_pwd_send));
        String[] code = new String[1];
        await(() -> !(code[0] = inbox("13800000002")).isEmpty());
        // the screen keeps the reset's id from the server's answer
        await(() -> App.getAppContext().getString(R.string.user_mobile_code_sent).equals(toast()));
        type(set, R.id.user_pwd_code, code[0]);
        type(set, R.id.user_pwd_new, "newpass123");
        // Passwords that differ by one character are refused on the device with a toast, and
        // nothing is sent.
        type(set, R.id.user_pwd_confirm, "newpass124");
        click(set.findViewById(R.id.user_pwd_ok));
        assertEquals("两次输入的密码不一致", toast());
        type(set, R.id.user_pwd_confirm, "newpass123");
        click(set.findViewById(R.id.user_pwd_ok));
        await(set::isFinishing);
        // The new password is handed back to the caller in the result intent under this key.
        assertEquals("newpass123", shadowOf(set).getResultIntent().getStringExtra("set_password.password"));

        // Dropping the AppService instance clears the session, so the login that follows really
        // authenticates; a resultCode of 0 means it succeeded.
        AppService.resetInstance();
        assertEquals(0, login("teacher2", "newpass123").resultCode);
        // Puts the seeded password back, passing the current one first and then the old one.
        new Result<com.welnoto.ischool.api.ApiResult>() {{ AppService.getInstance().setPasswordAsync("newpass123", "lihua5678", this); get(); }};
    }

    /**
     * The sign type and send time chosen here come back in the result intent. The sign type is
     * also stored in AppConfig, and a later open with no extras starts from that stored value.
     */
    @Test
    public void theSmsSettingsAreSavedAndReadBack() {
        login("teacher", "teach1234");
        // An empty sms_time extra leaves the default sign option, "both", checked.
        Activity sms = open(new Intent(App.getAppContext(), SmsSettingActivity.class).putExtra("sms_time", ""));
        assertTrue(((RadioButton) sms.findViewById(R.id.user_sms_sign_both)).isChecked());
        click(sms.findViewById(R.id.user_sms_sign_teacher));
        click(sms.findViewById(R.id.user_sms_now));
        // A time that does not match the pattern in the toast is refused and the screen stays
        // open; the correctly formatted time is accepted next.
        type(sms, R.id.user_sms_time_edit, "明天");
        click(sms.findViewById(R.id.user_sms_save));
        assertEquals("请按 yyyy-MM-dd HH:mm 填写发送时间", toast());
        type(sms, R.id.user_sms_time_edit, "2026-12-15 08:00");
        click(sms.findViewById(R.id.user_sms_save));
        // Result code 101 with sms_type 2 stands for the teacher sign chosen above; AppConfig
        // holds the same 2.
        assertEquals(101, shadowOf(sms).getResultCode());
        Intent result = shadowOf(sms).getResultIntent();
        assertEquals(2, result.getIntExtra("sms_type", 0));
        assertEquals("2026-12-15 08:00", result.getStringExtra("sms_time"));
        assertEquals(2, AppConfig.getInstance().getSmsSignType());

        // This open passes no extras, so the checked button can only come from the sign type saved
        // in AppConfig.
        Activity again = open(new Intent(App.getAppContext(), SmsSettingActivity.class));
        assertTrue(((RadioButton) again.findViewById(R.id.user_sms_sign_teacher)).isChecked());
    }

    /**
     * The parent has one child. The list leads to the child's info, and that leads to the pay
     * records.
     */
    @Test
    public void aParentsChildrenTheChildsInfoAndItsPayRecords() {
        login("parent1", "zhang9012");
        Activity list = open(new Intent(App.getAppContext(), MyChildListActivity.class));
        ListView children = list.findViewById(R.id.user_list);
        // The list fills asynchronously; settle() then lets its item views be laid out so texts()
        // can read them.
        await(() -> children.getAdapter().getCount() == 1);
        settle();
        assertTrue(texts(children).contains("张小明"));
        // Clicking position 0 starts MyChildInfoActivity, whose intent is then opened so it
        // carries the child's id.
        shadowOf(children).performItemClick(0);
        Intent toInfo = shadowOf(list).getNextStartedActivity();
        assertEquals(MyChildInfoActivity.class.getName(), toInfo.getComponent().getClassName());

        Activity info = open(toInfo);
        await(() -> "张小明".equals(((TextView) info.findViewById(R.id.my_child_info_name)).getText().toString()));
        assertEquals("示范小学", ((TextView) info.findViewById(R.id.my_child_info_school)).getText().toString());
        assertEquals("示范小学一年级1班", ((TextView) info.findViewById(R.id.my_child_info_class)).getText().toString());

        click(info.findViewById(R.id.my_child_info_look_pay));
        Intent toPay = shadowOf(info).getNextStartedActivity();
        assertEquals(PayRecordsActivity.class.getName(), toPay.getComponent().getClassName());
        Activity pay = open(toPay);
        ListView records = pay.findViewById(R.id.user_list);
        // Waits until both records have loaded, then settles before reading the rows.
        await(() -> records.getAdapter().getCount() == 2);
        settle();
        // newest first
        assertTrue(texts(records).get(0).startsWith("缴费日期：2024-09-01"));
    }

    /**
     * Binds a card by scanning, binds a face through the photo path for one parent, and through
     * the liveness path for a second parent whose school needs it. Each result is checked on the
     * server or on the bind screen.
     */
    @Test
    public void aCardIsBoundByScanningAndTheFaceByAPhotoOrALivenessCheck() throws Exception {
        // Camera permission is granted up front so the scanning and photo screens can open without
        // asking.
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        login("parent1", "zhang9012");
        Activity info = open(new Intent(App.getAppContext(), MyChildInfoActivity.class)
                .putExtra("com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity.CHILD_USERID", 3001L));
        await(() -> "张小明".equals(((TextView) info.findViewById(R.id.my_child_info_name)).getText().toString()));

        // scan: the capture screen decodes the card's code, which is bound
        click(info.findViewById(R.id.my_child_info_bind_card));
        ShadowActivity.IntentForResult toScan = shadowOf(info).getNextStartedActivityForResult();
        Activity scan = open(toScan.intent);
        click(scan.findViewById(R.id.scan_btn));
        ShadowActivity.IntentForResult toCapture = shadowOf(scan).getNextStartedActivityForResult();
        // The capture screen is cast so the test can call handleDecode with a code directly, with
        // no camera frame decoded.
        com.dtr.zxing.activity.CaptureActivity capture = (com.dtr.zxing.activity.CaptureActivity) open(toCapture.intent);
        capture.handleDecode("12AB34");
        // The capture result is delivered to the scan screen by hand, and it fills the number
        // field with the decoded text.
        shadowOf(scan).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("12AB34", ((TextView) scan.findViewById(R.id.edit_text_num)).getText().toString());
        // The scanned code "12AB34" has 6 characters and is refused as a card number; the
        // 10-character "12AB345678" typed next is accepted and the screen finishes.
        click(scan.findViewById(R.id.bind_btn));
        assertEquals("请输入正确的卡号", toast());
        type(scan, R.id.edit_text_num, "12AB345678");
        click(scan.findViewById(R.id.bind_btn));
        await(scan::isFinishing);
        // The bound card is read back from the child's detail on the server, in the first school
        // entry.
        Result<ApiDataResult<com.welnoto.ischool.model.ChildInfoDetailModel>> detail = new Result<>();
        AppService.getInstance().getChildInfoDetail(3001, detail);
        assertEquals("12AB345678", detail.get().data.school.get(0).cardNum);

        // a photo: shutter, confirm, and the face shows as taken
        shadowOf(App.getInstance()).clearNextStartedActivities();
        // The app-wide queue of started activities was emptied just before, so the next intent
        // read is the one this click starts.
        click(info.findViewById(R.id.my_child_info_imaq));
        Activity bind = open(shadowOf(info).getNextStartedActivity());
        settle();
        click(bind.findViewById(R.id.startBtn));
        // A front-facing camera is registered as camera 0 before the picture screen is created.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // nextStarted reads the intent each screen launches, so bind, take, end and bound are
        // opened in the order the app chains them.
        Activity take = open(nextStarted(bind));
        click(take.findViewById(R.id.btn_take_picture));
        Activity end = open(nextStarted(take));
        click(end.findViewById(R.id.btn_ok));
        Intent toBound = nextStarted(end);
        // Confirming the photo leads back to the bind screen, which shows its collected state once
        // the upload is done.
        assertEquals(com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity.class.getName(), toBound.getComponent().getClassName());
        Activity bound = open(toBound);
        await(() -> "已采集".equals(((TextView) bound.findViewById(R.id.stateTv)).getText().toString()));

        // the other parent's school asks for a liveness check, whose best frame is kept
        AppService.resetInstance();
        // The second parent's child is passed as a string uid extra, unlike the long id used for
        // the info screen.
        login("parent2", "liu3456");
        Activity bind2 = open(new Intent(App.getAppContext(), com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity.class)
                .putExtra("com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity_UID", "3003"));
        // needBio is private, so it is read by reflection. The start button is pressed only once
        // the screen has set it to true, and the press then leads to the liveness screen checked
        // below.
        java.lang.reflect.Field needBio = bind2.getClass().getDeclaredField("needBio");
        needBio.setAccessible(true);
        await(() -> {
            try {
                return needBio.getBoolean(bind2);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click(bind2.findViewById(R.id.startBtn));
        Intent toLiveness = nextStarted(bind2);
        assertEquals(com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity.class.getName(), toLiveness.getComponent().getClassName());
        com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity liveness =
                (com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity) open(toLiveness);
        // The liveness result is a map of Base64 frames; one JPEG is put under "bestImage0", with
        // NO_WRAP so no line breaks are added.
        java.util.HashMap<String, String> frames = new java.util.HashMap<>();
        frames.put("bestImage0", android.util.Base64.encodeToString(jpeg(), android.util.Base64.NO_WRAP));
        // The completion callback is called directly with an OK status and an empty message, in
        // place of a real liveness run.
        liveness.onLivenessCompletion(com.baidu.idl.face.platform.FaceStatusEnum.OK, "", frames);
        Activity bound2 = open(nextStarted(liveness));
        await(() -> "已采集".equals(((TextView) bound2.findViewById(R.id.stateTv)).getText().toString()));
    }

    /**
     * Builds a small valid JPEG: a 40×40 bitmap filled with one colour and compressed at quality
     * 90.
     */
    private static byte[] jpeg() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Reads the value shown by a CompositeButtonView row, which holds it in its inner
     * textView_content.
     */
    private static String content(Activity activity, int id) {
        CompositeButtonView button = activity.findViewById(id);
        return ((TextView) button.findViewById(R.id.textView_content)).getText().toString();
    }

    /**
     * Presses the title bar's right-hand text, which these edit screens use as their save button.
     */
    private static void save(Activity activity) {
        click(((TitleView) activity.findViewById(R.id.titleBar)).getRightTextView());
    }

    /**
     * Fetches the logged-in user's record from the server by uid, so the assertions check what was
     * stored and not what the screen shows.
     */
    private static User serverUser() {
        Result<ApiDataResult<User>> result = new Result<>();
        AppService.getInstance().getUserInfoAsync(AppService.getInstance().getCurrentUser().uid, result);
        return result.get().data;
    }

    /** The last code the phone of that mobile received. */
    private String inbox(String mobile) {
        // Reads the inbox from the test backend at backendUrl and returns its "code" field; an I/O
        // failure is turned into an AssertionError so the test fails.
        try (InputStream in = new URL(backendUrl + "/sms/inbox?mobile=" + mobile).openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("code").getAsString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * On Android 8 and later the sound and vibration boxes show the notification channel's
     * settings. The test changes the channel while the screen is stopped and checks the boxes
     * again when it resumes.
     */
    @Test
    public void theSoundAndVibrationSwitchesAreTheChannelsAndAreReadBackOnReturn() throws Exception {
        login("teacher", "teach1234");
        // the app's channel is made once per process, by the first notification manager it fetches
        resetStatic(NotificationUtil.class, "notificationManager");
        resetStatic(NotificationUtil.class, "notificationChannel");
        // The controller is kept so the screen can be paused, stopped and restarted, as if the
        // user came back from the system page.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(App.getAppContext(), SettingActivity.class)).setup();
        SettingActivity setting = screen.get();
        CheckBox sound = setting.findViewById(R.id.checkBox_setting_sound);
        CheckBox shock = setting.findViewById(R.id.checkBox_setting_shock);
        assertTrue(sound.isChecked());
        assertTrue(shock.isChecked());
        // this flavour signs out from the me tab, not here
        assertEquals(View.GONE, setting.findViewById(R.id.btn_setting_signout).getVisibility());

        // on Android 8 and later each switch is the channel's, changed in the system's page
        click(sound);
        // Clicking the sound box opens the system page for the app's channel rather than toggling
        // anything in the app.
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals("com.andedu.teacher", page.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // While the screen is stopped, the channel's sound is cleared and vibration turned off; on
        // resume the screen re-reads the channel, so both boxes come up unchecked.
        screen.pause().stop();
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("com.andedu.teacher");
        channel.setSound(null, null);
        channel.enableVibration(false);
        screen.restart().resume();
        assertFalse(sound.isChecked());
        assertFalse(shock.isChecked());

        // The vibration box opens the same channel page. After only vibration is turned back on,
        // only that box is checked.
        click(shock);
        assertEquals("com.andedu.teacher", shadowOf(setting).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));
        screen.pause().stop();
        channel.enableVibration(true);
        screen.restart().resume();
        assertFalse(sound.isChecked());
        assertTrue(shock.isChecked());
    }

    /**
     * Another user's detail shows their profile and links to their home page and to a one-to-one
     * chat with them.
     */
    @Test
    public void anotherUsersDetailShowsTheirsAndLeadsToTheirPageAndAChat() {
        login("teacher", "teach1234");
        Activity detail = open(new Intent(App.getAppContext(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.EXTRA_DATA_UID, 1003L));
        TextView name = detail.findViewById(R.id.information_detail_name);
        await(() -> "张伟".equals(name.getText().toString()));
        assertEquals("男", ((TextView) detail.findViewById(R.id.information_sex)).getText().toString());
        // The signature field shows this fixed placeholder text for this user.
        assertEquals("写点什么吧...", ((TextView) detail.findViewById(R.id.information_signature)).getText().toString());
        assertEquals("TA的主页", ((TextView) detail.findViewById(R.id.information_my_space)).getText().toString());

        click(detail.findViewById(R.id.layout_my_space));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), page.getComponent().getClassName());
        // The home page gets the uid as a long, while the chat below gets it as a string together
        // with type "0".
        assertEquals(1003L, page.getLongExtra(MyHomePageActivity.EXTRA_DATA_UID, 0));

        click(detail.findViewById(R.id.service_detail_btn));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1003", chat.getStringExtra(ChatActivity.EXTRA_CHAT_ID));
        assertEquals("0", chat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
    }

    /**
     * The QR code screen shows the user's school and a 160-pixel code bitmap once it has loaded,
     * with the error layout hidden.
     */
    @Test
    public void theQrCodeScreenShowsTheUsersCodeAtTheirSchool() {
        // the code comes from the API's own host (api.<domain>), which the app's shipped address is
        AppConfig.getInstance().setDeployApi("https://api.campus-net.example");
        // The API address is saved to persistent config so the screen reads it when it loads.
        AppConfig.getInstance().save();
        login("teacher", "teach1234");
        Activity qr = open(new Intent(App.getAppContext(), QRCodeActivity.class));
        // The code loads asynchronously, so the test waits for the code layout to become visible
        // before checking that the error layout is gone.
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
        // The scan screen starts the capture screen for a result as soon as it opens, with no
        // click needed.
        ShadowActivity.IntentForResult toCapture = shadowOf(scan).getNextStartedActivityForResult();
        com.dtr.zxing.activity.CaptureActivity capture = (com.dtr.zxing.activity.CaptureActivity) open(toCapture.intent);
        String link = "https://www.campus-portal.example/web/page/about";
        // The decoded link is returned to the scan screen, which opens WebViewActivity with it as
        // the "url" extra and finishes itself.
        capture.handleDecode(link);
        shadowOf(scan).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        assertTrue(scan.isFinishing());
    }

    /**
     * A female user's detail shows the female gender label.
     */
    @Test
    public void aWomansDetailShowsHerGender() {
        login("teacher", "teach1234");
        Activity detail = open(new Intent(App.getAppContext(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.EXTRA_DATA_UID, 1002L));
        TextView name = detail.findViewById(R.id.information_detail_name);
        await(() -> "李华".equals(name.getText().toString()));
        assertEquals("女", ((TextView) detail.findViewById(R.id.information_sex)).getText().toString());
    }

    /**
     * Chooses the class with gid 201 the way the me tab does, then checks that member management
     * lists its children with their parents and counts activated and inactive members.
     */
    @Test
    public void theHeadTeachersClassListsItsMembers() {
        login("teacher", "teach1234");
        // the me tab saves the class chosen; member management is open to its head teacher
        Result<ApiDataResult<List<Group>>> groups = new Result<>();
        AppService.getInstance().getGroupListAsync(groups);
        Group headTeachers = null;
        // The last group with gid 201 is kept; if none matches, null is passed to saveGroup.
        for (Group g : groups.get().data) {
            if (g.gid == 201) {
                headTeachers = g;
            }
        }
        // The presenter is built with a null view just to use saveGroup, which stores the group in
        // RuntimeConfig; memberType 1 is checked there.
        new MinePresenterImpl(null).saveGroup(headTeachers);
        assertEquals(1, com.welnoto.ischool.config.RuntimeConfig.getInstance().getLastSelectedGroup().memberType);

        Activity members = open(new Intent(App.getAppContext(), MemberManageActivity.class));
        RecyclerView list = members.findViewById(R.id.member_manage_recycler);
        // Waits for the first items, then settles so the row views exist before their texts are
        // read.
        await(() -> list.getAdapter().getItemCount() > 0);
        settle();
        List<String> shown = texts(list);
        // The failure message includes every shown row, so a mismatch shows what was actually
        // listed.
        assertTrue(shown.toString(), shown.contains("张小明（家长：张伟）"));
        assertTrue(shown.toString(), shown.contains("陈小红（家长：陈强）"));
        // With one member of each kind, the summary reads one activated and one inactive.
        assertEquals("已激活 1 人，未激活 1 人", ((TextView) members.findViewById(R.id.member_manage_count)).getText().toString());
    }

    /**
     * A parent with one child is taken straight to the child's chat. A message sent there is
     * acknowledged through the push service connection, which is then shut down.
     */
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

        // start() only queues a start intent on the application, so the service is built with that
        // intent and given start id 1.
        NettyPushService.start(app);
        ServiceController<NettyPushService> service = Robolectric.buildService(NettyPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the IM server reports uid 1003 online before any message is sent.
        await(() -> imServer().isOnline("1003"));
        // The controller is kept so the chat can be paused, stopped and destroyed before the
        // service stops.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, toChat).setup();
        ChatActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.input_edittext)).setText("老师说明天带水彩笔");
        click(chat.findViewById(R.id.send_message_btn));
        ListView list = chat.findViewById(R.id.chat_meassage_list);
        // acked by the server, which keeps it for the child
        await(() -> {
            // Pending start intents, such as the chat's outgoing message, are handed to the
            // service on every poll. The loop succeeds once the last list item has this text and
            // is marked as sent.
            deliver(service);
            ChatMessage last = (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            return "老师说明天带水彩笔".equals(last.msg) && last.localStats == ChatMessage.LOCAL_STATE_SENDED;
        });
        // The chat is closed before the service is asked to stop; the stop arrives as another
        // queued intent that deliver() hands over.
        screen.pause().stop().destroy();
        NettyPushService.stop(app);
        // deliver() always returns true, so this wait ends only once user 1003 is shown offline.
        await(() -> deliver(service) && !imServer().isOnline("1003"));
        service.destroy();
    }

    /** Hands the push service what the app started it with (the chat's message, the stop), as Android does. */
    private static boolean deliver(ServiceController<NettyPushService> service) {
        // Drains the application's queue of started services, passing each intent to the same
        // service with start id 2; it returns true even when the queue was empty.
        for (Intent i = shadowOf(App.getInstance()).getNextStartedService(); i != null; i = shadowOf(App.getInstance()).getNextStartedService()) {
            service.withIntent(i).startCommand(0, 2);
        }
        return true;
    }
}
