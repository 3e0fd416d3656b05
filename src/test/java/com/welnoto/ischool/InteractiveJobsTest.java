/*
 * Drives the interactive class screen end to end under Robolectric. join builds
 * InteractiveClassActivity from an intent carrying a class id, fakes the device's front task, and
 * waits until root_view has children, which module then searches by type. Tests post Message
 * objects through MessageEventPoster the way the class's channel does, built by channelMessage as
 * sent by the creator to every module, and check the video wrappers, slide views, monitor text,
 * chat list and red packet dialog. The slide test also starts a local Mosquitto broker through
 * Broker, which all tests of the class share and which is stopped after the last one; leave
 * destroys each test's activity.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aodianyun.dms.android.DMS;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.VideoPlayBackViewWrapper;
import com.welnoto.ischool.im.ShadowMicrophone;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.ModuleCore;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.RedpackDialog;
import com.welnoto.ischool.interactive.module.SlideView;
import com.welnoto.ischool.interactive.module.TitleBarView;
import com.welnoto.ischool.interactive.module.VideoLiveViewWrapper;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ScreenUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;


/**
 * The interactive class's jobs, through InteractiveClassActivity opened as ISchoolPage opens a
 * "microcourse-roomV2" page: the class's id in the command's arguments; its modules come from the
 * stand-in's /mapi_wecourse/getCourse (stubs/backend/interactive.json). The class's channel is the
 * app's event bus, where MessageEventPoster posts each message of the class.
 */
@Config(shadows = ShadowMicrophone.class)
public class InteractiveJobsTest extends AppTest {

    /** Debian's mosquitto on a free port of 127.0.0.1, once per test JVM. */
    static final class Broker {
        /**
         * The running broker process, null until start launches it and again after stop.
         */
        private static Process process;
        /**
         * Connection URL of the broker; start returns this one when it is already set, so every
         * test of the JVM shares one broker.
         */
        static String url;

        /**
         * Launches the broker on first use and returns its tcp URL; it is synchronized and checks
         * url first, so repeat calls reuse the same process.
         */
        static synchronized String start() throws Exception {
            if (url == null) {
                int port;
                // Binding port 0 lets the OS pick a free port, and closing the socket releases it
                // so mosquitto can bind it.
                try (ServerSocket s = new ServerSocket(0)) {
                    port = s.getLocalPort();
                }
                File conf = File.createTempFile("mosquitto", ".conf");
                conf.deleteOnExit();
                // The config listens only on the loopback interface at that port and accepts
                // clients without credentials, so the test's MqttClient connects with no user or
                // password.
                Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
                // Output is merged and discarded, so nothing has to read the broker's pipes; the
                // temp config is deleted when the JVM exits.
                process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                // Polls every 50 ms for up to 10 s until a TCP connect succeeds, which means the
                // broker is listening.
                long end = System.currentTimeMillis() + 10000;
                while (true) {
                    try (Socket ignored = new Socket("127.0.0.1", port)) {
                        break;
                    } catch (Exception e) {
                        // The last connect error is rethrown once the deadline passes or as soon
                        // as the broker process has exited, rather than waiting out the full 10 s.
                        if (System.currentTimeMillis() > end || !process.isAlive()) throw e;
                        Thread.sleep(50);
                    }
                }
                // url is set only after the broker answers, so a failed start leaves it null and
                // the next call tries again.
                url = "tcp://127.0.0.1:" + port;
            }
            return url;
        }

        /**
         * Kills the broker and clears both fields so a later start launches a fresh one; it does
         * nothing if no broker was started.
         */
        static synchronized void stop() {
            if (process != null) {
                process.destroy();
                process = null;
                url = null;
            }
        }
    }

    /**
     * Runs once after every test of the class, so a broker started by the slide test lives until
     * then.
     */
    @AfterClass
    public static void stopBroker() {
        Broker.stop();
    }

    @Before
    public void signedIn() {
        // Every test starts signed in as the teacher account; the chat test expects the sent row
        // to carry this user's name.
        login("teacher", "teach1234");
    }

    /**
     * Controller of the activity the current test joined; leave uses it to run the activity's
     * lifecycle down.
     */
    private ActivityController<InteractiveClassActivity> screen;

    /** The user leaves the class: its modules are let go. */
    @After
    public void leave() {
        // JUnit makes a new instance for each test, so this is null in any test that never called
        // join.
        if (screen != null) {
            // Pause, stop and destroy run in the order a user leaving the screen would trigger.
            screen.pause().stop().destroy();
        }
    }

    /** Opens the class as ISchoolPage.startPage does and waits for its modules. */
    private InteractiveClassActivity join(String classId) {
        // The extras mirror what ISchoolPage.startPage sends: the command name selects the
        // interactive page, and the CommandArgument "id=<classId>" carries the class id.
        Intent intent = new Intent(App.getAppContext(), InteractiveClassActivity.class);
        // Android requires NEW_TASK on an activity intent sent from the application context, which
        // this intent imitates.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("command_argument", new CommandArgument("id=" + classId));
        intent.putExtra("command_name", ISchoolPage.PAGE_INTERACTIVE_CLASS);
        // setup runs create, start, postCreate, resume and visible; window focus is then given, as
        // a shown screen would get it.
        screen = Robolectric.buildActivity(InteractiveClassActivity.class, intent).setup().windowFocusChanged(true);
        InteractiveClassActivity page = screen.get();
        // the device's front task is the class
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single running task whose top activity is this screen, so code that asks
        // ActivityManager for the front task finds the class there.
        task.topActivity = new ComponentName(page, InteractiveClassActivity.class);
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ViewGroup root = page.findViewById(R.id.root_view);
        // Modules are added to root_view asynchronously, so this waits for the first one to
        // appear.
        await(() -> root.getChildCount() > 0);
        // Then runs the tasks queued on the main thread, so work posted while modules were being
        // added has finished before the test reads them.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * Returns the first direct child of root_view that is an instance of type, subclasses
     * included; a module nested deeper is not found, and a missing one fails the test with "no "
     * plus the type's simple name.
     */
    private static <T extends View> T module(InteractiveClassActivity page, Class<T> type) {
        ViewGroup root = page.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A message of the class's channel, from its creator to every module. */
    private static Message channelMessage(long type) {
        Message m = new Message();
        m.type = type;
        // MODULE_ALL as filter addresses every module; the monitor later prints this filter as
        // "module filter : -1" and the creator as "sender : 1".
        m.module_filter = ModuleCore.MODULE_ALL;
        m.sender = ModuleCore.MODULE_CREATOR;
        return m;
    }

    /**
     * A down and then an up 50 ms later at the same point, far shorter than the system's
     * long-press timeout, so the view treats it as a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The image an image view's Glide request is loading (Glide 3 keeps the request as the view's tag). */
    private static Object requested(ImageView view) {
        // The view's tag holds the pending image request, whose private field "model" is what was
        // passed to load, here the slide URL.
        Object request = view.getTag();
        try {
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an assertion failure, so the test fails with the
            // cause attached.
            throw new AssertionError(e);
        }
    }

    /**
     * Follows a live class on one screen: the modules are built, the stream starts, and each
     * channel message type changes the video, the slide or the monitor.
     */
    @Test
    public void joiningALiveClassShowsItAndTheChannelsMessagesChangeTheScreen() throws Exception {
        // the class's stream runs for the hour of the class
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1/live/class-1"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The media info registered above must exist before join, because the player prepares this
        // rtmp source while the modules start; a duration of 3,600,000 ms and a preparation delay
        // of 0 let it play at once.
        InteractiveClassActivity page = join("class-1");

        TextView title = module(page, TitleBarView.class).findViewById(R.id.titleview_center_text);
        // The title comes from the course data loaded for class-1.
        assertEquals("分数的初步认识", title.getText().toString());
        // module fails the test when a type is absent, so these two calls on their own check that
        // the chat list and chat input exist.
        module(page, ChatListView.class);
        module(page, ChatView.class);
        MonitorView monitor = module(page, MonitorView.class);
        // the video is small: 30 % of the screen's width, 3/4 as high; the class's start plays it
        VideoLiveViewWrapper video = module(page, VideoLiveViewWrapper.class);
        // For example, on a 480 px wide screen the width is 144 and the height (int) (144 * 0.75)
        // = 108.
        int width = (int) (ScreenUtil.getScreenWidth(page) * 0.3);
        assertEquals(width, video.getLayoutParams().width);
        assertEquals((int) (width * 0.75), video.getLayoutParams().height);
        // The wait ends once the start of the class has set the player going, and the monitor has
        // logged that Start message by then.
        await(video::isPlaying);
        assertTrue(monitor.getText().toString().contains("Message : Start"));
        // The video's media controller is the latest popup window of the application; while the
        // live stream plays, its play/pause button reads "停止".
        PopupWindow controls = shadowOf(page.getApplication()).getLatestPopupWindow();
        TextView button = controls.getContentView().findViewById(R.id.mediacontroller_play_pause);
        assertEquals("停止", button.getText().toString());

        // slide: the slide view asks for the new page's image
        ImageView slide = module(page, SlideView.class).findViewById(R.id.view_silent_slide);
        // A slide message carries the new image's address in src; the slide view hands it to an
        // image request asynchronously, so the test waits on that request's model.
        Message next = channelMessage(MessageEventPoster.MESSAGE_SLIDE);
        next.src = "https://files.campus-net.example/slides/class-1/2.png";
        MessageEventPoster.post(next);
        await(() -> next.src.equals(requested(slide)));
        // The monitor logs the message's fields, src included.
        assertTrue(monitor.getText().toString().contains("src : " + next.src));

        // pause and stop close the stream, play opens it again
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_PAUSE));
        // One idle of the main looper is enough for the pause to take effect, while a later play
        // is awaited until the player reports playing.
        ShadowLooper.idleMainLooper();
        assertFalse(video.isPlaying());
        assertEquals("播放", button.getText().toString());
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_PLAY));
        await(video::isPlaying);
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_STOP));
        ShadowLooper.idleMainLooper();
        assertFalse(video.isPlaying());
        // the user's button opens it again
        button.performClick();
        // After a stop from the channel, the controller's button on its own restarts the stream.
        await(video::isPlaying);

        // seek and stats: shown by the monitor
        Message seek = channelMessage(MessageEventPoster.MESSAGE_SEEK);
        // pos is in milliseconds: 120000 means two minutes in, and the monitor echoes it as "pos :
        // 120000".
        seek.pos = 120000;
        MessageEventPoster.post(seek);
        Message stats = channelMessage(MessageEventPoster.MESSAGE_STATS);
        stats.sender_name = "王老师";
        stats.message = "42 人在线";
        MessageEventPoster.post(stats);
        // Both posts are handled on the main thread, so one idle lets the monitor append both
        // before its text is read.
        ShadowLooper.idleMainLooper();
        // The monitor prints one "label : value" line per field, so "-1" and "1" here are the
        // MODULE_ALL and MODULE_CREATOR values that channelMessage set.
        assertTrue(monitor.getText().toString().contains("Message : Seek\nmodule filter : -1\nsender : 1\npos : 120000"));
        assertTrue(monitor.getText().toString().contains("sender name : 王老师\nmessage : 42 人在线"));

        // a tap on the small video enlarges it to the screen's width
        tap(video);
        // The tap switches the video to full width, MATCH_PARENT, with a height of 0.75 times the
        // screen width, for example 360 px on a 480 px screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals((int) (ScreenUtil.getScreenWidth(page) * 0.75), video.getLayoutParams().height);
    }

    /**
     * Checks the legacy web slide view through a real MQTT broker: the page's wsconnect request
     * subscribes to the class-2 topic, and messages published there reach the page as JavaScript
     * calls.
     */
    @Test
    public void theSlideViewFollowsTheSlideMessagesOnTheBroker() throws Exception {
        // The system property named by DMS.SERVER_PROPERTY is set to the local broker's URL before
        // join, so the connection the slide page asks for goes to that broker.
        System.setProperty(DMS.SERVER_PROPERTY, Broker.start());
        InteractiveClassActivity page = join("class-2");
        LegacySlideView slides = module(page, LegacySlideView.class);

        // the slide page asks the app for its channel
        shadowOf(slides).getWebViewClient().shouldOverrideUrlLoading(slides, "wis://wsconnect?a=1&topic=class-2&subKey=sub-2");
        await(() -> String.valueOf(shadowOf(slides).getLastEvaluatedJavascript()).contains("__onConnectSuc"));

        // A second client with the id "teacher" publishes slide changes on the same topic, as the
        // teacher would.
        MqttClient teacher = new MqttClient(Broker.url, "teacher", new MemoryPersistence());
        teacher.connect();
        // Pages 2 and then 3, each one checked before the next is sent.
        for (int slide : new int[]{2, 3}) {
            String message = "{\"type\":32,\"page\":" + slide + "}";
            // The page receives the topic and the JSON payload as two string arguments, with the
            // payload's quotes backslash-escaped.
            String expected = "javascript:window.__onMessageArrived(\"class-2\",\"{\\\"type\\\":32,\\\"page\\\":" + slide + "}\")";
            long end = System.currentTimeMillis() + 10000;
            // Republishes every 200 ms for up to 10 s until the page shows this payload, because
            // messages are sent unretained with QoS 1, and one published before the subscription
            // is live is never delivered.
            while (!expected.equals(shadowOf(slides).getLastEvaluatedJavascript())) {
                assertTrue("slide " + slide + " not shown", System.currentTimeMillis() < end);
                teacher.publish("class-2", message.getBytes(StandardCharsets.UTF_8), 1, false);
                Thread.sleep(200);
            }
        }
        teacher.disconnect();
    }

    /**
     * A recorded lesson: the playback wrapper takes the full screen width, and play, a pause from
     * the channel, the seek bar and playing to the end each move the player and its controls.
     */
    @Test
    public void aRecordedClassPlaysPausesSeeksAndEnds() throws Exception {
        // A 60,000 ms mp4 with no preparation delay; the shadow player advances its position with
        // the main looper's clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/vod/lesson-1.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        InteractiveClassActivity page = join("lesson-1");
        VideoPlayBackViewWrapper video = module(page, VideoPlayBackViewWrapper.class);
        // The duration is known only once the player has prepared the source, hence the wait.
        await(() -> video.getDuration() == 60000);
        // Unlike the live video's 30 %, the recorded video spans the whole screen width.
        assertEquals(ScreenUtil.getScreenWidth(page), video.getLayoutParams().width);

        // a tap on the video shows its controls
        tap(video);
        PopupWindow controls = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(controls.isShowing());
        TextView button = controls.getContentView().findViewById(R.id.mediacontroller_play_pause);
        TextView current = controls.getContentView().findViewById(R.id.mediacontroller_time_current);
        SeekBar bar = controls.getContentView().findViewById(R.id.mediacontroller_seekbar);

        // play
        button.performClick();
        // Idling the looper for 5 s advances the shadow player's clock, so the position ends near
        // 5000 ms, checked within 200 ms.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(video.isPlaying());
        assertEquals("暂停", button.getText().toString());
        assertEquals(5000, video.getCurrentPosition(), 200);

        // pause, from the class's channel
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_PAUSE));
        // Two seconds pass while paused, yet the position stays near 5000 ms, which shows the
        // pause stopped playback.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(video.isPlaying());
        assertEquals("播放", button.getText().toString());
        assertEquals(5000, video.getCurrentPosition(), 200);

        // seek to the middle with the bar
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress so the change counts as a user drag;
        // progress 500 lands at 30,000 of 60,000 ms, the middle, so the bar has 1000 steps.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(500);
        seek.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, video.getCurrentPosition());
        // The current-time label reads mm:ss, so 30000 ms shows as "00:30".
        assertEquals("00:30", current.getText().toString());

        // play to the end
        button.performClick();
        // Playing 31 s from 30 s runs one second past the 60 s end; the player stops at the
        // duration and the button goes back to the play label.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(video.isPlaying());
        assertEquals(60000, video.getCurrentPosition());
        assertEquals("播放", button.getText().toString());
    }

    /**
     * A text and a voice message sent from the chat view land in the chat list with the user's
     * name and the class's current timer position, and the voice file is uploaded unchanged.
     */
    @Test
    public void chattingInClassSendsAndShowsATextAndAVoiceMessage() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1/live/class-1"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        InteractiveClassActivity page = join("class-1");
        ChatListView chats = module(page, ChatListView.class);
        ChatView chat = module(page, ChatView.class);

        // the class is 65 s in
        Message timer = channelMessage(MessageEventPoster.MESSAGE_TIMER);
        // A timer message tells modules how far the class has run, here 65000 ms; chat messages
        // sent afterwards are stamped with it as ts.
        timer.pos = 65000;
        MessageEventPoster.post(timer);

        EditText input = chat.findViewById(R.id.input_edittext);
        input.setText("同学们好");
        // The IME send action submits the text, and the input is cleared after sending.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
        assertEquals("", input.getText().toString());
        // Row views are built straight from the adapter, without laying out the list; row 0 is the
        // message just sent.
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("同学们好", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        // The sender's name is the signed-in user's name.
        assertEquals("王明", ((TextView) row.findViewById(R.id.chat_name)).getText().toString());

        // hold to talk for two seconds, the microphone hearing a recording
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File voice = File.createTempFile("voice", ".amr");
        voice.deleteOnExit();
        // A small AMR file of 6 + 100 * 32 = 3206 bytes: the 6-byte "#!AMR\n" header, then 100
        // frames of 32 bytes that share one first byte and are zero after it.
        byte[] amr = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        for (int frame = 0; frame < 100; frame++) {
            amr[6 + frame * 32] = 0x3C;
        }
        Files.write(voice.toPath(), amr);
        // The file is handed to the microphone shadow, and the last assertion compares the
        // uploaded bytes with it.
        ShadowMicrophone.speak(voice);
        // The left button is clicked before the voice input is used.
        chat.findViewById(R.id.left_btn).performClick();
        View talk = chat.findViewById(R.id.input_editvoice);
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The button is held for 2.2 s of real time, and the row then shows 2".
        Thread.sleep(2200);
        talk.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The voice message shows up asynchronously, so the test waits until the list holds two
        // items.
        await(() -> chats.getAdapter().getCount() == 2);
        row = chats.getAdapter().getView(1, null, chats);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_voice).getVisibility());
        assertEquals("2\"", ((TextView) row.findViewById(R.id.char_voice_time)).getText().toString());

        // both carry the lesson's position; the voice is the uploaded recording
        ChatMessageEvent said = (ChatMessageEvent) chats.getAdapter().getItem(0);
        ChatMessageEvent spoken = (ChatMessageEvent) chats.getAdapter().getItem(1);
        // Both messages carry 65000, the last position given by a timer message.
        assertEquals(65000, said.ts);
        assertEquals(65000, spoken.ts);
        // AttachHelper turns the message's url into a download address, and the bytes fetched from
        // it must equal the file that was written.
        try (InputStream in = new URL(AttachHelper.getAmrUrl(spoken.url)).openStream()) {
            assertArrayEquals(amr, in.readAllBytes());
        }
    }

    /**
     * A red packet message opens a RedpackDialog offering to grab it; the button grabs the packet,
     * the dialog shows the amount, and a second press closes only the dialog.
     */
    @Test
    public void aRedPacketInClassIsShownAndOpened() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1/live/class-1"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        InteractiveClassActivity page = join("class-1");

        Message packet = channelMessage(MessageEventPoster.MESSAGE_REDPACK);
        // rp_id identifies the packet, and dst is the API path the grab request goes to.
        packet.rp_id = 7;
        packet.dst = "/api_redpacket/grabRedpacket";
        packet.style = 1;
        MessageEventPoster.post(packet);
        ShadowLooper.idleMainLooper();
        // ShadowDialog keeps the latest dialog shown, which must be a RedpackDialog with its grab
        // layout visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RedpackDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_get).getVisibility());

        // opened: what the teacher got
        dialog.findViewById(R.id.btn).performClick();
        // The grab is a network call, so the open layout appears later, showing the amount the
        // backend returned.
        await(() -> dialog.findViewById(R.id.layout_open).getVisibility() == View.VISIBLE);
        assertEquals("8.88", ((TextView) dialog.findViewById(R.id.open_icon_count)).getText().toString());
        // Pressing the same button again dismisses the dialog while the class screen stays open.
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());
    }
}
