/*
 * Runs the score features the way the app opens each screen, building every activity with
 * Robolectric from the intent the previous screen started. The first test creates a sheet, enters
 * both students' scores through the entry dialog, sends one student's result and reads the message
 * back from AppService. The second reads one sheet's analysis and per-student detail, then
 * recreates the screen. The third shows a child's grade counts and messages. Built activities are
 * not linked, so results are delivered with receiveResult and asynchronous work is awaited. The
 * helpers at the end find views, pick dialog choices, type scores, lay out lists and read the
 * toast text.
 */
package com.welnoto.ischool.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.App;
import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.activity.ScoreAddActivity;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.activity.ScoreMassActivity;
import com.welnoto.ischool.activity.ScoreSelectUserActivity;
import com.welnoto.ischool.activity.ScoreSendActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.EditDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The score jobs, each started as the app starts its screen, against the backend stand-in. */
public class ScoreJobsTest extends AppTest {

    @Test
    public void aTeacherAddsASheetEntersEachScoreAndSendsOne() {
        // login and selectGroup come from AppTest; group 201 is also the group that listed()
        // queries.
        login("teacher", "teach1234");
        selectGroup(201);

        // SendTopicMenuActivity's "成绩" opens the base info with no extras
        ScoreBaseInfoActivity base = Robolectric.buildActivity(ScoreBaseInfoActivity.class,
                new Intent(context(), ScoreBaseInfoActivity.class)).setup().get();
        ((EditText) base.findViewById(R.id.score_base_info_name)).setText("四月数学单元测试");
        // Course and test type are dialog choices, so choose() taps the field, then the matching
        // list item.
        choose(base, R.id.score_base_info_course, "数学");
        choose(base, R.id.score_base_info_test, "单元测试");
        // The save runs before ScoreAddActivity is started for a result, so the started request is
        // awaited, not read at once.
        titleRight(base);
        await(() -> shadowOf(base).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toAdd = shadowOf(base).getNextStartedActivityForResult();
        // The new sheet's id is read from the ScoreReport under EXTRA_REPORT, so listed() can find
        // that exact sheet later.
        long id = ((ScoreReport) toAdd.intent.getSerializableExtra(ScoreAddActivity.EXTRA_REPORT)).id;

        // entering: the dialog goes through the students by name (陈 before 张)
        ScoreAddActivity add = Robolectric.buildActivity(ScoreAddActivity.class, toAdd.intent).setup().get();
        // The entry dialog opens by itself after setup, so the test waits until the latest dialog
        // is an EditDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof EditDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty field is refused with a toast, and the dialog stays on the first student, as
        // the next assert shows.
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
        assertEquals("请输入正确的成绩", toast());
        assertEquals("陈小红的数学成绩", text(dialog, R.id.tv_dialog_name));
        // Each accepted score moves the dialog on to the next student; after the last one it
        // closes, as asserted below.
        enter(dialog, "95");
        assertEquals("张小明的数学成绩", text(dialog, R.id.tv_dialog_name));
        enter(dialog, "72.5");
        assertFalse(dialog.isShowing());
        // Scores typed into the dialog do not yet put the sheet in the server list; it appears
        // only after the save below.
        assertFalse(listed(id)); // not complete yet

        // "群发" saves the whole sheet, closes with 3001 and opens the mass sending
        titleRight(add);
        // (the request that opened the sheet stays among the started activities: wait for the newest)
        await(() -> add.isFinishing() && shadowOf(add).peekNextStartedActivity().getComponent()
                .getClassName().equals(ScoreMassActivity.class.getName()));
        // The base screen receives this code by hand and finishes itself in response.
        assertEquals(3001, shadowOf(add).getResultCode());
        shadowOf(base).receiveResult(toAdd.intent, 3001, new Intent());
        assertTrue(base.isFinishing());
        assertTrue(listed(id));

        // The wait above proved this is the mass-sending intent.
        Intent toMass = shadowOf(add).getNextStartedActivity();
        ScoreMassActivity mass = Robolectric.buildActivity(ScoreMassActivity.class, toMass).setup().get();
        ListView rows = mass.findViewById(R.id.score_mass_list);
        // Row 0 counts every student and grade rows follow. With 95 and 72.5 entered, the A and C
        // rows each hold 1.
        assertEquals("全部学生（2人）", rows.getAdapter().getItem(0));
        assertEquals("A等级（1人）", rows.getAdapter().getItem(1));
        assertEquals("C等级（1人）", rows.getAdapter().getItem(3));
        // performItemClick fires the list's item listener for the last position; a null view is
        // passed, so this relies on the listener not using it.
        rows.performItemClick(null, rows.getCount() - 1, 0); // 选择学生

        ScoreSelectUserActivity select = Robolectric.buildActivity(ScoreSelectUserActivity.class,
                shadowOf(mass).getNextStartedActivity()).setup().get();
        ListView students = select.findViewById(R.id.user_select_list);
        // row() inflates each adapter row to match by name, because this ListView is never laid
        // out and has no child views.
        View zhang = row(students, "张小明");
        assertEquals("72.5", text(zhang, R.id.report_item_score));
        assertEquals("C", text(zhang, R.id.report_item_grade));
        // Tapping the row's text selects that student; the title button then goes on with the
        // selection.
        zhang.findViewById(R.id.report_item_text).performClick();
        titleRight(select);

        ScoreSendActivity send = Robolectric.buildActivity(ScoreSendActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals("张小明", text(send.getWindow().getDecorView(), R.id.tv_mass_accept));
        ViewGroup templates = send.findViewById(R.id.comment_template_layout);
        // The comment templates load asynchronously; once all three are present, the second is
        // picked, and its text ends the message checked at the end.
        await(() -> templates.getChildCount() == 3);
        templates.getChildAt(1).performClick();
        titleRight(send);
        // the send-succeeded broadcast closes the selection too
        await(() -> send.isFinishing() && select.isFinishing());

        Result<ApiDataResult<StudentScoreMsgList>> messages = new Result<>();
        AppService.getInstance().getStudentScoreMsgListAsync(3001, 0, 20, 0, messages);
        // The sent message is built from the sheet name, the entered score and the chosen template
        // text.
        assertEquals("四月数学单元测试：72.5分。有进步，再接再厉。", messages.get().data.studentScoreMsgs.get(0).message);
    }

    @Test
    public void aSheetsAnalysisAndDetailShowTheServersReport() {
        login("teacher", "teach1234");
        // ReportAdapter opens a sheet with its id as "extra_id"
        Intent intent = new Intent(context(), ScoreDetailsActivity.class);
        intent.putExtra("extra_id", 5001L);
        // The controller is kept so the same screen can be recreated at the end.
        ActivityController<ScoreDetailsActivity> controller = Robolectric.buildActivity(ScoreDetailsActivity.class, intent).setup();
        ScoreDetailsActivity details = controller.get();
        View screen = details.getWindow().getDecorView();
        // The A count is the value awaited, as a sign the server's report has been bound.
        await(() -> "1人".equals(text(screen, R.id.group_a_count)));

        assertEquals("三月数学月考", text(screen, R.id.tag_report_name));
        assertEquals("满分100", text(screen, R.id.tag_report_max));
        assertEquals("月考", text(screen, R.id.tag_report_type));
        assertEquals("90<=A", text(screen, R.id.group_a));
        assertEquals("80<=B<90", text(screen, R.id.group_b));
        assertEquals("F<60", text(screen, R.id.group_f));
        assertEquals("0人", text(screen, R.id.group_b_count));
        assertEquals("1人", text(screen, R.id.group_c_count));
        // With scores 92 and 78, the highest is 92.0, the lowest 78.0 and the average (92+78)/2 =
        // 85.0, with one score on each side of it.
        assertEquals("92.0", text(screen, R.id.report_highest));
        assertEquals("78.0", text(screen, R.id.report_lowest));
        assertEquals("85.0", text(screen, R.id.report_average));
        assertEquals("1", text(screen, R.id.report_average_upper));
        assertEquals("1", text(screen, R.id.report_average_lower));

        PieDataSet slices = ((PieChart) details.findViewById(R.id.pie_chart)).getData().getDataSet();
        // Only grades that have students get a slice, here A and C; the C slice takes the report_c
        // colour.
        assertEquals(2, slices.getEntryCount());
        assertEquals("A", slices.getEntryForIndex(0).getLabel());
        assertEquals("C", slices.getEntryForIndex(1).getLabel());
        assertEquals(ResourceHelper.getColor(R.color.report_c), slices.getColor(1));

        TabLayout tabs = details.findViewById(R.id.score_details_tabs);
        tabs.getTabAt(1).select();
        // Selecting tab 1 queues the switch to the detail list; idling the main looper runs it
        // before the list is looked up.
        shadowOf(details.getMainLooper()).idle();
        RecyclerView list = details.findViewById(R.id.report_recycler);
        // A RecyclerView has no children until it is measured and laid out, so layOut forces a
        // pass before getChildAt.
        layOut(list);
        assertEquals(2, list.getChildCount());
        assertEquals("张小明", text(list.getChildAt(0), R.id.tv_score_name));
        assertEquals("92.0", text(list.getChildAt(0), R.id.tv_score_score));
        assertEquals("A", text(list.getChildAt(0), R.id.tv_score_grade));
        assertEquals("陈小红", text(list.getChildAt(1), R.id.tv_score_name));
        assertEquals("78.0", text(list.getChildAt(1), R.id.tv_score_score));

        // a score that is no number is refused and the dialog stays
        list.getChildAt(0).findViewById(R.id.tv_score_modify).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // "." parses as no number, so submit shows the error toast and leaves the dialog open.
        enter(edit, ".");
        assertEquals("请输入正确的成绩", toast());
        assertTrue(edit.isShowing());

        // the screen made again (a turn of the device) holds the analysis and the detail once
        controller.recreate();
        // After recreate, exactly two fragments must remain, so restored fragments are not doubled
        // by fresh ones.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aChildsScoreScreenShowsTheChildsLevelsAndMessages() {
        login("teacher", "teach1234");
        // MyChildInfoActivity's "look grade" opens it for the child's uid
        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        ChildScoreActivity.start(info, 3003);
        ChildScoreActivity child = Robolectric.buildActivity(ChildScoreActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        View screen = child.getWindow().getDecorView();
        RecyclerView list = child.findViewById(R.id.child_score_list);
        // The list and the summary fill separately, so both are awaited before either is read.
        await(() -> list.getAdapter().getItemCount() == 1 && text(screen, R.id.child_score_summary).length() > 0);

        // The summary counts messages per grade; the one message for this child counts as B.
        assertEquals("A：0次    B：1次    C：0次    D：0次    F：0次", text(screen, R.id.child_score_summary));
        layOut(list);
        assertEquals("李华", text(list.getChildAt(0), R.id.srs_item_name_text));
        assertEquals("2025-05-07", text(list.getChildAt(0), R.id.srs_item_date));
        assertEquals("期中语文考试：99分。有进步，再接再厉。", text(list.getChildAt(0), R.id.srs_item_content_limt));
        assertEquals(View.GONE, screen.findViewById(R.id.child_score_empty).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    private static Context context() {
        return App.getAppContext();
    }

    /** The title bar's right button. */
    private static void titleRight(Activity a) {
        a.findViewById(R.id.title_view_right).performClick();
    }

    /**
     * Reads only the first page of up to 20 reports for group 201 and scans it for the id; a sheet
     * beyond that page would read as absent.
     */
    private static boolean listed(long id) {
        Result<ApiDataResult<ScoreReportList>> list = new Result<>();
        AppService.getInstance().getScoreReportListAsync(201, 0, 0, 0, 0, 20, 0, list);
        for (ScoreReport r : list.get().data.scoreReports) {
            if (r.id == id) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view, then the choice in the list it opens. */
    private static void choose(Activity a, int viewId, String choice) {
        a.findViewById(viewId).performClick();
        // The choice list is read from the most recent dialog, which the tap above just opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (choice.equals(list.getAdapter().getItem(i))) {
                // The loop does not stop at a match, so duplicate labels would each be clicked.
                list.performItemClick(null, i, i);
            }
        }
        // The field shows the chosen label once the dialog has applied it.
        assertEquals(choice, text(a.getWindow().getDecorView(), viewId));
    }

    private static void enter(Dialog dialog, String score) {
        ((EditText) dialog.findViewById(R.id.et_dialog_score)).setText(score);
        // Only typing and submitting happen here; whether the dialog accepts the score is for each
        // caller to check.
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(text(v, R.id.report_item_name))) {
                return v;
            }
        }
        // Failing with the missing name makes a wrong fixture obvious instead of a later
        // NullPointerException.
        throw new AssertionError("no row " + name);
    }

    private static void layOut(View v) {
        // Exact 1080 by 1920 specs give the list a fixed size, so it lays out enough rows for the
        // asserts.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A Dialog is not a View, so it needs its own overload that finds the view through the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The toast text is read from the toast's own view under toasty_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasty_text)).getText().toString();
    }
}
