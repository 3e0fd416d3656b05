/*
 * Drives the attendance screens against the backend started in AppTest, using helpers from
 * ScreenTest and AttendanceJobsTest. Each test logs in as the same teacher, opens one activity by
 * intent, works its controls, then checks toasts, texts or text colours. The leave test reads the
 * month's records back through AppService, and the record tests page with the arrows across month
 * boundaries.
 */
package com.welnoto.ischool;

import static com.welnoto.ischool.AttendanceJobsTest.awaitTexts;
import static com.welnoto.ischool.AttendanceJobsTest.pickTime;
import static com.welnoto.ischool.AttendanceJobsTest.text;
import static com.welnoto.ischool.AttendanceJobsTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.module.attendance.apply.AttendanceApplyActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.TitleView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The rules the attendance jobs rest on: the leave's checks, month and day paging, and how records read. */
public class AttendanceRulesTest extends ScreenTest {

    @Test
    public void aLeaveThatHasAlreadyEndedIsRefusedAndNotSent() {
        login("teacher", "teach1234");
        selectGroup(201);
        Activity apply = open(new Intent(App.getAppContext(), AttendanceApplyActivity.class));
        Calendar start = Calendar.getInstance();
        // Both ends fall on the previous day, 08:00 to 17:00, so the leave has already ended
        // whatever time the test runs.
        start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 17);
        pickTime(apply, R.id.attendance_apply_start, start);
        pickTime(apply, R.id.attendance_apply_end, end);
        click(apply.findViewById(R.id.attendance_apply_reason));
        // The reason field opens a popup rather than a dialog, so the test fetches it as the
        // application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.apply_reason_text)).setText("家中有事");
        click(popup.getContentView().findViewById(R.id.apply_reason_ok));

        click(apply.findViewById(R.id.attendance_apply_title_right_btn));
        assertEquals("请假结束日期必须大于当前时间~", toast());
        assertFalse(apply.isFinishing());

        Result<ApiDataResult<List<AttendanceSignInModel>>> month = new Result<>();
        // Formats the month from start, not from today, so on the first of a month the query still
        // covers the leave's day.
        AppService.getInstance().getAttendanceInfoList(201, new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(start.getTime()), 0, false, month);
        for (AttendanceSignInModel row : month.get().data) {
            // The test takes any remark as a sign that the leave reached the server.
            assertNull(row.getRemark());
        }
    }

    @Test
    public void theRecordGoesByMonthAndANormalDaySaysSo() {
        login("teacher", "teach1234");
        selectGroup(201);
        Intent intent = new Intent(App.getAppContext(), AttendanceDetailActivity.class);
        // EXTRA_DATE takes Unix seconds, which seconds() gives for local midnight of that day.
        intent.putExtra(AttendanceDetailActivity.EXTRA_DATE, seconds("2025-03-10"));
        Activity record = open(intent);
        assertEquals("我的考勤", ((TitleView) record.findViewById(R.id.attendance_detail_title)).getTitle());
        assertEquals("2025-03", text(record, R.id.attendance_detail_center));
        awaitTexts(record, "2025-03-10", "07:20", "17:05", "✔", "2025-03-11", "07:25", "17:10", "✔");
        // Tapping a day row whose sign-in and sign-out are both on time toasts the
        // normal-attendance text.
        click(AttendanceJobsTest.await(record, "2025-03-11"));
        assertEquals("出勤正常", toast());

        click(record.findViewById(R.id.attendance_detail_left));
        assertEquals("2025-02", text(record, R.id.attendance_detail_center));
        // The earlier month loads asynchronously, so the check repeats, settling pending work each
        // time, until the empty-list layout shows or await fails after 10 s.
        AppTest.await(() -> {
            settle();
            return record.findViewById(R.id.attendance_detail_no_content_layout).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aClassDayStepsAcrossMonthEndsAndShowsLateInTheRemarkColour() {
        login("teacher", "teach1234");
        ClassInfoModel classInfo = new ClassInfoModel();
        classInfo.classid = 201;
        classInfo.classsid = "SF0101";
        classInfo.class_name = "一年级1班";
        Intent intent = new Intent(App.getAppContext(), AttendanceClassDetailActivity.class);
        intent.putExtra("classInfo", classInfo);
        Activity detail = open(intent);

        click(((TitleView) detail.findViewById(R.id.attendance_detail_title)).getRightTextView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Indexes count from each wheel's first value, since NumericWheelAdapter adds the index to
        // its minimum; 2025 - 1950 = 75 picks the year on a wheel starting at 1950.
        wheel(dialog, R.id.new_year).setCurrentItem(2025 - 1950);
        wheel(dialog, R.id.new_month).setCurrentItem(2);
        wheel(dialog, R.id.new_day).setCurrentItem(9);
        click(dialog.findViewById(R.id.set));
        awaitTexts(detail, "张小明", "07:42", "16:35", "✔", "陈小红", "08:21", "16:40", "✖");
        TextView late = (TextView) find(detail, "陈小红");
        // The late pupil's remark uses the plain remark colour and the on-time pupil's the _ok
        // colour, so the two rows must differ.
        assertEquals(ResourceHelper.getColor(R.color.attendance_detail_remark_text_color), late.getCurrentTextColor());
        TextView onTime = (TextView) find(detail, "张小明");
        assertEquals(ResourceHelper.getColor(R.color.attendance_detail_remark_text_color_ok), onTime.getCurrentTextColor());

        // Ten steps back from the tenth day: nine reach the first, and the tenth crosses into the
        // previous month's last day. Two steps forward then cross back to the second.
        for (int i = 0; i < 10; i++) {
            click(detail.findViewById(R.id.attendance_detail_left));
        }
        assertEquals("2025-02-28", text(detail, R.id.attendance_detail_center));
        click(detail.findViewById(R.id.attendance_detail_date_right));
        click(detail.findViewById(R.id.attendance_detail_date_right));
        assertEquals("2025-03-02", text(detail, R.id.attendance_detail_center));
    }

    private static long seconds(String day) {
        // Parses in the default time zone and drops the milliseconds; a bad string fails the test
        // with the parse error as its cause.
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** The text view under the list that shows the text. */
    private static View find(Activity activity, String text) {
        // findViewsWithText needs an ArrayList, which this list is. A view matches when its text
        // contains the string, ignoring case, and get(0) throws when nothing matched.
        List<View> found = new java.util.ArrayList<>();
        activity.findViewById(R.id.attendance_detail_recycler).findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
