package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aodianyun.dms.android.DMS;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.VideoPlayBackViewWrapper;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.ModuleCore;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.VideoLiveController;
import com.welnoto.ischool.interactive.module.VideoLiveViewWrapper;
import com.welnoto.ischool.interactive.module.VideoPlayBackController;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The interactive class's jobs. InteractiveClassActivity itself stays out of the build until the
 * web view (SchoolWebView, SchemeParserManager) lands, so its modules are built here as its
 * createModule builds them, in a page of the same layout.
 */
public class InteractiveJobsTest extends AppTest {

    /** The class page: activity_interactive_class, modules added to root_view as createModule does. */
    public static class ClassPage extends ActivityBase {
        @Override
        protected int getContentViewLayoutID() {
            return R.layout.activity_interactive_class;
        }

        @Override
        protected void init(Bundle savedInstanceState) {
        }

        RelativeLayout root() {
            return findViewById(R.id.root_view);
        }
    }

    /** Debian's mosquitto on a free port of 127.0.0.1, once per test JVM. */
    static final class Broker {
        private static Process process;
        static String url;

        static synchronized String start() throws Exception {
            if (url == null) {
                int port;
                try (ServerSocket s = new ServerSocket(0)) {
                    port = s.getLocalPort();
                }
                File conf = File.createTempFile("mosquitto", ".conf");
                conf.deleteOnExit();
                Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
                process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                long end = System.currentTimeMillis() + 10000;
                while (true) {
                    try (Socket ignored = new Socket("127.0.0.1", port)) {
                        break;
                    } catch (Exception e) {
                        if (System.currentTimeMillis() > end || !process.isAlive()) throw e;
                        Thread.sleep(50);
                    }
                }
                url = "tcp://127.0.0.1:" + port;
            }
            return url;
        }

        static synchronized void stop() {
            if (process != null) {
                process.destroy();
                process = null;
                url = null;
            }
        }
    }

    @AfterClass
    public static void stopBroker() {
        Broker.stop();
    }

    private static ClassPage openPage() {
        return Robolectric.buildActivity(ClassPage.class).setup().get();
    }

    private static Metadata module(long type, String style) {
        Metadata md = new Metadata();
        md.type = type;
        md.message_filter = -1L;
        md.visible = true;
        md.style = style;
        return md;
    }

    private static Message channelMessage(long type, long moduleFilter) {
        Message m = new Message();
        m.type = type;
        m.module_filter = moduleFilter;
        m.sender = ModuleCore.MODULE_CREATOR;
        return m;
    }

    @Test
    public void liveClassFollowsTheChannelsMessages() throws Exception {
        String stream = "rtmp://127.0.0.1/live/class-1";
        // a stream is opened by its address; it runs for the hour of the class
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ClassPage page = openPage();

        MonitorView monitor = new MonitorView(page);
        monitor.initModule(page, module(2L, "small"));
        page.root().addView(monitor);

        Metadata live = module(4096L, "small");
        live.src = stream;
        live.videoHeightScale = 0.75;
        VideoLiveViewWrapper video = new VideoLiveViewWrapper(page);
        video.setLayoutParams(new RelativeLayout.LayoutParams(324, 243));
        video.initModule(page, live);
        VideoLiveController controller = new VideoLiveController(page);
        video.setMediaController(controller);
        controller.setAnchorView(video);
        page.root().addView(video);

        // start: the stream opens and plays
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_START, -1L));
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying());
        assertTrue(monitor.getText().toString().contains("Message : Start"));
        TextView button = controller.findViewById(R.id.mediacontroller_play_pause);
        assertEquals("停止", button.getText().toString());

        // stats: shown by the monitor
        Message stats = channelMessage(MessageEventPoster.MESSAGE_STATS, ModuleCore.MODULE_MONITOR);
        stats.sender_name = "teacher";
        stats.message = "42 online";
        MessageEventPoster.post(stats);
        ShadowLooper.idleMainLooper();
        assertTrue(monitor.getText().toString().contains("42 online"));

        // stop: the stream closes; the user's button opens it again
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_STOP, ModuleCore.MODULE_LIVE_VIDEO));
        ShadowLooper.idleMainLooper();
        assertFalse(video.isPlaying());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying());

        video.destroyModule();
        monitor.destroyModule();
    }

    @Test
    public void slideViewFollowsSlideMessagesOnTheBroker() throws Exception {
        System.setProperty(DMS.SERVER_PROPERTY, Broker.start());
        ClassPage page = openPage();
        Metadata md = module(64L, "");
        md.wisid = "wis-1";
        LegacySlideView slides = new LegacySlideView(page);
        slides.initModule(page, md);
        page.root().addView(slides);

        // the slide page asks the app for its channel
        shadowOf(slides).getWebViewClient().shouldOverrideUrlLoading(slides, "wis://wsconnect?a=1&topic=class-1&subKey=sub-1");
        await(() -> String.valueOf(shadowOf(slides).getLastEvaluatedJavascript()).contains("__onConnectSuc"));

        MqttClient teacher = new MqttClient(Broker.url, "teacher", new MemoryPersistence());
        teacher.connect();
        for (int page2 : new int[]{2, 3}) {
            String slide = "{\"type\":32,\"page\":" + page2 + "}";
            String expected = "javascript:window.__onMessageArrived(\"class-1\",\"{\\\"type\\\":32,\\\"page\\\":" + page2 + "}\")";
            long end = System.currentTimeMillis() + 10000;
            while (!expected.equals(shadowOf(slides).getLastEvaluatedJavascript())) {
                assertTrue("slide " + page2 + " not shown", System.currentTimeMillis() < end);
                teacher.publish("class-1", slide.getBytes(StandardCharsets.UTF_8), 1, false);
                Thread.sleep(200);
            }
        }
        teacher.disconnect();
        slides.Disconnect();
    }

    @Test
    public void recordedClassPlaysPausesSeeksAndEnds() throws Exception {
        File lesson = File.createTempFile("lesson", ".mp4");
        lesson.deleteOnExit();
        String src = Uri.fromFile(lesson).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.getAppContext(), Uri.parse(src)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ClassPage page = openPage();

        Metadata md = module(8192L, "fullscreen");
        md.src = src;
        md.canChangeStyle = true;
        VideoPlayBackViewWrapper video = new VideoPlayBackViewWrapper(page);
        video.setLayoutParams(new RelativeLayout.LayoutParams(1080, 607));
        video.initModule(page, md);
        VideoPlayBackController controller = new VideoPlayBackController(page);
        video.setMediaController(controller);
        controller.setAnchorView(video);
        page.root().addView(video);
        ShadowLooper.idleMainLooper();
        assertEquals(60000, video.getDuration());

        TextView button = controller.findViewById(R.id.mediacontroller_play_pause);
        TextView current = controller.findViewById(R.id.mediacontroller_time_current);
        SeekBar bar = controller.findViewById(R.id.mediacontroller_seekbar);

        // play
        video.toggleMediaControlsVisiblity();
        button.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(video.isPlaying());
        assertEquals("暂停", button.getText().toString());
        assertEquals(5000, video.getCurrentPosition(), 200);

        // pause, from the class's channel
        MessageEventPoster.post(channelMessage(MessageEventPoster.MESSAGE_PAUSE, ModuleCore.MODULE_VOD_VIDEO));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(video.isPlaying());
        assertEquals("播放", button.getText().toString());
        assertEquals(5000, video.getCurrentPosition(), 200);

        // seek to the middle with the bar
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(500);
        seek.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", current.getText().toString());

        // play to the end
        button.performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(video.isPlaying());
        assertEquals(60000, video.getCurrentPosition());
        assertEquals("播放", button.getText().toString());

        video.destroyModule();
    }

    @Test
    public void chattingInClassSendsAndShowsAText() throws Exception {
        login("teacher", "teach1234");
        ClassPage page = openPage();

        Metadata list = module(128L, "");
        list.from = "class-1";
        ChatListView chats = new ChatListView(page);
        chats.setLayoutParams(new RelativeLayout.LayoutParams(1080, 800));
        chats.initModule(page, list);
        page.root().addView(chats);

        Metadata box = module(256L, "");
        box.from = "class-1";
        box.uname = "王老师";
        box.dst = backendUrl + "/mapi_interactive/chat";
        ChatView chat = new ChatView(page);
        chat.initModule(page, box);
        page.root().addView(chat);

        EditText input = chat.findViewById(R.id.input_edittext);
        input.setText("同学们好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();

        assertEquals("", input.getText().toString());
        assertEquals(1, chats.getAdapter().getCount());
        android.view.View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("同学们好", ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        assertEquals("王老师", ((TextView) row.findViewById(R.id.chat_name)).getText().toString());

        chat.destroyModule();
        chats.destroyModule();
    }
}
