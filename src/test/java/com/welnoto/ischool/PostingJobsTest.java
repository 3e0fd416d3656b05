/*
 * Runs the circle's posting flows as a teacher already in class 201. Each test opens the home
 * circle, taps its add button and a menu entry to reach a send screen, fills it in and sends. It
 * then checks both the server's topic list and the circle page that should show the post first.
 * Screens a send screen starts for a result (subject dialog, class picker, voice recorder, camera
 * and its preview) are opened from the started intent, and their result is fed back by hand.
 * Circle hosts the real circle fragment inside a holder fragment, nested as on the home screen,
 * and each test closes it at the end.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.fragment.CircleFragment;
import com.welnoto.ischool.fragment.CirclePagerFragment;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.view.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/**
 * The posting jobs: homework, a notice, an honour and a voice homework reach the circle; a clip
 * recorded on the honour page comes back to its send screen.
 */
public class PostingJobsTest extends ScreenTest {
    private static final long CLASS = 201;
    /**
     * Ticked in the class picker so the homework test can see the post land in a second class
     * besides the selected one.
     */
    private static final long OTHER_CLASS = 202;

    /**
     * Runs before every test: Circle and list rely on a logged-in teacher with CLASS as the
     * current group.
     */
    @Before
    public void loginAsTeacherInTheClass() {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        selectGroup(CLASS);
    }

    /**
     * The title's subject is changed through the material dialog, and the class picker adds the
     * second class by its label. The homework must then come first in both classes' homework lists
     * (type 1), carrying the chosen subject.
     */
    @Test
    public void homeworkForTheChosenClassesAndSubjectShowsInTheCircle() {
        Circle circle = new Circle();
        SendHomeworkActivity homework = (SendHomeworkActivity) circle.send("作业");
        TextView title = homework.findViewById(R.id.title_view_title);
        // The title's subject is filled in asynchronously, so the test waits for the default
        // before clicking.
        await(() -> title.getText().toString().contains("语文"));

        click(title);
        MaterialDialog subjects = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(row(subjects, "数学"));
        assertTrue(title.getText().toString().contains("数学"));

        click(homework.findViewById(R.id.send_homework_class));
        Intent pick = nextStarted(homework);
        Activity select = open(pick);
        RecyclerView classes = select.findViewById(R.id.select_group_list_recycler);
        // At least two classes must be loaded before layout; the explicit layout binds the rows so
        // their check boxes can be found.
        await(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() >= 2);
        layout(classes);
        // Only bound child views are searched, so the wanted class has to fall within the laid-out
        // height.
        for (int i = 0; i < classes.getChildCount(); i++) {
            CheckBox box = classes.getChildAt(i).findViewById(R.id.send_class_check);
            if ("一年级2班".equals(box.getText().toString())) {
                box.setChecked(true);
            }
        }
        click(select.findViewById(R.id.title_view_right));
        // The select screen's result intent is delivered as RESULT_OK without reading that
        // screen's own result code.
        shadowOf(homework).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        type(homework, R.id.send_topic_edit, "背诵第三课");
        click(homework.findViewById(R.id.title_view_right));
        await(homework::isFinishing);

        TopicV2 sent = list(OTHER_CLASS, 1).topics.get(0);
        assertEquals("背诵第三课", sent.content);
        assertEquals("数学", sent.subjectTitle);
        assertEquals("背诵第三课", list(CLASS, 1).topics.get(0).content);
        circle.shows(1, "背诵第三课");
        circle.close();
    }

    /**
     * A notice is looked for on page type 2, the notice page, both on the server and in the
     * circle.
     */
    @Test
    public void aNoticeShowsOnTheCirclesNoticePage() {
        Circle circle = new Circle();
        Activity notice = circle.send("通知");
        type(notice, R.id.send_topic_edit, "明天上午停课一天");
        click(notice.findViewById(R.id.title_view_right));
        await(notice::isFinishing);

        assertEquals("明天上午停课一天", list(CLASS, 2).topics.get(0).content);
        circle.shows(2, "明天上午停课一天");
        circle.close();
    }

    /**
     * Honour entry 0 and the student, chosen by name, are picked. The honour icon path returned
     * with the topic, and the first row of the class honour page with a count of one, show that
     * the honour reached both places.
     */
    @Test
    public void anHonourGoesToTheStudentAndShowsInTheCircleAndTheClassHonours() {
        Circle circle = new Circle();
        Activity send = circle.send("荣誉");
        choose(send, R.id.send_honor_name, 0);
        choose(send, R.id.send_honor_student, "陈小红");
        assertEquals("阅读之星", ((TextView) send.findViewById(R.id.send_honor_name)).getText().toString());
        type(send, R.id.send_topic_edit, "本周读完了三本书");
        click(send.findViewById(R.id.title_view_right));
        await(send::isFinishing);

        TopicV2 sent = list(CLASS, 0).topics.get(0);
        assertEquals("本周读完了三本书", sent.content);
        assertEquals("/honor/reading.png", sent.honorIconUrl);
        circle.shows(0, "本周读完了三本书");
        circle.close();

        Activity honours = open(new Intent(App.getAppContext(), HonorActivity.class));
        RecyclerView rows = honours.findViewById(R.id.recyclerView);
        // Exactly two rows must load. The first row's texts must hold the student's name first and
        // include the count.
        await(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        List<String> first = texts(rows.getChildAt(0));
        assertEquals("陈小红", first.get(0));
        assertTrue(first.contains("表扬 1"));
    }

    /**
     * Recording starts and stops with two taps 1.2 seconds apart in real time. The use button is
     * then polled, with settle between checks, until it is enabled.
     */
    @Test
    public void aVoiceHomeworkUploadsItsClipAndShowsInTheCircle() throws Exception {
        Circle circle = new Circle();
        SendHomeworkActivity homework = (SendHomeworkActivity) circle.send("作业");
        TextView title = homework.findViewById(R.id.title_view_title);
        await(() -> title.getText().toString().contains("语文"));

        click(homework.findViewById(R.id.send_topic_voice));
        Intent record = nextStarted(homework);
        Activity recorder = open(record);
        click(recorder.findViewById(R.id.voice_homework_record));
        Thread.sleep(1200);
        click(recorder.findViewById(R.id.voice_homework_record));
        View use = recorder.findViewById(R.id.voice_homework_use);
        await(() -> {
            settle();
            return use.isEnabled();
        });
        click(use);
        // The recorder hands the audio back as a File in the serializable extra RESULT_AUDIO.
        Intent clip = shadowOf(recorder).getResultIntent();
        java.io.File audio = (java.io.File) clip.getSerializableExtra(VoiceHomeworkActivity.RESULT_AUDIO);
        if (!audio.exists() || audio.length() == 0) {
            // the microphone of the JVM's device records nothing: the clip is an AMR header
            java.nio.file.Files.write(audio.toPath(), "#!AMR\n".getBytes("US-ASCII"));
        }
        // Once the clip is delivered, the send screen shows its voice layout, and the sent topic
        // must carry an attachment.
        shadowOf(homework).receiveResult(record, Activity.RESULT_OK, clip);
        assertEquals(View.VISIBLE, homework.findViewById(R.id.send_voice_layout).getVisibility());

        type(homework, R.id.send_topic_edit, "听录音跟读课文");
        click(homework.findViewById(R.id.title_view_right));
        await(homework::isFinishing);

        TopicV2 sent = list(CLASS, 1).topics.get(0);
        assertEquals("听录音跟读课文", sent.content);
        assertTrue(sent.getAttach() != null);
        circle.shows(1, "听录音跟读课文");
        circle.close();
    }

    @Test
    public void aClipRecordedOnTheHonourPageShowsOnTheSendScreen() throws Exception {
        // the device: external storage mounted, a back camera and the profile it records with
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device Robolectric can record video on: mounted storage, one back camera at index 0
        // and a high-quality MPEG-4/H.264 1280x720 profile for it, plus camera and audio
        // permissions.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The page scheme starts the send screen from the application context, so the intent is
        // taken from the application's started activities rather than from an activity's.
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/create-honor/1/");
        Activity send = open(shadowOf(App.getInstance()).getNextStartedActivity());
        choose(send, R.id.send_topic_video, 0);
        Intent record = nextStarted(send);
        Activity camera = open(record);
        // the preview's surface comes up, and the camera opens on it
        CameraPreview preview = camera.findViewById(R.id.surface_view_preview);
        // Robolectric never brings up the preview surface itself, so each registered callback is
        // told the surface exists; the camera opens only after that.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Two taps 3.1 real seconds apart start and stop recording, and the stop starts the
        // preview screen.
        click(camera.findViewById(R.id.camera_ok));
        Thread.sleep(3100);
        click(camera.findViewById(R.id.camera_ok));

        Intent shown = nextStarted(camera);
        Uri clip = shown.getParcelableExtra(CameraActivity.EXTRA_FILES_URI);
        // The clip is handed over as a content uri from the app's file provider, not as a file
        // path; the assertion message shows the uri if it fails.
        assertTrue(clip.toString(), clip.toString().startsWith("content://com.andedu.teacher.provider/"));
        Activity check = open(shown);
        click(check.findViewById(R.id.camera_preview_ok));
        // Results go back in the reverse order of the starts: preview to camera, then camera to
        // the send screen, each with the code and intent the finished screen set.
        shadowOf(camera).receiveResult(shown, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        shadowOf(send).receiveResult(record, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        View video = send.findViewById(R.id.send_topic_videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The video view is tagged with the clip's file path, taken from EXTRA_FILES_PATH of the
        // preview intent.
        assertEquals(shown.getStringExtra(CameraActivity.EXTRA_FILES_PATH), video.getTag());
    }

    /** Taps the row and picks the entry at index in the list dialog it opens. */
    private static void choose(Activity activity, int rowId, int index) {
        // Clearing the latest dialog first means the wait can only succeed on a dialog this call
        // opened. The row is clicked again on every check until a showing dialog with the list
        // exists; then entry index is picked and pending work settled.
        ShadowDialog.reset();
        await(() -> {
            click(activity.findViewById(rowId));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list) != null;
        });
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        shadowOf(list).performItemClick(index);
        settle();
    }

    /**
     * Same as the index form, but the dialog need not be showing yet. Every entry whose text
     * equals name is clicked, so a duplicate name is clicked twice and an absent name clicks
     * nothing.
     */
    private static void choose(Activity activity, int rowId, String name) {
        ShadowDialog.reset();
        await(() -> {
            click(activity.findViewById(rowId));
            return ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list) != null;
        });
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
            }
        }
        settle();
    }

    /** The row of the material dialog's list that shows the text. */
    private static View row(MaterialDialog dialog, String text) {
        // Only rows the recycler has bound as children are searched; the error lists every text it
        // saw.
        ViewGroup rows = dialog.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    /** The home screen's class circle (CircleFragment), held as a screen part, on the class chosen. */
    static final class Circle {
        /**
         * The host activity is built and set up as a field initialiser, before the constructor
         * body adds the fragments.
         */
        final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final FragmentActivity host = controller.get();
        final CircleFragment circle = CircleFragment.newInstance();

        Circle() {
            // a home screen holds the circle as its child: the circle's pager adds its pages to the
            // circle's own child fragments
            Holder holder = new Holder();
            // commitNow on both transactions makes the holder's frame exist before the circle is
            // added into it by Holder.ID.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, holder).commitNow();
            holder.getChildFragmentManager().beginTransaction().add(Holder.ID, circle).commitNow();
            settle();
        }

        /** The circle's "+", then the item of the send menu: the screen that item opens. */
        Activity send(String item) {
            // The add button is the right button of the title view inside circle_title. The menu
            // activity must have finished once an item is chosen, and the screen it started is
            // returned already opened.
            click(host.findViewById(R.id.circle_title).findViewById(R.id.title_view_right));
            Activity menu = open(nextStarted(host));
            ViewGroup items = menu.findViewById(R.id.send_topic_menu_circleMenuView);
            for (int i = 0; i < items.getChildCount(); i++) {
                if (texts(items.getChildAt(i)).contains(item)) {
                    click(items.getChildAt(i));
                }
            }
            assertTrue(menu.isFinishing());
            return open(nextStarted(menu));
        }

        /** Waits until the page (0 all, 1 homework, 2 notices) shows the post first. */
        void shows(int type, String content) {
            // The page is chosen by its circle_type argument; if several share a type, the last
            // one found is used.
            CirclePagerFragment page = null;
            for (Fragment f : circle.getChildFragmentManager().getFragments()) {
                if (f instanceof CirclePagerFragment && f.getArguments().getInt("circle_type") == type) {
                    page = (CirclePagerFragment) f;
                }
            }
            RecyclerView recycler = page.getView().findViewById(R.id.circle_pager_recycler);
            await(() -> {
                settle();
                return content.equals(rowText(recycler, 0));
            });
        }

        /**
         * Takes the host through pause, stop and destroy so the circle's fragments are torn down
         * before the next test.
         */
        void close() {
            controller.pause().stop().destroy();
        }
    }

    /** A screen part that holds the circle. */
    public static class Holder extends Fragment {
        /**
         * Id given to the holder's frame so the circle can be added into it through the child
         * fragment manager.
         */
        static final int ID = 0x7f7f0001;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
            frame.setId(ID);
            return frame;
        }
    }

    /**
     * A fixed 480 by 4000 pixel layout makes the recycler bind many rows at once, so positions
     * beyond a normal screen have view holders.
     */
    private static void layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
    }

    /** The text of the circle list's post at index (after the wrapper's two header rows). */
    private static String rowText(RecyclerView recycler, int index) {
        layout(recycler);
        // Position index + 2 skips the two header rows. An unbound row returns null instead of
        // throwing, so the caller's wait keeps polling.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(index + 2);
        if (holder == null) {
            return null;
        }
        TextView text = holder.itemView.findViewById(R.id.circle_item_content_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * type picks the page as in Circle.shows (0 all, 1 homework, 2 notices). Only the first 20
     * topics are fetched, and Result.get blocks for the answer.
     */
    private static TopicV2List list(long group, int type) {
        Result<ApiDataResult<TopicV2List>> r = new Result<>();
        AppService.getInstance().getTopicListAsync(group, type, 0, 20, -1, 0, 0, 0, r);
        return r.get().data;
    }
}
