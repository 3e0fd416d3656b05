/*
 * Shows the analysis of one score report, for a teacher or for a parent. update(report) is the
 * entry point. calculateScore walks the report's scores into field-held totals (highest, lowest,
 * average, counts around the average) and into per-level lists, and updateCommonView fills the
 * shared labels from them. A teacher then sees a pie chart built from the level lists. A parent
 * view instead chains server calls: the child list, then the child's score shown as a rotating
 * pointer, then teacher comments and the sign-off state. A score-change broadcast resets the
 * totals through cleanData before calling update again, because calculateScore adds to the fields
 * rather than starting from zero.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreSignInfo;
import com.welnoto.ischool.model.TeacherComment;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UnitUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreAnalysisFragment extends FragmentBase implements ScoreUpdateListener {

    /**
     * Packs the report id and the teacher flag into the arguments; init reads them back under the
     * same keys.
     */
    public static ScoreAnalysisFragment newInstance(long reportId, boolean isTeacher) {
        ScoreAnalysisFragment fragment = new ScoreAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_ID, reportId);
        bundle.putBoolean(EXTRA_IS_TEACHER, isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.parent_view)
    RelativeLayout mRlParentAnalysisView;
    @BindView(R.id.teacher_view)
    LinearLayout mLlTeacherAnalysisView;

    @BindView(R.id.pointor)
    ImageView mIvPointor;
    @BindView(R.id.score)
    TextView mTvScore;
    @BindView(R.id.report_tips)
    TextView mTvPointorTips;
    @BindView(R.id.score_title)
    TextView mTvScoreTitle;

    @BindView(R.id.group_a)
    TextView mTvGroupA;
    @BindView(R.id.group_a_count)
    TextView mTvGroupACount;
    @BindView(R.id.group_b)
    TextView mTvGroupB;
    @BindView(R.id.group_b_count)
    TextView mTvGroupBCount;
    @BindView(R.id.group_c)
    TextView mTvGroupC;
    @BindView(R.id.group_c_count)
    TextView mTvGroupCCount;
    @BindView(R.id.group_d)
    TextView mTvGroupD;
    @BindView(R.id.group_d_count)
    TextView mTvGroupDCount;
    @BindView(R.id.group_f)
    TextView mTvGroupF;
    @BindView(R.id.group_f_count)
    TextView mTvGroupFCount;

    @BindView(R.id.report_highest)
    TextView mTvHighest;
    @BindView(R.id.report_lowest)
    TextView mTvLowest;
    @BindView(R.id.report_average)
    TextView mTvAverage;
    @BindView(R.id.report_average_upper)
    TextView mTvAverageUpper;
    @BindView(R.id.report_average_lower)
    TextView mTvAverageLower;

    @BindView(R.id.tag_report_name)
    TextView mTvTagName;
    @BindView(R.id.tag_report_date)
    TextView mTvTagDate;
    @BindView(R.id.tag_report_max)
    TextView mTvTagMax;
    @BindView(R.id.tag_report_type)
    TextView mTvTagType;

    @BindView(R.id.tv_sign)
    TextView mTvSign;
    @BindView(R.id.layout_sign)
    LinearLayout mLayoutSign;

    @BindView(R.id.comments_layout)
    LinearLayout mLlCommentLayout;
    @BindView(R.id.empty_view)
    LinearLayout mLlEmptyView;
    @BindView(R.id.comment_recycler)
    RecyclerView mCommentRecycler;

    @BindView(R.id.pie_chart)
    PieChart mPieChart;

    /**
     * Both arrays are indexed by the position of a level group in mGroupList, so the first group
     * gets label A and the first color, and so on up to the fifth.
     */
    public static final String[] LEVEL = {"A", "B", "C", "D", "F"};
    public static final int[] COLOR = {R.color.report_a, R.color.report_b, R.color.report_c, R.color.report_d, R.color.report_f};

    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_IS_TEACHER = "is_teacher";

    private ScoreChangeReceiver mScoreChangeReceiver;
    private long mId;
    private long mStudentId;
    private boolean mIsTeacher;

    private ScoreReport mReport;

    /**
     * Keys keep the order in which calculateScore first meets each level, which follows
     * reportInfo.levels. That position alone decides which A to F row and which pie color a level
     * gets.
     */
    private LinkedHashMap<ScoreBasicReport.ScoreLevel, List<Score>> mGroupList = new LinkedHashMap<>();
    /**
     * -1 for the highest and 10000 for the lowest mean that no scored entry has been seen yet.
     * updateCommonView and setChartData test for these exact values, and cleanData restores them.
     */
    private double mHighest = -1;
    private double mLowest = 10000;
    private double mAverage;
    private double mCountScore;
    /**
     * Stays -1 until getStudentScore finds the child's entry; updateStudentScore then hides the
     * pointer.
     */
    private double mStudentScore = -1;
    private int mAverageUpper;
    private int mAverageLower;
    private Timer mTimer;
    /**
     * Upper bound, in degrees, for how far the pointer may turn.
     */
    private final float FULL_DEGREE = 300.0f;
    /**
     * Current pointer angle; each handler tick lowers it by one degree, so the pointer turns
     * counter-clockwise.
     */
    private float mDegree = 0;
    private BaseRecyclerAdapter<TeacherComment> mAdapter;
    private List<TeacherComment> mCommentList = new ArrayList<>();
    /**
     * Broadcast action that ScoreChangeReceiver listens for; the extra under
     * ACTION_SCORE_CHANGE_DATA carries a serialized list of Score.
     */
    public static final String ACTION_SCORE_CHANGE = "score_change";
    public static final String ACTION_SCORE_CHANGE_DATA = ACTION_SCORE_CHANGE + ".data";
    @BindView(com.andedu.teacher.R.id.scroll_view)
    ScrollView mScrollView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_score_analysis;
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // updateStudentScore replaces this timer each time it starts the pointer animation, and
        // onDestroy cancels it.
        mTimer = new Timer();
        this.mId = getArguments().getLong(EXTRA_ID, 0);
        // When the argument is absent, the flag falls back to ProjectVersion.isTeacher().
        this.mIsTeacher = getArguments().getBoolean(EXTRA_IS_TEACHER, ProjectVersion.isTeacher());

        mScoreChangeReceiver = new ScoreChangeReceiver();
        // Registered for the fragment's whole life and unregistered in onDestroy.
        BroadcastUtil.registerReceiver(mScoreChangeReceiver, new IntentFilter(ACTION_SCORE_CHANGE));

        // The comment adapter exists only in the parent case; getTeacherComment, which uses
        // mAdapter, is reached only from the parent path.
        if (!mIsTeacher) {
            mAdapter = new BaseRecyclerAdapter<TeacherComment>(this.getActivity(), mCommentList, R.layout.view_comment_item) {
                @Override
                public void convert(BaseRecyclerHolder holder, TeacherComment item, int position, boolean isScrolling) {
                    // The avatar is loaded only when the teacher has an icon URL; name, content
                    // and date are always set.
                    if (item.teacher.icon != null) {
                        holder.setCircleAvatarByUrl(R.id.teacher_icon, item.teacher.icon);
                    }
                    holder.setText(R.id.teacher_name, item.teacher.userName);
                    holder.setText(R.id.comment_content, item.content);
                    holder.setText(R.id.comment_date, item.ts);
                }
            };
            mCommentRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
            mCommentRecycler.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing pending messages stops pointer ticks from touching
        // views after the fragment is gone.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        BroadcastUtil.unregisterReceiver(mScoreChangeReceiver);
    }

    // Turns the pointer one degree per tick until it reaches the angle for the student's score
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, which lets the timer thread move the
        // pointer view only through messages.
        @Override
        public void handleMessage(Message msg) {

            // The pointer covers 30 degrees per tenth of the maximum score. With maxScore 100 that
            // is 3 degrees per point, so a score of 85 gives 255 degrees and a score of 100 gives
            // 300.
            float degree = 30.0f / (mReport.reportInfo.maxScore * 0.1f) * (float) mStudentScore;

            // Scores above the maximum still stop at FULL_DEGREE.
            float maxDegree = degree > FULL_DEGREE ? FULL_DEGREE : degree;

            // Once the target angle is reached the timer stops sending ticks; the message being
            // handled still turns the pointer one more degree.
            if (mDegree <= -maxDegree) {
                mTimer.cancel();
            }

            mDegree = mDegree - 1.0f;
            // From and to are the same angle, so with fillAfter the pointer jumps to and holds
            // mDegree, turning about its own center.
            RotateAnimation ra = new RotateAnimation(mDegree, mDegree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The 5 ms duration matches the 5 ms timer period set in updateStudentScore.
            ra.setDuration(5);
            ra.setFillAfter(true);
            ra.setInterpolator(new AccelerateDecelerateInterpolator());
            mIvPointor.startAnimation(ra);


        }
    };

    /**
     * Order matters: calculateScore must fill mGroupList and the totals before updateCommonView
     * and the chart read them. Callers must reset the totals first, as the receiver does, or the
     * new sums add onto the old ones.
     */
    @Override
    public void update(ScoreReport report) {
        this.mReport = report;
        calculateScore();
        updateCommonView();
        if (!mIsTeacher) {
            updateParentView();
        } else {
            updateTeacherView();
        }
    }


    /**
     * Needs mStudentId, which getStudentScore sets before calling this. A signed report gets a
     * click listener that does nothing, and an unsigned one calls signScore. On success the sign
     * bar is shown and the scroll view gets a 75dp bottom margin so the bar does not cover the
     * last content.
     */
    private void checkSign() {
        AppService.getInstance().checkSign(mStudentId, mReport.classId, mReport.id, new AsyncCallbackWrapper<ApiDataResult<ScoreSignInfo>>() {
            @Override
            public void onComplete(final ApiDataResult<ScoreSignInfo> result) {
                if (result.resultCode == 0 && result.data != null) {
                    if (result.data.sign) {
                        mTvSign.setText(R.string.score_sign_yes);
                        mTvSign.setBackgroundDrawable(getResourceDrawable(R.drawable.score_signed_bg));
                        mTvSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                            }
                        });

                    } else {
                        mTvSign.setText(R.string.score_sign);
                        mTvSign.setBackgroundDrawable(getResourceDrawable(R.drawable.score_sign_bg));
                        mTvSign.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                signScore();
                            }
                        });
                    }
                    mLayoutSign.setVisibility(View.VISIBLE);
                    // The cast requires the scroll view to sit inside a RelativeLayout.
                    RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    mlp.setMargins(0, 0, 0, UnitUtil.dip2px(75));
                    mScrollView.setLayoutParams(mlp);
                } else {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        });
    }

    /**
     * On success it puts the button into the same signed state as checkSign's signed branch;
     * otherwise it shows the server's message.
     */
    private void signScore() {
        AppService.getInstance().signScore(mStudentId, mReport.classId, mReport.id, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(final ApiResult result) {
                if (result.resultCode == 0) {
                    mTvSign.setText(R.string.score_sign_yes);
                    mTvSign.setBackgroundDrawable(getResourceDrawable(R.drawable.score_signed_bg));
                    mTvSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                } else {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        });
    }

    /**
     * An entry of -1 marks a missing score and is left out of the highest, lowest, sum and count.
     * For example, scores 90, 80, -1 and 75 give highest 90, lowest 75, a count of 3 and a total
     * of 245.
     */
    private void calculateScore() {
        int nullCount = 0;
        for (Score score : this.mReport.scores) {
            if (score.score != -1) {
                if (mHighest < score.score) mHighest = score.score;
                if (mLowest > score.score) mLowest = score.score;

                nullCount++;
                mCountScore += score.score;
            }
        }
        // With no scored entries the average stays at its current value, 0 after a reset.
        if (nullCount != 0) {
            mAverage = mCountScore / nullCount;
            // Formatting with at most one fraction digit and parsing back rounds the average: 245
            // / 3 = 81.666… becomes 81.7.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            mAverage = Double.parseDouble(numberFormat.format(mAverage));
        }
        for (Score score : this.mReport.scores) {
            if (score.score != -1) {
                // Counts scored entries strictly below the average and those at or above it; with
                // the average 81.7 above, 90 counts as upper and 80 and 75 as lower.
                if (mAverage > score.score) mAverageLower++;
                if (mAverage <= score.score) mAverageUpper++;
            }
            // first is true only while the first level of the list is checked, for each score.
            boolean first = true;
            for (ScoreBasicReport.ScoreLevel level : this.mReport.reportInfo.levels) {
                // Every level gets a list, even an empty one, so each level appears in mGroupList
                // in level order once there is at least one score.
                if (mGroupList.get(level) == null) {
                    mGroupList.put(level, new ArrayList<Score>());
                }

                // A max of -1 leaves the level open at the top: any score at or above min matches.
                if (level.max == -1) {
                    if (score.score >= level.min) {
                        score.grade = level.name;
                        List<Score> list = mGroupList.get(level);
                        list.add(score);
                        mGroupList.put(level, list);
                    }
                } else if (level.min == -1) {
                    if (score.score < level.max) {
                        score.grade = level.name;
                        List<Score> list = mGroupList.get(level);
                        list.add(score);
                        mGroupList.put(level, list);
                    }
                } else {
                    // Otherwise the range is min inclusive and max exclusive. The extra case
                    // places the highest score in the first level when that level's max equals it:
                    // with a first level of 90 to 100 and a highest score of 100, the 100 is kept
                    // there even though 100 < 100 is false.
                    if ((level.min <= score.score && score.score < level.max) || (level.max == mHighest && score.score == mHighest && first)) {
                        // If ranges overlap, a score joins every matching list and its grade ends
                        // as the last matching level.
                        score.grade = level.name;
                        List<Score> list = mGroupList.get(level);
                        list.add(score);
                        mGroupList.put(level, list);
                    }
                }
                first = false;
            }
        }
    }


    /**
     * Names longer than 10 characters are cut to their first 10 plus "...".
     */
    private void updateCommonView() {
        String name = mReport.reportInfo.name;
        if (name.length() > 10) {
            name = name.substring(0, 10) + "...";
        }
        mTvTagName.setText(name);
        mTvTagDate.setText(TimeUtils.getPayCostTime(mReport.reportInfo.date));
        mTvTagMax.setText("满分" + mReport.reportInfo.maxScore);
        mTvTagType.setText(ScoreBasicReport.testTypeToString(mReport.reportInfo.testType));

        int i = 0;
        for (Map.Entry<ScoreBasicReport.ScoreLevel, List<Score>> entry : mGroupList.entrySet()) {
            ScoreBasicReport.ScoreLevel level = entry.getKey();
            List<Score> list = entry.getValue();
            String levelTitle;
            // The title form depends on the level and its position. The first or an open-top level
            // shows "min<=name", the last or an open-bottom level shows "name<max", and a middle
            // level with min 70 and max 80 named C shows "70<=C<80".
            if (level.max == -1 || i == 0) {
                levelTitle = level.min + "<=" + level.name;
            } else if (level.min == -1 || i == mGroupList.size() - 1) {
                levelTitle = level.name + "<" + level.max;
            } else {
                levelTitle = level.min + "<=" + level.name + "<" + level.max;
            }
            // Only the first five groups have rows; later groups are counted in i but not shown.
            switch (i) {
                case 0:
                    mTvGroupA.setText(levelTitle);
                    mTvGroupACount.setText(list.size() + "人");
                    break;
                case 1:
                    mTvGroupB.setText(levelTitle);
                    mTvGroupBCount.setText(list.size() + "人");
                    break;
                case 2:
                    mTvGroupC.setText(levelTitle);
                    mTvGroupCCount.setText(list.size() + "人");
                    break;
                case 3:
                    mTvGroupD.setText(levelTitle);
                    mTvGroupDCount.setText(list.size() + "人");
                    break;
                case 4:
                    mTvGroupF.setText(levelTitle);
                    mTvGroupFCount.setText(list.size() + "人");
                    break;
            }
            i++;
        }

        // Sentinel values mean no scored entry exists, so 0 is shown instead.
        if (mHighest == -1) {
            mTvHighest.setText("0");
        } else {
            mTvHighest.setText(mHighest + "");
        }

        if (mLowest == 10000) {
            mTvLowest.setText("0");
        } else {
            mTvLowest.setText(mLowest + "");
        }

        if (mAverage == 0) {
            mTvAverage.setText("0");
        } else {
            // The pattern always prints one fraction digit, so an average of 85 shows as 85.0.
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            String p = decimalFormat.format(mAverage);
            mTvAverage.setText(p);
        }

        mTvAverageUpper.setText(mAverageUpper + "");
        mTvAverageLower.setText(mAverageLower + "");
    }

    /**
     * Hides the pointer tip, the parent panel and the comments, and shows the chart panel.
     */
    private void updateTeacherView() {
        mTvPointorTips.setVisibility(View.GONE);
        mLlTeacherAnalysisView.setVisibility(View.VISIBLE);
        mRlParentAnalysisView.setVisibility(View.GONE);
        mLlCommentLayout.setVisibility(View.GONE);
        createChart();
    }

    /**
     * Rotation and tap highlighting are off, so the chart is static. The legend is off because
     * slices carry their own level labels. Data is set before animateY so the animation plays over
     * the new entries.
     */
    private void createChart() {
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5, 10, 5, 5);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setDrawHoleEnabled(false);
        mPieChart.setTransparentCircleColor(Color.BLACK);
        mPieChart.setTransparentCircleAlpha(50);
        mPieChart.setHoleRadius(45);
        mPieChart.setTransparentCircleRadius(55);
        mPieChart.setDrawCenterText(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(false);

        setChartData();

        mPieChart.animateY(700, Easing.EasingOption.EaseInOutQuad);
        Legend l = mPieChart.getLegend();
        l.setEnabled(false);
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Takes the sizes of the first five groups by position, in the same order as the A to F rows
     * in updateCommonView.
     */
    private void setChartData() {
        int count_a = 0;
        int count_b = 0;
        int count_c = 0;
        int count_d = 0;
        int count_f = 0;
        int i = 0;
        for (List<Score> list : this.mGroupList.values()) {
            switch (i) {
                case 0:
                    count_a = list.size();
                    break;
                case 1:
                    count_b = list.size();
                    break;
                case 2:
                    count_c = list.size();
                    break;
                case 3:
                    count_d = list.size();
                    break;
                case 4:
                    count_f = list.size();
                    break;
            }
            i++;
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // With no scored entries at all, a single placeholder slice of value 1 with an empty label
        // is drawn.
        if (mHighest == -1 && mLowest == 10000) {
            entries.clear();
            entries.add(new PieEntry(1f, ""));
            colors.clear();
            colors.add(ResourceHelper.getColor(R.color.white14));
        } else {
            // sum is a double, so each share below is a real fraction rather than integer
            // division.
            double sum = (count_a + count_b + count_c + count_d + count_f);
            if (count_a != 0) {
                // Empty groups get no slice. Small slices keep their color but lose their label: 1
                // of 20 is 0.05, below 0.055, so no label, while 2 of 20 is 0.1 and shows the
                // letter. Each entry and its color are added together, so the two lists stay
                // aligned.
                entries.add(new PieEntry((float) count_a, (count_a / sum) < 0.055 ? "" : LEVEL[0]));
                colors.add(ResourceHelper.getColor(COLOR[0]));
            }
            if (count_b != 0) {
                entries.add(new PieEntry((float) count_b, (count_b / sum) < 0.055 ? "" : LEVEL[1]));
                colors.add(ResourceHelper.getColor(COLOR[1]));
            }
            if (count_c != 0) {
                entries.add(new PieEntry((float) count_c, (count_c / sum) < 0.055 ? "" : LEVEL[2]));
                colors.add(ResourceHelper.getColor(COLOR[2]));
            }
            if (count_d != 0) {
                entries.add(new PieEntry((float) count_d, (count_d / sum) < 0.055 ? "" : LEVEL[3]));
                colors.add(ResourceHelper.getColor(COLOR[3]));
            }
            if (count_f != 0) {
                entries.add(new PieEntry((float) count_f, (count_f / sum) < 0.055 ? "" : LEVEL[4]));
                colors.add(ResourceHelper.getColor(COLOR[4]));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        // Values are shown as percentages because setUsePercentValues is on, rounded to whole
        // numbers by the pattern.
        data.setValueFormatter(new PercentFormatter(new DecimalFormat("#0")));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);
        // In the placeholder case this flips value drawing on each data set, so the placeholder
        // slice shows no percentage.
        if (mHighest == -1 && mLowest == 10000) {
            for (IDataSet<?> set : mPieChart.getData().getDataSets()) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }
        }
        // Clears any highlight left from earlier data, then redraws.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }


    /**
     * Shows the parent panel and comments, then starts the server chain that finds the child's
     * score.
     */
    private void updateParentView() {
        mTvPointorTips.setVisibility(View.VISIBLE);
        mLlTeacherAnalysisView.setVisibility(View.GONE);
        mRlParentAnalysisView.setVisibility(View.VISIBLE);
        mLlCommentLayout.setVisibility(View.VISIBLE);
        getStudentScore();
    }

    /**
     * Matches report entries to the user's children by uid. The break only leaves the inner loop,
     * so if several entries match, the last one in mReport.scores sets mStudentScore and
     * mStudentId. The three follow-up calls run only after a successful lookup because they need
     * mStudentId; a successful result with null data does nothing.
     */
    private void getStudentScore() {
        final AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>> callback = new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(final ApiDataResult<List<ChildInfo>> result) {
                if (result.resultCode == 0 && result.data != null) {

                    for (Score score : mReport.scores) {
                        for (ChildInfo child : result.data) {
                            // The student is cast to UserBase to read its uid.
                            if (((UserBase)score.student).uid == child.uid) {
                                mStudentScore = score.score;
                                mStudentId = child.uid;
                                break;
                            }
                        }
                    }
                    updateStudentScore();
                    getTeacherComment();
                    checkSign();
                } else if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        };
        AppService.getInstance().getChildInfoListAsync(callback);
    }

    /**
     * A score of -1 shows the missing-score title and hides the pointer. Otherwise a cancelled
     * Timer cannot take new tasks, so a new one is made and ticks every 5 ms starting at once.
     */
    private void updateStudentScore() {
        if (mStudentScore == -1) {
            mTvScoreTitle.setText(ResourceHelper.getString(R.string.report_score_null));
            mIvPointor.setVisibility(View.GONE);
        } else {
            mTvScoreTitle.setText(ResourceHelper.getString(R.string.report_score));
            mIvPointor.setVisibility(View.VISIBLE);
            mTvScore.setText(mStudentScore + "");
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new PointTask(), 0, 5);
        }
    }

    /**
     * The shared comment list is replaced in place so the adapter holding it sees the new items.
     * An empty successful result leaves the views as they were, and a failed one shows the
     * server's message.
     */
    private void getTeacherComment() {
        AppService.getInstance().getTeacherCommentAsync(mId, mStudentId, new AsyncCallbackWrapper<ApiDataResult<List<TeacherComment>>>() {
            @Override
            public void onComplete(final ApiDataResult<List<TeacherComment>> result) {
                if (result.resultCode == 0 && result.data != null && result.data.size() != 0) {
                    mCommentList.clear();
                    mCommentList.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                    mLlEmptyView.setVisibility(View.GONE);
                    mCommentRecycler.setVisibility(View.VISIBLE);
                } else if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                }
            }
        });
    }

    /**
     * Runs on the timer's own thread, so it only posts a message; the view work happens in
     * mHandler.
     */
    private class PointTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Replaces only the score list of the current report with the broadcast's list, then
     * recomputes and redraws everything through update.
     */
    class ScoreChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SCORE_CHANGE)) {
                mReport.scores = (List<Score>) intent.getSerializableExtra(ACTION_SCORE_CHANGE_DATA);
                cleanData();
                update(mReport);
            }
        }

        /**
         * Returns every total and the level map to the field initial values so the next
         * calculateScore starts from zero.
         */
        private void cleanData() {
            mGroupList.clear();
            mHighest = -1;
            mLowest = 10000;
            mCountScore = 0;
            mAverage = 0;
            mAverageUpper = 0;
            mAverageLower = 0;
        }
    }

}
