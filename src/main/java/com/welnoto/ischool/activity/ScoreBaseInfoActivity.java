/*
 * Collects a score sheet's header and creates the sheet on the server. The subject and exam-type
 * views are filled from SelectDialog lists, and the date comes from a DatePickerDialog and is held
 * in mDay. createReport() checks the inputs in order, builds a ScoreReport with computed levels,
 * sends it, and on success hands the report with its new id to ScoreAddActivity for a result.
 * onActivityResult then posts the event and finishes once that screen reports the sheet saved.
 */
package com.welnoto.ischool.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.ConstantUtils;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.SelectDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 新建成绩单: the sheet's name, subject, exam type, full mark and exam date. "下一步" creates the
 * sheet on the server for the class last selected, with the levels A to F at 90/80/70/60% of the
 * full mark (the split ScoreBasicReport.getScoreName(int, double) grades by), and opens
 * ScoreAddActivity to enter the students' scores; once they are saved the score lists are told
 * (SendScoreEvent) and this screen closes.
 */
public class ScoreBaseInfoActivity extends ActivityBase {
    /**
     * One more name than LEVEL_RATES has rates, so the last level, F, gets no lower bound;
     * levels() relies on this length relation.
     */
    private static final String[] LEVEL_NAMES = {"A", "B", "C", "D", "F"};
    /** The lower bounds of A to D, as parts of the full mark. */
    private static final double[] LEVEL_RATES = {0.9, 0.8, 0.7, 0.6};

    private EditText mName;
    private EditText mMaxScore;
    private TextView mCourse;
    private TextView mTest;
    private TextView mDate;
    /**
     * Holds the picked exam date. It starts as now, and setting a day keeps the current time of
     * day.
     */
    private final Calendar mDay = Calendar.getInstance();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_base_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_base_info_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getResourceString(R.string.score_base_info_next));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReport();
            }
        });

        mName = findViewById(R.id.score_base_info_name);
        mMaxScore = findViewById(R.id.score_base_info_max);
        mCourse = findViewById(R.id.score_base_info_course);
        mTest = findViewById(R.id.score_base_info_test);
        mDate = findViewById(R.id.score_base_info_date);
        mCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen subject's text is mapped back to a course type by name when the sheet
                // is built.
                choose(ScoreBasicReport.getTestSubject(), mCourse);
            }
        });
        mTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(ScoreBasicReport.getTestType(), mTest);
            }
        });
        showDate();
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ScoreBaseInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they pass
                        // through unchanged.
                        mDay.set(year, month, dayOfMonth);
                        showDate();
                    }
                }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /** Lets the user pick one of names into the view. */
    private void choose(final List<String> names, final TextView into) {
        new SelectDialog(this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was given to the dialog.
                into.setText(names.get(position));
            }
        }, names).show();
    }

    private void showDate() {
        // Shown as year-month-day with zero-padded fields.
        mDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(mDay.getTime()));
    }

    private void createReport() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        String name = mName.getText().toString().trim();
        int maxScore;
        // Empty or non-numeric input becomes 0, which the checks below reject with the full-mark
        // warning.
        try {
            maxScore = Integer.parseInt(mMaxScore.getText().toString().trim());
        } catch (NumberFormatException e) {
            maxScore = 0;
        }
        // The checks run in this order and only the first failing one is reported: class, name,
        // subject, exam type, full mark.
        if (group == null) {
            ToastyUtil.showWarning(getResourceString(R.string.score_base_info_no_group));
        } else if (TextUtils.isEmpty(name)) {
            ToastyUtil.showWarning(getResourceString(R.string.score_base_info_no_name));
        } else if (mCourse.getText().length() == 0) {
            ToastyUtil.showWarning(getResourceString(R.string.score_base_info_no_course));
        } else if (mTest.getText().length() == 0) {
            ToastyUtil.showWarning(getResourceString(R.string.score_base_info_no_test));
        } else if (maxScore <= 0) {
            ToastyUtil.showWarning(getResourceString(R.string.score_base_info_no_max));
        } else {
            final ScoreReport report = new ScoreReport();
            report.classId = group.gid;
            report.reportInfo = new ScoreBasicReport();
            report.reportInfo.name = name;
            report.reportInfo.maxScore = maxScore;
            // Unix seconds of the picked day, at the time of day that mDay carries.
            report.reportInfo.date = mDay.getTimeInMillis() / 1000;
            // Course and test types are looked up from the displayed names, so the texts must be
            // ones from the pick lists.
            report.reportInfo.courseType = ScoreBasicReport.getyCourseTypeByName(mCourse.getText().toString());
            report.reportInfo.testType = ScoreBasicReport.getyTestTypeByName(mTest.getText().toString());
            report.reportInfo.levels = levels(maxScore);
            showLoading(this);
            ScoreBasicReport info = report.reportInfo;
            // Sends the header fields and the levels; the Long returned on success is stored as
            // the report's id before the report is handed on.
            AppService.getInstance().createScoreReportAsync(0, group.gid, info.name, info.maxScore, info.date,
                    info.courseType, info.testType, info.levels, null, new AsyncCallbackWrapper<ApiDataResult<Long>>() {
                        @Override
                        public void onComplete(ApiDataResult<Long> result) {
                            stopLoading();
                            if (result.resultCode == 0 && result.data != null) {
                                report.id = result.data;
                                HashMap<String, Object> extras = new HashMap<>();
                                extras.put(ScoreAddActivity.EXTRA_REPORT, report);
                                // Started for a result with REQUEST_CODE_SCORE_ADD, which
                                // onActivityResult matches.
                                IntentUtil.newIntent(ScoreBaseInfoActivity.this, ScoreAddActivity.class, extras,
                                        ConstantUtils.REQUEST_CODE_SCORE_ADD, true);
                            } else {
                                // On failure this screen stays open and shows the server's
                                // message.
                                ToastyUtil.showWarning(result.resultMsg);
                            }
                        }

                        @Override
                        public void onError(ErrorInfo e) {
                            stopLoading();
                            // Call errors show a generic message and keep the screen open.
                            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        }
                    });
        }
    }

    /** A (from 90%, no top), B, C, D (each from its rate up to the one above), F (below 60%). */
    private static List<ScoreBasicReport.ScoreLevel> levels(int maxScore) {
        List<ScoreBasicReport.ScoreLevel> levels = new ArrayList<>();
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            ScoreBasicReport.ScoreLevel level = new ScoreBasicReport.ScoreLevel();
            level.name = LEVEL_NAMES[i];
            // For maxScore 100: A has max -1 and min 90, B 90 to 80, C 80 to 70, D 70 to 60, and F
            // max 60 with min -1; -1 marks the open end. Each max reuses the rate of the level
            // above, so neighbouring bounds meet.
            level.max = i == 0 ? -1 : (int) Math.round(maxScore * LEVEL_RATES[i - 1]);
            // Bounds are rounded to int; for maxScore 95, A's min and B's max are both
            // Math.round(85.5) = 86.
            level.min = i == LEVEL_NAMES.length - 1 ? -1 : (int) Math.round(maxScore * LEVEL_RATES[i]);
            levels.add(level);
        }
        return levels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ScoreAddActivity answers RESULT_CODE_SCORE_ADD once the whole sheet is saved
        if (requestCode == ConstantUtils.REQUEST_CODE_SCORE_ADD && resultCode == ConstantUtils.RESULT_CODE_SCORE_ADD) {
            // Tells subscribers that a sheet was saved, and then this screen closes; other
            // results, such as backing out, leave it open.
            EventBus.getDefault().post(new SendScoreEvent());
            finish();
        }
    }
}
