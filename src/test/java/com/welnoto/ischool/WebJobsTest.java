package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welnoto.ischool.activity.SelectGroupActivity;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.FunctionAction;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.scheme.PageAction;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.util.WXShareUtil;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.UpdateDialog;
import com.welnoto.ischool.webview.SchoolWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web jobs: the web view and its scheme commands, sharing a page, the update check, the pages
 * the app opens from its screens and the update's download.
 */
public class WebJobsTest extends ScreenTest {

    private ActivityController<WebViewActivity> openPage(String url, ServiceChatMessage.Message share) {
        // The title extra is fixed and only the URL varies; setup() runs create, start and resume,
        // so the page has been asked to load by the time the controller is returned.
        Intent intent = new Intent(App.getAppContext(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEBVIEW_URL, url)
                .putExtra(WebViewActivity.WEBVIEW_TITLE, "校园服务");
        // The share extra is optional, and without it the activity is opened for plain viewing.
        if (share != null) {
            intent.putExtra("share_data", share);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** Android's web view inside the app's (the engine's view). */
    private static WebView engine(Activity activity) {
        // The view with id webview is the app's container, and the platform WebView is its first
        // child; the cast fails if the container's first child is ever something else.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
    }

    private static String fetch(String url, String cookie) throws Exception {
        // This is a plain GET that leaves the app's own network code out, so it sees the page as
        // the server renders it for whatever cookie is passed.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Cookie header is set only when a cookie is given; with null the request goes out
        // with no session.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The whole body is read as UTF-8; a non-success status makes getInputStream throw, which
        // fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The result the app sent back to the page for a command: onShouxinerSchemeCallback(seq, result). */
    private static JSONObject answer(ShadowWebView web, int seq) throws Exception {
        String js = web.getLastEvaluatedJavascript();
        // The comma after the sequence number keeps seq 1 from matching a callback for seq 12.
        String prefix = "onShouxinerSchemeCallback(" + seq + ",";
        // The script itself is the assertion message, so a failure shows what was evaluated
        // instead.
        assertTrue(js, js != null && js.startsWith(prefix));
        // Stripping the prefix and the final character turns
        // onShouxinerSchemeCallback(3,{"resultCode":0}) into {"resultCode":0}; this works only if
        // the call ends with a single closing parenthesis.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void theWebViewLoadsTheServersPageAndAnswersEachCommandItSends() throws Exception {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        // Group 201 is what getCurrentGroupId is expected to report back below.
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(201);
        String url = backendUrl + "/web/page/service";
        WebViewActivity activity = openPage(url, null).get();
        WebView engine = engine(activity);
        ShadowWebView web = shadowOf(engine);
        assertEquals(url, web.getLastLoadedUrl());

        // the page as the server gives it to this session
        String html = fetch(url, CookieManager.getInstance().getCookie(url));
        assertTrue(html.contains("王明"));
        List<String> commands = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(ischool://[^\"]+)\"").matcher(html);
        while (m.find()) {
            // HTML escapes & as &amp; in attributes, and undoing it restores the query that
            // separates several arguments.
            commands.add(m.group(1).replace("&amp;", "&"));
        }
        assertEquals(7, commands.size());

        // a page elsewhere, which the app did not open, gets no answer
        engine.loadUrl("https://elsewhere.example/page");
        String before = web.getLastEvaluatedJavascript();
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(engine, commands.stream().filter(c -> c.contains("/getSelfInfo/")).findFirst().get()));
        // Answers are posted to the main looper, so it must be idled before the evaluated script
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, web.getLastEvaluatedJavascript());
        // The app's page is reloaded so the commands in the loop run on a page the app opened.
        engine.loadUrl(url);

        // each link the page follows is a command the view runs and answers
        for (String command : commands) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(engine, command));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            int seq = Integer.parseInt(new CommandArgument(command.split("/", 6)[5]).getCmdSeq());
            if (command.contains("/getSelfInfo/")) {
                JSONObject r = answer(web, seq);
                assertEquals(0, r.getInt("resultCode"));
                assertEquals(1001, r.getLong("uid"));
                assertEquals("王明", r.getString("userName"));
            } else if (command.contains("/getDeviceId/")) {
                JSONObject r = answer(web, seq);
                assertEquals(0, r.getInt("resultCode"));
                assertEquals(AppConfig.getInstance().getDeviceId(), r.getString("deviceId"));
            } else if (command.contains("/getCurrentGroupId/")) {
                assertEquals(201, answer(web, seq).getLong("groupId"));
            } else if (command.contains("/setTitleBarVisible/")) {
                assertEquals(0, answer(web, seq).getInt("resultCode"));
                // The command hides the activity's own title bar, not just an element of the page.
                assertEquals(View.GONE, activity.findViewById(R.id.web_title).getVisibility());
            } else if (command.contains("/getCommands/")) {
                // Only the presence of shareToMM in the listed commands is checked, not the full
                // list.
                assertTrue(answer(web, seq).getJSONArray("list").toString().contains("\"shareToMM\""));
            } else if (command.contains("/shareToMM/")) {
                // no WeChat on the device: the page's share stops at the app's own message
                assertFalse(web.getLastEvaluatedJavascript().startsWith("onShouxinerSchemeCallback(" + seq + ","));
            } else if (command.contains("/close/")) {
                // The close command finishes the hosting activity.
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void sharingAPageToAWeChatFriendBuildsTheWeChatRequest() throws Exception {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        List<BaseReq> sent = new ArrayList<>();
        // The proxy must be in place before the share is clicked, since the request goes through
        // the util's wxApi field.
        playWeChat(sent);
        ServiceChatMessage.Message message = new ServiceChatMessage.Message();
        message.id = 77;
        message.canForward = true;
        message.title = "学校通知";
        message.summary = "本周安排";
        message.url = backendUrl + "/web/page/service";
        WebViewActivity activity = openPage(message.url, message).get();

        TitleView title = activity.findViewById(R.id.web_title);
        // The right button of the title bar opens the share dialog, taken below as the latest
        // dialog shown.
        title.findViewById(R.id.title_view_right).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_wx_friend).performClick();

        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // WXSceneSession is a friend's chat, as opposed to the moments timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("学校通知", req.message.title);
        assertEquals(message.url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Only the presence of a thumbnail is checked, not its content.
        assertNotNull(req.message.thumbData);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharingAServiceMessageToTheClassCirclePostsItInTheChosenClass() {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        // the school's notice (pm1) as the service account's message list hands it to its page
        ServiceChatMessage.Message message = new ServiceChatMessage.Message();
        // Here the message is identified by mid instead of the numeric id used in the WeChat test.
        message.mid = "pm1";
        message.canForward = true;
        message.title = "开学通知";
        message.url = "https://apps.campus-net.example/web/page/service";
        WebViewActivity page = openPage(message.url, message).get();
        page.findViewById(R.id.web_title).findViewById(R.id.title_view_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ischool_class).performClick();
        // The share option starts ShareActivity, which is built here from the intent the page
        // started.
        Activity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        share.findViewById(R.id.mView_GroupName).performClick();
        // The group picker is started for a result, and its intent and result are returned to
        // ShareActivity below.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectGroupActivity.class, pick.intent).setup().get();
        ListView groups = select.findViewById(R.id.mLV_DataList);
        // The groups load asynchronously, so the test waits until the adapter holds three of them.
        await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        // Measuring and laying out the list with a fixed size makes it create row views; without
        // this getChildCount is 0 and no row could be clicked.
        groups.measure(0, 0);
        groups.layout(0, 0, 480, 1600);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Rows are matched by their alias text, and only the row showing that class name is
            // clicked.
            if ("一年级1班".equals(((TextView) groups.getChildAt(i).findViewById(R.id.mTv_AliasName)).getText().toString())) {
                groups.performItemClick(groups.getChildAt(i), i, i);
            }
        }
        // The picker's result code and intent are delivered back, as the system would after the
        // picker finishes.
        shadowOf(share).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        View send = share.findViewById(R.id.mTitleBar).findViewById(R.id.title_view_right);
        click(send);
        // With nothing typed, sending is refused with a toast asking for content.
        assertEquals("请输入要分享的内容", toast());
        ((TextView) share.findViewById(R.id.msg_edittext)).setText("请家长们看一下");
        send.performClick();
        await(share::isFinishing);

        Result<ApiDataResult<TopicV2List>> list = new Result<>();
        AppService.getInstance().getTopicListAsync(201, 0, 0, 20, -1, 0, 0, 0, list);
        // The backend's newest topic in group 201 joins the typed text, a newline, the message
        // title, a space and the page URL.
        assertEquals("请家长们看一下\n开学通知 " + message.url, list.get().data.topics.get(0).content);
    }

    /** Stands in for the WeChat app: installed, and keeps each request the app sends it. */
    private static void playWeChat(List<BaseReq> sent) throws Exception {
        WXShareUtil util = WXShareUtil.getInstance(App.getAppContext());
        // The proxy answers isWXAppInstalled with true, records each sendReq argument, and answers
        // every other boolean method with false and every other method with null.
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return true;
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // wxApi is private, so it is replaced by reflection on the instance getInstance returns.
        Field f = WXShareUtil.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        f.set(util, wechat);
    }

    @Test
    public void theUpdateCheckOffersTheDownloadWhenTheServersVersionIsNewer() {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Once the dialog appears, its title joins the app edition and the server's version, and
        // its content holds the server's release notes.
        UpdateUtil.update(activity, true);
        await(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("教师版 1.2.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.update_content)).getText().toString().contains("网页分享到微信"));
        // isShown also requires the button's ancestors to be visible, not just the button itself.
        assertTrue(dialog.findViewById(R.id.update_setup).isShown());
    }

    @Test
    public void thePagesTheAppOpensFromItsScreensShowTheirTitles() throws Exception {
        Activity home = logInAndOpenNext("teacher", "teach1234");
        // 订阅 on the title bar: the portal's page, over plain http
        click(home.findViewById(R.id.subscription));
        assertEquals("订阅", title(nextStarted(home)));
        // a home app
        View content = home.findViewById(android.R.id.content);
        click(app(content, "作业布置"));
        assertEquals("作业布置", title(nextStarted(home)));
        // an app that is a native page (the 应用 tab's 考勤统计) opens its screen
        click(home.findViewById(R.id.tab_btn_app));
        click(app(content, "考勤统计"));
        // This app opens a native screen, read from the application's shadow, not a web page.
        assertEquals(AttendanceManageActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
        // the resource tab
        click(home.findViewById(R.id.tab_btn_resource));
        // The resource tab loads its page into the home screen's own web view, so no new activity
        // is started.
        assertEquals("资源", title(shadowOf(engine(home)).getLastLoadedUrl()));
        // the settings' 帮助
        Activity settings = settings();
        click(settings.findViewById(R.id.btn_setting_help));
        assertEquals("帮助", title(nextStarted(settings)));
    }

    /** The settings screen (the app's channel is made once per process, by the first notification manager it fetches). */
    private static Activity settings() throws Exception {
        // Both statics are cleared so the settings screen fetches them again in this test's
        // environment, not reusing values cached by an earlier test.
        resetStatic(NotificationUtil.class, "notificationManager");
        resetStatic(NotificationUtil.class, "notificationChannel");
        return open(new Intent(App.getAppContext(), SettingActivity.class));
    }

    /** The shown app of that name, once the list shows it. */
    private static View app(View content, String name) {
        // The list fills asynchronously, so the search waits until the name is shown.
        await(() -> texts(content).contains(name));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the name, and the first match is used.
        content.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View app = found.get(0);
        // The matched label is usually not clickable itself, so the walk climbs to the nearest
        // ancestor that has a click listener.
        while (!app.hasOnClickListeners()) {
            app = (View) app.getParent();
        }
        return app;
    }

    /** The title of the page the web view screen loads, as the server serves it to the session. */
    private static String title(Intent page) throws Exception {
        // The intent is opened as a real activity, and its web view's last loaded URL is what gets
        // fetched.
        return title(shadowOf(engine(open(page))).getLastLoadedUrl());
    }

    private static String title(String url) throws Exception {
        // Only the first h1 without nested tags is read, fetched with the session cookie for that
        // URL.
        Matcher m = Pattern.compile("<h1>([^<]*)</h1>").matcher(fetch(url, CookieManager.getInstance().getCookie(url)));
        assertTrue(url, m.find());
        return m.group(1);
    }

    @Test
    public void updatingNowDownloadsThePackageAndOpensTheInstaller() throws Exception {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        // Storage permission is granted first so the download can write the package.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = settings();
        click(settings.findViewById(R.id.btn_setting_version));
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // The setup button starts the download, which ends by starting the installer.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.update_setup));

        Intent install = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI from the app's provider is handed to the installer, not a file path.
        assertTrue(install.getData().toString().startsWith("content://com.andedu.teacher.provider/"));
        try (InputStream in = App.getAppContext().getContentResolver().openInputStream(install.getData())) {
            // The installer's URI reads back the exact body the backend serves as the package.
            assertEquals("教师版 1.2.0\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aSchemeUrlIsReadIntoAPageOrAFunctionCommandOrRefused() {
        ISchoolParser parser = ISchoolParser.Factory.newInstance();
        PageAction page = (PageAction) parser.parse("ischool://page/topic-detail/1/id=5&name=%E7%8F%AD%E7%BA%A7");
        assertEquals("topic-detail", page.commandName);
        assertEquals(Long.valueOf(5), page.commandArgs.getArg("id", 0L));
        assertEquals("班级", page.commandArgs.getArg("name", ""));
        // A page with no argument segment is still accepted.
        assertNotNull(parser.parse("ischool://page/asks-home/1"));
        // a function needs the web view that runs it
        assertNull(parser.parse("ischool://function/getSelfInfo/1/cmdSeq=3"));
        parser.setFunctionImpl(new SchoolWebView(App.getAppContext()));
        FunctionAction function = (FunctionAction) parser.parse("ischool://function/getSelfInfo/1/cmdSeq=3");
        assertEquals("getSelfInfo", function.commandName);
        assertEquals("3", function.commandArgs.getCmdSeq());
        // malformed or foreign urls are refused
        assertNull(parser.parse("ischool://page/topic-detail"));
        assertNull(parser.parse("ischool://page/topic-detail/v1/id=5"));
        assertNull(parser.parse("ischool://other/topic-detail/1/id=5"));
        assertNull(parser.parse("https://apps.campus-net.example/app/notice"));
    }

    @Test
    public void anUnknownCommandIsAnsweredAsUnsupported() throws Exception {
        SchoolWebView view = new SchoolWebView(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowWebView web = shadowOf((WebView) view.getChildAt(0));
        ISchoolParser parser = ISchoolParser.Factory.newInstance();
        parser.setFunctionImpl(view);
        // execute both parses and runs the command, so the answer comes from the view that was
        // set.
        parser.execute("ischool://function/noSuchCommand/1/cmdSeq=9");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A command name the view does not know is answered with resultCode 3.
        assertEquals(3, answer(web, 9).getInt("resultCode"));
    }

    @Test
    public void aPagesCapturePicHandsTheCameraAContentUriAndAnswersWithThePhoto() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SchoolWebView view = new SchoolWebView(host);
        ShadowWebView web = shadowOf((WebView) view.getChildAt(0));
        ISchoolParser parser = ISchoolParser.Factory.newInstance();
        parser.setFunctionImpl(view);
        // The command asks the hosting activity to start the camera for a result.
        parser.execute("ischool://function/capturePic/1/cmdSeq=4");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        // a file uri would make the camera's start throw on Android 7+
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing four bytes through the handed-out URI plays the camera's part of saving the
        // photo.
        try (java.io.OutputStream out = host.getContentResolver().openOutputStream(output)) {
            out.write("JPEG".getBytes(StandardCharsets.ISO_8859_1));
        }
        // The data intent is null, so the photo must be found through the URI the view handed out.
        view.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String photo = android.net.Uri.parse(answer(web, 4).getJSONArray("list").getString(0)).getPath();
        // The answered URI's path names a file holding the four bytes written, so the photo saved
        // through the content URI lands in that file.
        assertEquals(4, new java.io.File(photo).length());
    }

    @Test
    public void aNormalUpdateIsOfferedOnceAutomaticallyAndAgainWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.welnoto.ischool.model.UpgradeInfo info = new com.welnoto.ischool.model.UpgradeInfo();
        info.upgradeLevel = com.welnoto.ischool.model.UpgradeInfo.UPGRADE_LEVEL_NORMAL;
        info.version = "1.2.0";
        info.url = "https://apps.campus-net.example/download/teacher-1.2.0.apk";
        info.isLastVer = true;
        // With false, the automatic check shows the dialog for this version.
        UpdateUtil.showUpDateDialog(info, activity, false, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Resetting clears the latest dialog, so a null afterwards means no new dialog was shown.
        ShadowDialog.reset();
        // the same version is not offered again by the automatic check
        UpdateUtil.showUpDateDialog(info, activity, false, null);
        assertNull(ShadowDialog.getLatestDialog());
        // asked for, it is
        UpdateUtil.showUpDateDialog(info, activity, true, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
