/*
 * Robolectric tests that drive the app's school screens against the backend at backendUrl: school
 * choice, face-recognised releases, notice categories, the learn bag, the question community, the
 * school page and tab, the learning web page and micro courses. Each test first logs in, directly
 * or through inClass201, then builds the screen from the intent the app would send and taps its
 * views. Loading is asynchronous, so each test waits with await for a condition before asserting.
 * Server-side effects are read back through AppService's async calls into a Result. The private
 * helpers at the end host fragments, force layout at a fixed 1080-pixel width and read row text.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.activity.QAReplyActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.schoolmanage.home.NewSelectSchoolAdapter;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageContract;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManagePresenter;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.info.RecognitionInfoActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The school jobs, each started as the app starts its screen. */
public class SchoolJobsTest extends AppTest {

    /**
     * Checks that the presenter's subscribe delivers the teacher's single school to the view and
     * fills the face-server address, then that NewSelectSchoolAdapter keeps exactly one school
     * ticked.
     */
    @Test
    public void choosingSchoolsLoadsTheSchoolsAndTheFaceServer() {
        login("teacher", "teach1234");
        // The address is emptied first so the wait below only passes once subscribe has set it
        // again; an address left by an earlier test would otherwise satisfy it at once.
        AppService.getInstance().setAddress("");
        SchoolView view = new SchoolView();
        new SchoolManagePresenter(view).subscribe();
        // The school list and the address arrive through separate results, so both are waited for.
        // schools is also set, to an empty list, by setNoSchoolInfo, so its size is asserted
        // afterwards rather than inside the wait.
        await(() -> view.schools != null && !android.text.TextUtils.isEmpty(AppService.getInstance().getAddress()));
        assertEquals(1, view.schools.size());
        assertEquals("示范小学", view.schools.get(0).className);
        assertEquals(backendUrl.substring("http://".length()), AppService.getInstance().getAddress());

        // the dialog's list of CongestionCheckActivity: a tap ticks that school alone
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewSelectSchoolAdapter adapter = new NewSelectSchoolAdapter(host);
        List<TeacherSchoolListModel.SchoolInfo> two = new ArrayList<>();
        two.add(school("示范小学", 100));
        two.add(school("实验中学", 300));
        adapter.addData(two);
        RecyclerView list = shown(host, adapter);
        // gid is 0 before any tap. Tapping the second row, group 300, makes it 300 and clears the
        // first school's flag, so only the tapped school stays selected.
        assertEquals(0, adapter.gid);
        list.getChildAt(1).performClick();
        // The click only changes adapter state; laying the list out again rebinds the rows so the
        // tick view's visibility reflects it.
        layOut(list);
        assertEquals(300, adapter.gid);
        assertFalse(two.get(0).isSelected);
        assertTrue(list.getChildAt(1).findViewById(R.id.tv_select).isShown());
    }

    /**
     * Follows a release from text entry through a camera photo, face recognition, the success
     * screen and the people list, to the post appearing in the topic list read back for group 100.
     */
    @Test
    public void sendingAReleaseWithRecognisedFacesPostsItToTheSchool() throws Exception {
        login("teacher", "teach1234");
        SchoolView view = new SchoolView();
        new SchoolManagePresenter(view).subscribe();
        // Only the address is awaited here, since recognition needs the face server and not the
        // school list.
        await(() -> !android.text.TextUtils.isEmpty(AppService.getInstance().getAddress()));

        Intent open = new Intent(App.getAppContext(), SendSchoolManageActivity.class)
                .putExtra(SendSchoolManageActivity.EXTRA_GROUP_ID, 100L);
        SendSchoolManageActivity send = Robolectric.buildActivity(SendSchoolManageActivity.class, open).setup().get();
        ((TextView) send.findViewById(R.id.editText)).setText("课间文明游戏，值得表扬");
        // The counter counts characters: 课间文明游戏 (6) plus the comma (1) plus 值得表扬 (4) gives 11 of
        // the 500 allowed.
        assertEquals("11/500", ((TextView) send.findViewById(R.id.tv_num)).getText().toString());

        // the camera takes a photo in which two of the school's faces show
        send.findViewById(R.id.tv_send_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app gets a content uri: a file uri would make the start throw on Android 7+
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The photo is written through the content resolver to the uri the camera was given, as a
        // camera app saving its picture would.
        try (java.io.OutputStream out = send.getContentResolver().openOutputStream(photo)) {
            out.write("JPEG FACE-3002 .. FACE-3001".getBytes(StandardCharsets.ISO_8859_1));
        }
        // The result carries no data intent, so the activity has to read the photo back from the
        // uri it chose itself.
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Recognition runs asynchronously; the wait ends once the success screen has been started
        // for a result.
        await(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toSuccess = shadowOf(send).getNextStartedActivityForResult();
        // The ids arrive ascending, "3001,3002", although the photo's bytes name 3002 first.
        assertEquals("3001,3002", toSuccess.intent.getStringExtra(RecognitionSuccessActivity.EXTRA_UIDS));

        // the success screen shows who they are; 确定 hands them back
        RecognitionSuccessActivity success = Robolectric.buildActivity(RecognitionSuccessActivity.class,
                toSuccess.intent).setup().get();
        RecyclerView users = success.findViewById(R.id.recyclerView);
        await(() -> users.getAdapter().getItemCount() == 2);
        success.findViewById(R.id.title_view_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
        Intent back = shadowOf(success).getResultIntent();
        assertEquals("张小明、陈小红", back.getStringExtra(RecognitionSuccessActivity.EXTRA_MSG));
        // The success screen's result intent is fed back to the sending screen under the request
        // it was started with, which is how the names reach tv_person.
        shadowOf(send).receiveResult(toSuccess.intent, Activity.RESULT_OK, back);
        assertEquals("张小明、陈小红", ((TextView) send.findViewById(R.id.tv_person)).getText().toString());

        // the people row shows them with their classes
        send.findViewById(R.id.layout_person).performClick();
        // The people row starts RecognitionInfoActivity with a plain start, not for a result, so
        // it is built from getNextStartedActivity.
        RecognitionInfoActivity info = Robolectric.buildActivity(RecognitionInfoActivity.class,
                shadowOf(send).getNextStartedActivity()).setup().get();
        RecyclerView infos = info.findViewById(R.id.recyclerView);
        layOut(infos);
        assertEquals("一年级1班", ((TextView) infos.getChildAt(0).findViewById(R.id.tv_className)).getText().toString());

        // Sending finishes the screen and hands back the new topic's id in EXTRA_TOPIC_ID, which
        // the lookup below matches against.
        send.findViewById(R.id.title_view_right).performClick();
        await(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        long topicId = shadowOf(send).getResultIntent().getLongExtra(SendSchoolManageActivity.EXTRA_TOPIC_ID, 0);

        // The topic list is read back from the server. The loop keeps the topic whose id the send
        // screen returned, and sent stays null when none matches.
        Result<ApiDataResult<TopicV2List>> topics = new Result<>();
        AppService.getInstance().getTopicListAsync(100, 55, 0, 20, -1, 0, 1, 0, topics);
        TopicV2 sent = null;
        for (TopicV2 t : topics.get().data.topics) {
            if (t.id == topicId) {
                sent = t;
            }
        }
        assertNotNull(sent);
        assertEquals("课间文明游戏，值得表扬", sent.content);
    }

    /**
     * A photo whose bytes name no known face must end in a toast and start no success screen. A
     * post without recognised people must then stay unsent.
     */
    @Test
    public void aPhotoWithNoKnownFaceOpensNoSuccessScreen() throws Exception {
        login("teacher", "teach1234");
        SchoolView view = new SchoolView();
        new SchoolManagePresenter(view).subscribe();
        await(() -> !android.text.TextUtils.isEmpty(AppService.getInstance().getAddress()));
        SendSchoolManageActivity send = Robolectric.buildActivity(SendSchoolManageActivity.class,
                new Intent(App.getAppContext(), SendSchoolManageActivity.class)
                        .putExtra(SendSchoolManageActivity.EXTRA_GROUP_ID, 100L)).setup().get();
        send.findViewById(R.id.tv_send_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = send.getContentResolver().openOutputStream(photo)) {
            out.write("JPEG nobody".getBytes(StandardCharsets.ISO_8859_1));
        }
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The toast is the only sign that recognition has finished, so it is awaited before
        // checking that nothing was started.
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(null, shadowOf(send).getNextStartedActivityForResult());
        // nothing recognised: the post is refused
        ((TextView) send.findViewById(R.id.editText)).setText("表扬");
        send.findViewById(R.id.title_view_right).performClick();
        // The screen staying open shows the send was refused even with text entered.
        assertFalse(send.isFinishing());
    }

    /**
     * Checks paging in a notice category: the first page, the load-more footer and its final
     * state, then a second category holding a single notice.
     */
    @Test
    public void anIschoolCategoryListsItsNoticesAndPages() {
        login("teacher", "teach1234");
        RecyclerView safety = category("safety");
        // newest first, ten a page; the footer then asks for the rest
        assertEquals(11, safety.getAdapter().getItemCount());
        // Each round scrolls to the footer and lays out again, so the list can notice it reached
        // the end and ask for the next page. The wait ends at 22 rows: 21 notices, with the footer
        // at position 21.
        await(() -> {
            safety.scrollToPosition(safety.getAdapter().getItemCount() - 1);
            layOut(safety, 400);
            return safety.getAdapter().getItemCount() - 1 == 21;
        });
        assertEquals("没有更多数据", rowText(safety, 21, R.id.recycler_view_footer_text));
        safety.scrollToPosition(0);
        assertEquals("张小明离开校门", rowText(safety, 0, R.id.item_check_action));

        RecyclerView moment = category("moment");
        // One notice plus the footer, so the count minus one is 1.
        await(() -> moment.getAdapter().getItemCount() - 1 == 1);
        assertEquals("运动会开幕式", rowText(moment, 0, R.id.item_check_action));
    }

    /**
     * Checks the learn bag's record list: empty at first, the two downloaded files after a reload,
     * opening one through a content uri, and deleting one after confirmation.
     */
    @Test
    public void theLearnBagRecordsListTheDownloadedFilesAndDeleteOne() throws Exception {
        File bag = new File(android.os.Environment.getExternalStorageDirectory(),
                com.welnoto.ischool.util.FileUtils.getFileBasePath() + "/learn_bag");
        File temp = new File(android.os.Environment.getExternalStorageDirectory(),
                com.welnoto.ischool.util.FileUtils.getFileBasePath() + "/temp");
        // Both directories must be newly made; mkdirs returns false when one already exists, and
        // the test stops here.
        assertTrue(bag.mkdirs() && temp.mkdirs());
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(
                androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(android.view.View.generateViewId());
        host.setContentView(box, new FrameLayout.LayoutParams(1080, 1920));
        com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListFragment records =
                com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), records).commitNow();
        // nothing downloaded yet: the empty view, until a reload finds the downloads
        android.view.View empty = box.findViewById(R.id.emptyView);
        // The empty view must show before any file exists, proving the first load found nothing.
        await(() -> empty.getVisibility() == android.view.View.VISIBLE);
        for (String name : new String[]{"数学练习.pdf", "课文朗读.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(bag, name))) {
                // Each file gets 2048 zero bytes, which the row shows as 2048 / 1024 = 2.00KB.
                out.write(new byte[2048]);
            }
            // An empty file of the same name is made under temp beside each download.
            assertTrue(new File(temp, name).createNewFile());
        }
        // The new files are only listed after a reload, which onRefresh starts; its argument is
        // passed as null.
        records.onRefresh(null);
        RecyclerView list = box.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(android.view.View.GONE, empty.getVisibility());
        // The category label counts finished downloads: two files give 全部完成(2), and one deletion
        // later it reads 全部完成(1).
        assertEquals("全部完成(2)", ((TextView) box.findViewById(R.id.tv_category)).getText().toString());
        layOut(box);
        assertEquals("2.00KB", rowText(list, 0, R.id.tv_size));

        // a tap opens the file in a viewer, which is handed a content uri it can read
        android.content.ComponentName viewer = new android.content.ComponentName("org.example.viewer", "Viewer");
        android.content.IntentFilter views = new android.content.IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("*/*");
        // Registering an activity with an ACTION_VIEW filter for every MIME type gives the view
        // intent somewhere to resolve.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(viewer, views);
        // The row's name is read before deleting so the file can be looked for afterwards.
        String name = rowText(list, 0, R.id.tv_name);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootLayout).performClick();
        // The started intent wraps the view intent in EXTRA_INTENT, as a chooser does, so the uri
        // is taken from the inner intent.
        Uri opened = ((Intent) shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("content", opened.getScheme());
        try (java.io.InputStream in = host.getContentResolver().openInputStream(opened)) {
            // The stream reports the 2048 bytes that were written, read through the same content
            // uri the viewer gets.
            assertEquals(2048, in.available());
        }

        // delete asks first; the file and its temp copy go
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_delete).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // clickText finds the 确定 button by its label inside the dialog's window.
        clickText(ask.getWindow().getDecorView(), "确定");
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(bag, name).exists());
        assertEquals("全部完成(1)", ((TextView) box.findViewById(R.id.tv_category)).getText().toString());
    }

    /**
     * Checks the community list and following. Row 0 is the teacher's own question and row 2
     * someone else's; following row 2 raises that question's count on the server.
     */
    @Test
    public void theQuestionCommunityListsTheQuestionsAndFollowsOne() {
        RecyclerView list = community();
        assertEquals("大家怎么安排孩子的暑假作业？", rowText(list, 0, R.id.tv_school_content));
        // one's own question has the more menu, the others not
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_school_other).isShown());
        assertFalse(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_school_other).isShown());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_school_follow).performClick();
        // The follow label is rebuilt once the server answers, so the wait ends when it reads 关注
        // 1.
        await(() -> rowText(list, 2, R.id.tv_school_follow).endsWith("关注 1"));
        // Row 2 is question 1 and row 0 question 3, as this lookup and the one in
        // oneCannotFollowOrAnswerOnesOwnQuestion pair them.
        assertEquals(question(1).followCount, 1);
    }

    /**
     * Opening row 2 shows question 1's title and its first answer with the author's name.
     */
    @Test
    public void aQuestionsDetailShowsItsAnswers() {
        QADetailActivity detail = detailOf(community(), 2);
        RecyclerView answers = detail.findViewById(R.id.recyclerView);
        assertEquals("孩子写作业总是拖拉，老师有什么好办法吗？",
                ((TextView) detail.findViewById(R.id.qa_question_title)).getText().toString());
        assertEquals("可以和孩子约定每项作业的时间，按时完成就表扬。", rowText(answers, 0, R.id.tv_comment_connent));
        assertEquals("李华", rowText(answers, 0, R.id.tv_comment_name));
    }

    /**
     * Answering opens QAAnswerActivity from the detail's title button; after sending, the new
     * answer appears in question 1's answer list.
     */
    @Test
    public void answeringAQuestionAddsTheAnswer() {
        QADetailActivity detail = detailOf(community(), 2);
        detail.findViewById(R.id.title_view_right).performClick();
        Activity answer = Robolectric.buildActivity(QAAnswerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TextView) answer.findViewById(R.id.qa_edit_text)).setText("每天固定写作业的时间和地点。");
        answer.findViewById(R.id.title_view_right).performClick();
        await(answer::isFinishing);
        List<QuestionAnswer> all = answers(1);
        // New answers are appended, so the last entry is the one just sent.
        assertEquals("每天固定写作业的时间和地点。", all.get(all.size() - 1).content);
    }

    /**
     * Tapping an answer opens a reply to it, and the reply stored on the server points at that
     * answer's author.
     */
    @Test
    public void replyingToAnAnswerNamesItsAuthor() {
        QADetailActivity detail = detailOf(community(), 2);
        RecyclerView answers = detail.findViewById(R.id.recyclerView);
        layOut(answers);
        answers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity reply = Robolectric.buildActivity(QAReplyActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TextView) reply.findViewById(R.id.qa_edit_text)).setText("谢谢李老师");
        reply.findViewById(R.id.title_view_right).performClick();
        await(reply::isFinishing);
        List<QuestionAnswer> all = answers(1);
        QuestionAnswer sent = all.get(all.size() - 1);
        assertEquals("谢谢李老师", sent.content);
        // Answer 0 is 李华's, as aQuestionsDetailShowsItsAnswers shows, and the reply's replyto
        // carries uid 1002, so the reply is addressed to the tapped answer's writer.
        assertEquals(1002, sent.replyto.uid);
    }

    /**
     * The same-question button opens QAForwardActivity. Sending marks question 1 as forwarded and
     * posts a topic to class 201.
     */
    @Test
    public void askingAQuestionTooPostsItToTheClass() {
        RecyclerView list = community();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_school_same).performClick();
        Activity forward = Robolectric.buildActivity(QAForwardActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        ((TextView) forward.findViewById(R.id.qa_edit_text)).setText("我家也这样");
        forward.findViewById(R.id.title_view_right).performClick();
        await(forward::isFinishing);
        assertTrue(question(1).isForward);
        Result<ApiDataResult<TopicV2List>> topics = new Result<>();
        // Reads back the topic list of group 201, the class that inClass201 chose.
        AppService.getInstance().getTopicListAsync(201, 0, 0, 20, -1, 0, 1, 0, topics);
        boolean posted = false;
        for (TopicV2 t : topics.get().data.topics) {
            // The posted text is the typed line, a newline, 同问： and the question's title. The |=
            // keeps the flag set once any topic matches.
            posted |= t.content.equals("我家也这样\n同问：孩子写作业总是拖拉，老师有什么好办法吗？");
        }
        assertTrue(posted);
    }

    /**
     * Checks the school page's header, its navigation entries, the news link and the school
     * switcher.
     */
    @Test
    public void theSchoolPageShowsTheSchoolAndOpensItsNavigations() {
        login("teacher", "teach1234");
        com.welnoto.ischool.activity.SchoolActivity page = Robolectric.buildActivity(
                com.welnoto.ischool.activity.SchoolActivity.class,
                new Intent(App.getAppContext(), com.welnoto.ischool.activity.SchoolActivity.class)).setup().get();
        TextView name = page.findViewById(R.id.school_name_text);
        await(() -> name.getText().length() > 0);
        assertEquals("示范小学", name.getText().toString());
        assertEquals("团结 勤奋 求实 创新", ((TextView) page.findViewById(R.id.school_motto)).getText().toString());
        // the school has four navigations: four entries show
        assertEquals("特色课程", ((TextView) page.findViewById(R.id.course_text)).getText().toString());
        // With four navigations, the fourth entry shows and the fifth is INVISIBLE rather than
        // GONE.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.item4).getVisibility());
        assertEquals(android.view.View.INVISIBLE, page.findViewById(R.id.item5).getVisibility());

        page.findViewById(R.id.imgbtn_news).performClick();
        Intent news = shadowOf(page).getNextStartedActivity();
        assertEquals(com.welnoto.ischool.activity.WebViewActivity.class.getName(), news.getComponent().getClassName());
        // The news entry opens WebViewActivity with the url and the title passed as string extras.
        assertEquals("https://apps.campus-net.example/school/100/news", news.getStringExtra("url"));
        assertEquals("学校新闻", news.getStringExtra("title"));
        page.findViewById(R.id.imgbtn_class).performClick();
        // The class button starts no activity here.
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // the name offers the teacher's schools to switch to
        name.performClick();
        android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        RecyclerView schools = choose.findViewById(com.afollestad.materialdialogs.R.id.md_contentRecyclerView);
        // The switcher lists the one school the teacher has, as in
        // choosingSchoolsLoadsTheSchoolsAndTheFaceServer.
        assertEquals(1, schools.getAdapter().getItemCount());
    }

    /**
     * Checks the school tab in class 201: the two newest activities and questions, opening an
     * activity page, the activity square and the question community.
     */
    @Test
    public void theSchoolTabListsTheNewestActivitiesAndQuestionsAndOpensThem() {
        inClass201();
        FrameLayout box = shownFragment(com.welnoto.ischool.fragment.SchoolFragment.newInstance());
        Activity host = (Activity) box.getContext();
        RecyclerView acts = box.findViewById(R.id.recycler_act);
        android.widget.ListView qas = box.findViewById(R.id.recycler_qa);
        // The two lists load separately and asynchronously, so the wait needs both counts.
        await(() -> acts.getAdapter().getItemCount() == 2 && qas.getAdapter().getCount() == 2);
        layOut(box);
        assertEquals(android.view.View.GONE, box.findViewById(R.id.layout_school_activity_no).getVisibility());
        // the two newest activities, with their state as the server reckons it
        assertEquals("家长开放日", rowText(acts, 0, R.id.iv_school_activity_title));
        // The button label follows the state the server reports: a full activity reads 已报满, an
        // open one 立即参加 and, in the square, an ended one 已结束.
        assertEquals("已报满", rowText(acts, 0, R.id.tv_school_activity_partake));
        assertEquals("亲子阅读打卡", rowText(acts, 1, R.id.iv_school_activity_title));
        assertEquals("立即参加", rowText(acts, 1, R.id.tv_school_activity_partake));
        assertEquals("大家怎么安排孩子的暑假作业？",
                ((TextView) qas.getChildAt(0).findViewById(R.id.tv_school_content)).getText().toString());

        // an activity opens its page in the web view
        acts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_school_activity_partake).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(com.welnoto.ischool.activity.WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Tapping the second activity's button opens the page for activity/2 in the web view.
        assertEquals("https://apps.campus-net.example/activity/2", page.getStringExtra("url"));

        // "all" opens the square, which lists every activity
        box.findViewById(R.id.tv_school_activity_whole).performClick();
        Activity square = Robolectric.buildActivity(com.welnoto.ischool.activity.ActivityAquareActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView all = square.findViewById(R.id.recyclerView);
        // The square lists all three activities, one more than the tab's two.
        await(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("秋季运动会报名", rowText(all, 2, R.id.iv_school_activity_title));
        assertEquals("已结束", rowText(all, 2, R.id.tv_school_activity_partake));
        // one with no banner shows the default image
        android.widget.ImageView none = all.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_school_activity_img);
        // The image is set asynchronously, so the wait ends when the drawable comes from
        // ic_default_image.
        await(() -> shadowOf(none.getDrawable()).getCreatedFromResId() == R.drawable.ic_default_image);

        box.findViewById(R.id.btn_QA).performClick();
        assertEquals(QACommunityActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // ButterKnife's click debounce turns itself on again from the main looper: let it, before
        // the next test drops what is queued there
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Checks the learning web page: its url, the session the server sees, and the page command
     * that hides the title bar.
     */
    @Test
    public void theSchoolsLearningPageComesFromTheServerAndCanHideTheTitle() throws Exception {
        login("teacher", "teach1234");
        FrameLayout box = shownFragment(new com.welnoto.ischool.mvp.module.school.NewSchoolFragment());
        android.view.ViewGroup view = box.findViewById(R.id.new_school_nestedWebView);
        android.webkit.WebView engine = (android.webkit.WebView) view.getChildAt(0);
        String url = backendUrl + "/webview/webview_login/xuetang/index/xuetang";
        // The fragment's nested web view holds the WebView as its first child, loaded with
        // backendUrl plus the xuetang path.
        assertEquals(url, shadowOf(engine).getLastLoadedUrl());

        // the page the server gives this session, and its full-screen command
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The page is fetched again with the WebView's cookies so the server answers for the same
        // logged-in session, whose page names 王明.
        c.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        String html;
        try (java.io.InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("王明"));
        // The href is HTML-escaped, so &amp; is turned back into & before the url is handed to the
        // client.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(ischool://function/setTitleBarVisible/[^\"]+)\"").matcher(html);
        assertTrue(m.find());
        // The client returning true shows it handled the ischool scheme itself instead of loading
        // it.
        assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, m.group(1).replace("&amp;", "&")));
        // Idling the main looper runs the work the command posted; after that the title bar is
        // gone and the callback has been evaluated.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, box.findViewById(R.id.new_school_title).getVisibility());
        // Only the callback's start is checked; its remaining arguments are not pinned.
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().startsWith("onShouxinerSchemeCallback(2,"));
    }

    /**
     * Checks a micro course opened by the course-detail command: title, lecturer and first
     * comment, a single praise, and a reply to a comment.
     */
    @Test
    public void aMicroCourseShowsItsCommentsTakesAReplyAndOnePraise() {
        login("teacher", "teach1234");
        // as the page command "course-detail" opens it
        Intent open = new Intent(App.getAppContext(), com.welnoto.ischool.activity.WeiKeDetialActivity.class)
                .putExtra("command_argument", new com.welnoto.ischool.scheme.CommandArgument("id=1"))
                .putExtra("command_name", "course-detail");
        Activity course = Robolectric.buildActivity(com.welnoto.ischool.activity.WeiKeDetialActivity.class, open).setup().get();
        RecyclerView list = course.findViewById(R.id.course_detail_recycler);
        // The title comes from a separate result, so the wait needs it as well as the four rows.
        await(() -> list.getAdapter().getItemCount() == 4
                && ((TextView) course.findViewById(R.id.weike_title)).getText().length() > 0);
        assertEquals("分数的初步认识", ((TextView) course.findViewById(R.id.weike_title)).getText().toString());
        assertEquals("王明 · 数学", ((TextView) course.findViewById(R.id.weike_lecturer)).getText().toString());
        // rows after the refresh header and the course
        assertEquals("讲得很清楚，孩子一看就懂。", rowText(list, 2, R.id.weike_comment_content));

        android.view.View heart = course.findViewById(R.id.redHeart);
        assertFalse(heart.isSelected());
        // The first tap turns the heart selected once the server accepts it; the second tap only
        // toasts.
        heart.performClick();
        await(heart::isSelected);
        heart.performClick();
        assertEquals("你已经赞过了", toast());

        // tapping 李华's comment answers her
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        android.widget.EditText box = course.findViewById(R.id.commentText);
        // Tapping a comment sets the input's hint to name that comment's author.
        assertEquals("回复 李华：", box.getHint().toString());
        box.setText("谢谢李老师");
        // Sending is triggered through the keyboard's send action.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("谢谢李老师", rowText(list, 2, R.id.weike_comment_content));
        // The new reply lands at position 2, above the earlier comments. Its name line joins the
        // writer, 回复 and the addressee.
        assertEquals("王明 回复 李华", rowText(list, 2, R.id.weike_comment_name));
        // The input is emptied once the reply is sent.
        assertEquals("", box.getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // rules

    @Test
    public void oneCannotFollowOrAnswerOnesOwnQuestion() {
        // Row 0 is the teacher's own question: following and answering it are both refused with a
        // toast, and neither starts an activity.
        RecyclerView list = community();
        android.view.View own = list.findViewHolderForAdapterPosition(0).itemView;
        own.findViewById(R.id.tv_school_follow).performClick();
        assertEquals("不能关注自己的问题", toast());
        own.findViewById(R.id.tv_school_answer).performClick();
        assertEquals("不能回答自己的问题", toast());
        assertEquals(null, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // Question 3, the own question in row 0, still has no followers.
        assertEquals(0, question(3).followCount);
    }

    /**
     * Checks that an answer is liked once: the second tap toasts, and the server keeps a single
     * agree.
     */
    @Test
    public void anAnswerIsLikedOnlyOnce() {
        QADetailActivity detail = detailOf(community(), 2);
        RecyclerView answers = detail.findViewById(R.id.recyclerView);
        layOut(answers);
        answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_like).performClick();
        // The like label ends with its count, so " 1" marks the first like stored.
        await(() -> rowText(answers, 0, R.id.tv_comment_like).endsWith(" 1"));
        answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_like).performClick();
        assertEquals("你已经赞过这个回答了", toast());
        assertTrue(answers(1).get(0).isAgree);
        assertEquals(1, answers(1).get(0).agreeCount);
    }

    // ---------------------------------------------------------------------------------------

    private static String toast() {
        // Reads the text view inside the latest toast's custom view, where the app puts its
        // message.
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toasty_text)).getText().toString();
    }

    /** The community as the school page opens it, for the teacher in class 201. */
    private static RecyclerView community() {
        // Builds the community for the teacher with class 201 chosen. It waits for the three
        // questions and lays the list out so their rows have view holders.
        inClass201();
        QACommunityActivity a = Robolectric.buildActivity(QACommunityActivity.class,
                new Intent(App.getAppContext(), QACommunityActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 3);
        layOut(list);
        return list;
    }

    private static QADetailActivity detailOf(RecyclerView list, int row) {
        // Taps the row and builds the detail screen from the intent the community started. It then
        // waits until answers load.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        QADetailActivity detail = Robolectric.buildActivity(QADetailActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        RecyclerView answers = detail.findViewById(R.id.recyclerView);
        await(() -> answers.getAdapter().getItemCount() > 0);
        return detail;
    }

    private static Question question(long id) {
        Result<ApiDataResult<Question>> q = new Result<>();
        // Fetches the question from the server, so tests can check follow counts and flags beside
        // what the UI shows.
        AppService.getInstance().getQuestionDetailsAsync(id, q);
        return q.get().data;
    }

    private static List<QuestionAnswer> answers(long questionId) {
        Result<ApiDataResult<QuestionAnswerList>> a = new Result<>();
        // Reads the question's answer list from the server, for checks on content, reply targets
        // and agrees.
        AppService.getInstance().getQuestionAnswerListAsync(questionId, 0, 20, a);
        return a.get().data.answers;
    }

    /** Taps the view showing this text. */
    private static void clickText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // so the loop clicks only an exact match. The AssertionError fires when none exists.
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Logged in with class 201 chosen, as the home screen leaves it. */
    private static void inClass201() {
        login("teacher", "teach1234");
        // Chooses group 201 after logging in, which the community and school-tab tests rely on.
        selectGroup(201);
    }

    /** The fragment shown in an activity, as a home screen's tab; its box. */
    private static FrameLayout shownFragment(androidx.fragment.app.Fragment fragment) {
        // Hosts the fragment in a plain AppCompatActivity inside a 1080 by 1920 box with a
        // generated id. Committing with commitNow means its views exist on return.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(
                androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(android.view.View.generateViewId());
        host.setContentView(box, new FrameLayout.LayoutParams(1080, 1920));
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), fragment).commitNow();
        return box;
    }

    /** A tab of IschoolFragment's pager: the category's fragment, shown. */
    private static RecyclerView category(String key) {
        // Same hosting as shownFragment, but 400 pixels tall.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(
                androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(android.view.View.generateViewId());
        // a screen that the first page fills, so the footer is not yet in sight
        host.setContentView(box, new FrameLayout.LayoutParams(1080, 400));
        host.getSupportFragmentManager().beginTransaction()
                .add(box.getId(), com.welnoto.ischool.mvp.module.ischool.CategoryFragment.newInstance(key))
                .commitNow();
        RecyclerView list = box.findViewById(R.id.category_recyclerView);
        // Laying out at 400 pixels on each round lets the list bind rows. More than one row means
        // at least one notice has arrived beside the footer.
        await(() -> {
            layOut(box, 400);
            return list.getAdapter().getItemCount() > 1;
        });
        return list;
    }

    /** The text of a shown row's view. */
    private static String rowText(RecyclerView list, int position, int id) {
        // Rows only get view holders once laid out, so the list is laid out before the lookup; a
        // position beyond the laid-out height still has none.
        layOut(list);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private static TeacherSchoolListModel.SchoolInfo school(String name, long gid) {
        // Only the name and group id are set; the adapter's gid takes the tapped school's groupId.
        TeacherSchoolListModel.SchoolInfo s = new TeacherSchoolListModel.SchoolInfo();
        s.className = name;
        s.groupId = gid;
        return s;
    }

    private static RecyclerView shown(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        // Lays out at once so rows exist for getChildAt before any tap.
        layOut(list);
        return list;
    }

    private static void layOut(android.view.View v) {
        layOut(v, 1920);
    }

    private static void layOut(android.view.View v, int height) {
        // Both sizes are EXACTLY, 1080 wide and the given height, so the view is measured and
        // placed the same way on every run without waiting for a window pass.
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    /** The school-management home's side of the presenter: keeps what it is given. */
    private static class SchoolView implements SchoolManageContract.View {
        /**
         * volatile so that a list delivered by the presenter on another thread is seen by the
         * await condition. Null means nothing has arrived yet.
         */
        volatile List<TeacherSchoolListModel.SchoolInfo> schools;

        @Override public void setPresenter(SchoolManageContract.Presenter presenter) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showError(String msg) { }
        /**
         * No schools is recorded as an empty list, not null, so a wait on schools != null still
         * ends.
         */
        @Override public void setNoSchoolInfo() { schools = new ArrayList<>(); }
        @Override public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> list) { schools = list; }
        @Override public void showSchoolListDialog(TeacherSchoolListModel model) { }
        @Override public void getDataError() { }
        @Override public void setNoData() { }
        @Override public void setSchoolTopicInfo(List<TopicV2> topics) { }
        @Override public void addSchoolTopicInfo(List<TopicV2> topics) { }
        @Override public void hideSwipeLoading() { }
        @Override public void stopLoadMore() { }
        @Override public void setNoMoreData() { }
    }
}
