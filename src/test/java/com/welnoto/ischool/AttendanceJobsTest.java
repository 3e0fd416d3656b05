package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.activity.CameraPreviewActivity;
import com.welnoto.ischool.mvp.module.attendance.apply.AttendanceApplyActivity;
import com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The attendance and camera jobs, each started as the app starts its screen, against the backend stand-in. */
public class AttendanceJobsTest extends ScreenTest {

    @Test
    public void aTeacherAsksForLeaveAndSeesItInTheRecord() {
        login("teacher", "teach1234");
        selectGroup(201);
        Activity manage = open(new Intent(App.getAppContext(), AttendanceManageActivity.class));
        click(manage.findViewById(R.id.attendance_manage_apply_leave));
        Activity apply = open(nextStarted(manage));
        assertTrue(apply instanceof AttendanceApplyActivity);

        // nothing entered: the screen's own check
        click(apply.findViewById(R.id.attendance_apply_title_right_btn));
        assertEquals("请假起止日期和原因都必填哦~", toast());

        // the day wheel follows the month turned to: January's 31st, then no 31 February
        click(apply.findViewById(R.id.attendance_apply_start));
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        // The year wheel's item is the year minus 1950, so 2027 is item 77. Month item 0 is
        // January and day item 30 is the 31st. Turning the month to February afterwards leaves day
        // 28, since 2027 is not a leap year.
        wheel(wheels, R.id.new_year).setCurrentItem(2027 - 1950);
        wheel(wheels, R.id.new_month).setCurrentItem(0);
        wheel(wheels, R.id.new_day).setCurrentItem(30);
        wheel(wheels, R.id.new_month).setCurrentItem(1);
        click(wheels.findViewById(R.id.set));
        // Only the date part is checked, because the hour and minute wheels were not turned here.
        assertTrue(((LinearLayoutListItemView) apply.findViewById(R.id.attendance_apply_start)).getRightText().startsWith("2027-02-28 "));

        // The times are relative to the run's date. start is two days ahead at 08:00, end is the
        // next day at 17:00, and before is one day ahead of start, so it makes an end before the
        // start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 17);
        Calendar before = (Calendar) start.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        pickTime(apply, R.id.attendance_apply_start, start);
        // The invalid end is picked first so that the submit below hits the end-before-start
        // check. The valid end replaces it afterwards.
        pickTime(apply, R.id.attendance_apply_end, before);
        click(apply.findViewById(R.id.attendance_apply_reason));
        // The reason is typed into a popup window, not into the row, so the test fetches the
        // application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.apply_reason_text)).setText("发烧，去医院看病");
        click(popup.getContentView().findViewById(R.id.apply_reason_ok));
        assertEquals("发烧，去医院看病", ((LinearLayoutListItemView) apply.findViewById(R.id.attendance_apply_reason)).getRightText());

        // an end before the start
        click(apply.findViewById(R.id.attendance_apply_title_right_btn));
        assertEquals("请假结束日期必须大于开始日期~", toast());

        pickTime(apply, R.id.attendance_apply_end, end);
        click(apply.findViewById(R.id.attendance_apply_title_right_btn));
        // Submitting goes to the backend asynchronously, and the apply screen finishes on success,
        // so the toast is read only after it is finishing.
        await(apply::isFinishing);
        assertEquals("提交到服务器成功！", toast());

        // "my attendance" shows the leave on its days, its reason on a tap
        click(manage.findViewById(R.id.attendance_manage_mine));
        Activity record = open(nextStarted(manage));
        // start may fall in the next month: run on January 30, start is February 1 and the record
        // opens on January. One tap on the right arrow then moves to start's month.
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(start.getTime());
        if (!month.equals(text(record, R.id.attendance_detail_center))) {
            click(record.findViewById(R.id.attendance_detail_date_right));
        }
        assertEquals(month, text(record, R.id.attendance_detail_center));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start.getTime());
        // Waits for a visible, clickable row showing start's day. Tapping it toasts the leave
        // reason.
        View row = await(record, day);
        click(row);
        assertEquals("请假：发烧，去医院看病", toast());
    }

    @Test
    public void theClassListOpensAClassWhoseDetailShowsEachDay() {
        login("teacher", "teach1234");
        selectGroup(100);
        // the school's administrator (memberType 1 in the school) has the class list
        Activity manage = open(new Intent(App.getAppContext(), AttendanceManageActivity.class));
        // The class list row shows for group 100, unlike group 201 in the manage test below.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.attendance_manage_class).getVisibility());
        click(manage.findViewById(R.id.attendance_manage_class));
        Intent toList = nextStarted(manage);
        assertEquals(AttendanceClassListActivity.class.getName(), toList.getComponent().getClassName());
        Activity list = open(toList);
        View row = await(list, "一年级1班");
        assertNotNull(await(list, "一年级2班"));
        click(row);
        Intent next = nextStarted(list);
        assertEquals(AttendanceClassDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = open(next);
        assertEquals("一年级1班", ((TitleView) detail.findViewById(R.id.attendance_detail_title)).getTitle());
        // The class detail opens on today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date()),
                text(detail, R.id.attendance_detail_center));

        // the date dialog: 2025-03-10
        click(((TitleView) detail.findViewById(R.id.attendance_detail_title)).getRightTextView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 2025 - 1950 = 75. Month item 2 is March and day item 9 is the 10th, giving 2025-03-10.
        wheel(dialog, R.id.new_year).setCurrentItem(2025 - 1950);
        wheel(dialog, R.id.new_month).setCurrentItem(2);
        wheel(dialog, R.id.new_day).setCurrentItem(9);
        click(dialog.findViewById(R.id.set));
        assertEquals("2025-03-10", text(detail, R.id.attendance_detail_center));
        // Per pupil the list shows the name, the in time, the out time and a mark. A dash stands
        // where a time is missing.
        awaitTexts(detail, "张小明", "07:42", "16:35", "✔", "陈小红", "08:21", "16:40", "✖");

        // the next day
        click(detail.findViewById(R.id.attendance_detail_date_right));
        assertEquals("2025-03-11", text(detail, R.id.attendance_detail_center));
        awaitTexts(detail, "张小明", "07:50", "—", "✔", "陈小红", "—", "—", "✖");
    }

    @Test
    public void theManageScreenShowsTheRowsOfAClassTeacherAndOpensTheClassDetail() {
        login("teacher", "teach1234");
        selectGroup(201);
        Activity manage = open(new Intent(App.getAppContext(), AttendanceManageActivity.class));
        assertEquals("考勤管理", ((TitleView) manage.findViewById(R.id.attendance_manage_titlebar)).getTitle());
        List<String> shown = texts(manage.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("班级考勤明细"));
        assertTrue(shown.contains("申请请假"));
        assertTrue(shown.contains("我的考勤"));
        // For group 201 the class list row is absent, while the detail, leave and my-attendance
        // rows are present.
        assertFalse(shown.contains("班级列表"));

        click(manage.findViewById(R.id.attendance_manage_detail));
        Intent next = nextStarted(manage);
        assertEquals(AttendanceClassDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = open(next);
        assertEquals("一年级1班", ((TitleView) detail.findViewById(R.id.attendance_detail_title)).getTitle());
        // Both pupils show dashes and ✖, since no day is picked and the detail shows today.
        awaitTexts(detail, "张小明", "—", "—", "✖", "陈小红", "—", "—", "✖");
    }

    @Test
    public void theCameraTakesAPicturePreviewsItAndHandsTheFileBack() {
        // Registers a back-facing camera at id 0, so the camera screen has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A bare host activity starts the camera screen for a result with 7. The test then opens
        // the intent it recorded.
        Activity asker = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.startPhotoVideo(asker, 7);
        ShadowActivity.IntentForResult toCamera = shadowOf(asker).getNextStartedActivityForResult();
        Activity camera = open(toCamera.intent);

        // the preview surface comes up, the camera opens on it
        SurfaceView preview = camera.findViewById(R.id.surface_view_preview);
        // Robolectric's fake surface never calls its callbacks itself, so each registered
        // surfaceCreated is called by hand to let the camera start its preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        settle();
        click(camera.findViewById(R.id.camera_ok));
        ShadowActivity.IntentForResult toPreview = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        String path = toPreview.intent.getStringExtra(CameraActivity.EXTRA_FILES_PATH);
        // Taking the picture must have written a non-empty file before the preview screen is
        // started.
        assertTrue(new File(path).length() > 0);

        Activity shown = open(toPreview.intent);
        assertNotNull(((ImageView) shown.findViewById(R.id.camera_preview_image)).getDrawable());
        click(shown.findViewById(R.id.camera_preview_ok));
        assertTrue(shown.isFinishing());
        // Robolectric does not pass results between activities on its own. The preview's result
        // code and intent are handed to the camera screen, which then finishes with RESULT_OK, the
        // image media type and the same path.
        shadowOf(camera).receiveResult(toPreview.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(CameraActivity.EXTRA_MEDIA_TYPE_IMAGE, result.getIntExtra(CameraActivity.EXTRA_MEDIA_TYPE, -1));
        assertEquals(path, result.getStringExtra(CameraActivity.EXTRA_FILES_PATH));
    }

    // ---------------------------------------------------------------------------------------

    /** Opens a row's date-and-time dialog, turns its wheels to the time and confirms. */
    static void pickTime(Activity activity, int row, Calendar time) {
        // Wheel items are indices: year minus 1950, Calendar.MONTH (already 0-based), day minus 1,
        // and hour and minute as they are. For example, 2027-02-28 08:00 gives items 77, 1, 27, 8
        // and 0.
        click(activity.findViewById(row));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        wheel(dialog, R.id.new_year).setCurrentItem(time.get(Calendar.YEAR) - 1950);
        wheel(dialog, R.id.new_month).setCurrentItem(time.get(Calendar.MONTH));
        wheel(dialog, R.id.new_day).setCurrentItem(time.get(Calendar.DAY_OF_MONTH) - 1);
        wheel(dialog, R.id.new_hour).setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
        wheel(dialog, R.id.new_mins).setCurrentItem(time.get(Calendar.MINUTE));
        click(dialog.findViewById(R.id.set));
        // The row must show the picked time to the minute, which confirms the wheels accepted each
        // index.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time.getTime()),
                ((LinearLayoutListItemView) activity.findViewById(row)).getRightText());
    }

    static WheelView wheel(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The record row (detail_item) that shows the text, once the list shows it. */
    static View await(Activity activity, String text) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        AppTest.await(() -> {
            // Posted work runs before each search, so rows that arrive from the backend between
            // polls get bound.
            settle();
            found[0] = find(activity.findViewById(android.R.id.content), text);
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(View view, String text) {
        // Depth-first search from the content view. A visible child that contains the text and is
        // clickable or a LinearLayoutListItemView matches. A deeper match inside it wins, so the
        // innermost such view is returned.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && texts(child).contains(text)
                        && (child.hasOnClickListeners() || child instanceof LinearLayoutListItemView)) {
                    View inner = find(child, text);
                    return inner != null ? inner : child;
                }
                // A child that does not match is still searched, because the row may sit further
                // down, for instance inside a list.
                View inner = find(child, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        // A view that is not a group has no children to match, and the root passed in is never
        // itself returned.
        return null;
    }

    /** Waits until the list shows these texts in this order. */
    static void awaitTexts(Activity activity, String... expected) {
        // The texts must equal the expected list exactly and in order. One extra or missing text
        // keeps the loop waiting until AppTest.await fails with a timeout.
        View recycler = activity.findViewById(R.id.attendance_detail_recycler);
        AppTest.await(() -> {
            settle();
            return texts(recycler).equals(java.util.Arrays.asList(expected));
        });
    }
}
