/*
 * Drives score entry for one score report. It reads the report from the launching intent, loads
 * the students of the last selected group, sorts them by the first letter of their names, and
 * shows one row per student marked -1 for "not entered yet". An edit dialog walks the pending rows
 * in list order and uploads each accepted score alone as a partial save. The back key and both
 * title-bar buttons upload the whole list as a final save. On success the activity returns result
 * 3001 and closes; the right button also refetches the report for mass sending.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.nanchen.wavesidebar.FirstLetterUtil;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.TitleView;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 旧的成绩录入 Activity
 */
public class ScoreAddActivity extends ActivityBase {
    /**
     * Intent extra key under which the caller passes the serialized ScoreReport read in init.
     */
    public static final String EXTRA_REPORT="Report";

    @BindView(com.andedu.teacher.R.id.titleBar)
    TitleView titleBar;

    @BindView(R.id.score_details_recycler)
    RecyclerView scoreDetailsRecycler;
    /**
     * Renders scoreList directly, so edits to the Score objects in that list show after
     * notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<Score> mAdapter;

    @BindView(R.id.layout_score_title)
    LinearLayout layoutScoreTitle;

    private EditDialog editDialog;
    /**
     * Holds one Score per student in sorted order; its indices are the positions used by the
     * adapter, pos and getStudentForList.
     */
    private List<Score> scoreList = new ArrayList<>();
    /**
     * Each Score accepted in the dialog is appended here in entry order, so a student edited twice
     * appears twice.
     */
    private List<Score> completeList = new ArrayList<>();
    private List<UserBase> studentList = new ArrayList<>();
    private ScoreReport mReport = new ScoreReport();
    /**
     * Records which control started the final save: 1 for back or the left button, 2 for the right
     * button. Only 2 changes what happens after a successful save.
     */
    private int mJumpKey = 0;
    /**
     * Index into scoreList of the row the edit dialog is editing; becomes -1 when no pending row
     * remains.
     */
    private int pos = 0;
    /**
     * Copy of the report id taken in init and used by getData to refetch the report.
     */
    private long mId;

    @Override
    protected void beforeInit() {
        super.beforeInit();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_base_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        // Left button does a final save of the whole list, which closes the activity on success;
        // no loading indicator is shown here.
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mJumpKey = 1;
                sendScoreList(scoreList, true);
            }
        });

        titleBar.setRightButtonText(getResourceString(R.string.mass));
        // Right button shows loading, which both callbacks stop. It then does a final save with
        // mJumpKey 2, so the success path also starts the refetch for mass sending.
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mJumpKey = 2;
                showLoading(ScoreAddActivity.this);
                sendScoreList(scoreList, true);
            }
        });

        layoutScoreTitle.setVisibility(View.GONE);
        editDialog = new EditDialog(this);

        // Null when the extra is missing; mId then stays 0, and any later save shows an error and
        // finishes.
        mReport = (ScoreReport) getIntent().getSerializableExtra(EXTRA_REPORT);
        if (mReport != null) {
            mId = mReport.id;
        }

        mAdapter = new BaseRecyclerAdapter<Score>(this, scoreList, R.layout.layout_item_score) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Score item, final int position, boolean isScrolling) {
                if (item.student.icon != null) {
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, item.student.icon);
                }

                holder.setText(R.id.tv_score_name, item.student.userName);
                //-1 表示尚未录入成绩
                if (item.score < 0) {
                    holder.setText(R.id.tv_score_score, "-");
                    holder.setText(R.id.tv_score_grade, "-");
                } else {
                    // ".##" keeps at most two decimals and forces no integer digit: 90.0 shows
                    // "90", 85.456 shows "85.46" and 0.5 shows ".5".
                    DecimalFormat format = new DecimalFormat(".##");
                    holder.setText(R.id.tv_score_score, format.format(item.score));
                    // The grade is recomputed from the report's max score on every bind,
                    // overwriting the grade the Score carried.
                    if (mReport != null) {
                        item.grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, item.score);
                    }
                    holder.setText(R.id.tv_score_grade, item.grade);
                }
                holder.setViewVisible(R.id.tv_score_send, View.GONE);
                holder.setViewOnClickListener(R.id.tv_score_modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index captured when the row was bound and is used as the
                        // index into scoreList.
                        showEditDialog(item, position);
                    }
                });
            }
        };
        scoreDetailsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        scoreDetailsRecycler.setAdapter(mAdapter);

        getStudents();
    }

    private void showQuitDialog(){

        new AlertDialog(this)
                .builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_old_score_details;
    }

    /**
     * 发送成绩
     */
    public void sendScoreList(final List<Score> scores, final boolean isComplete) {
        // isComplete false marks a per-student partial save: the request is still sent and errors
        // still toast, but on success the callback only stops loading. With true, success shows a
        // toast, sets result 3001 and finishes.
        if (mReport != null) {
            AppService.getInstance().setScoreOfReportAsync(mReport.id, scores, isComplete, new IAsyncCallback<ApiResult>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    stopLoading();
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }

                @Override
                public void onComplete(ApiResult apiResult) {
                    stopLoading();
                    if (isComplete) {
                        if (apiResult == null) {
                            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        } else if (apiResult.resultCode == 0) {
                            // getData only starts the refetch; finish is called right after it in
                            // this same callback, whatever the refetch later returns.
                            if (mJumpKey == 2) {
                                getData();
                            }
                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.prompt_17));
                            Intent intent = new Intent();
                            // 3001 with an empty intent is the only result this activity sets, so
                            // it tells the caller that a final save succeeded.
                            setResult(3001, intent);
                            finish();
                        } else {
                            ToastyUtil.showError(apiResult.resultMsg);
                        }
                    }
                }
            });
        } else {
            // Without a report nothing can be saved, so any save attempt closes the screen.
            ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt2));
            finish();
        }
    }

    /**
     * 获取学生列表并按姓名首字母排序
     */
    private void getStudents() {
        // A group must already be selected before this screen opens; its gid picks the students.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        AppService.getInstance().getStudentListAsync(group.gid, true, new IAsyncCallback<ApiDataResult<List<UserBase>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }

            @Override
            public void onComplete(ApiDataResult<List<UserBase>> dataResult) {
                if (dataResult != null) {
                    if (dataResult.resultCode != 0) {
                        Toasty.warning(ScoreAddActivity.this, dataResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                    } else {
                        studentList.addAll(dataResult.data);
                        // Only each name's first letter is compared, using an English-locale
                        // Collator. Collections.sort is stable, so students sharing a first letter
                        // keep the order the server returned.
                        Collections.sort(studentList, new Comparator<UserBase>() {
                            @Override
                            public int compare(UserBase userBase1, UserBase userBase2) {
                                String b1 = FirstLetterUtil.getFirstLetter(userBase1.userName);
                                String b2 = FirstLetterUtil.getFirstLetter(userBase2.userName);
                                Comparator cmp = Collator.getInstance(Locale.ENGLISH);
                                return cmp.compare(b1, b2);
                            }
                        });

                        // Builds one pending Score per student; -1.0 is the marker that
                        // getStudentForList and the adapter treat as not yet entered.
                        for (int i = 0; i < studentList.size(); i++) {
                            Score score = new Score();
                            score.uid = studentList.get(i).uid;
                            score.student = studentList.get(i);
                            score.score = -1.0;
                            scoreList.add(score);
                        }

                        // Every row was just marked -1, so this is 0 unless the server returned no
                        // students. In that case no refresh or dialog follows.
                        int position = getStudentForList();
                        if (position < 0) {
                            //已经成绩录入完毕
                            return;
                        }

                        mAdapter.notifyDataSetChanged();
                        showEditDialog(scoreList.get(position), position);

                    }
                } else {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }
            }
        });
    }

    public void showEditDialog(final Score item, final int position) {
        // pos is shared with the positive listener, which advances it after each accepted score,
        // so one dialog instance moves through the list without reopening.
        pos = position;
        // mReport must be non-null here; reportInfo supplies the course type for the prompt and
        // the max score checked below.
        editDialog.setContent(item.student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
        // Only a positive existing score is prefilled; a pending row or a score of 0 is not.
        if (item.score > 0) {
            editDialog.setEditText(item.score + "");
        }

        // Sets a numeric keyboard with a decimal point; the listener still parses the text and
        // rejects anything that is not a number.
        editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Dialog width is 80% of the screen width, e.g. 864 px on a 1080 px screen.
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        editDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        editDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editDialog.getText();
                float doubleValue;
                try {
                    doubleValue = Float.parseFloat(str);
                } catch (NumberFormatException e) {
                    Toasty.warning(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_14), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // Checks run in this order: above the report's max score, then negatives other
                // than -1, then the exact strings "-1" and "-0". With maxScore 100, "105" fails
                // the first, "-3" the second and "-1" the third, while "87.5" is accepted.
                if (doubleValue > mReport.reportInfo.maxScore) {
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_3), Toast.LENGTH_SHORT).show();
                } else if ((doubleValue < 0 && doubleValue != -1)) {
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                } else if (str.equals("-1") || str.equals("-0")) {
                    Toast.makeText(ScoreAddActivity.this, ResourceHelper.getString(R.string.prompt_4), Toast.LENGTH_SHORT).show();
                } else {
                    // On acceptance it updates the row, recomputes its grade and redraws. It then
                    // uploads only this Score as a partial save, so the request does not close the
                    // screen.
                    scoreList.get(pos).score = doubleValue;
                    scoreList.get(pos).grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, scoreList.get(pos).score);
                    mAdapter.notifyDataSetChanged();
                    List<Score> uploadList = new ArrayList<>();
                    uploadList.add(scoreList.get(pos));
                    sendScoreList(uploadList, false);
                    completeList.add(scoreList.get(pos));

                    // Searches from index 0 rather than from pos for the first row still at -1;
                    // when none remain, the dialog closes.
                    pos = getStudentForList();
                    if (pos > -1) {
                        editDialog.setContent(scoreList.get(pos).student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
                        editDialog.setEditText("");
                    } else {
                        editDialog.dismiss();
                    }

                }
            }
        });

        editDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        editDialog.show();
    }

    /**
     * Linear scan for the first Score exactly equal to -1. Returns -1 when every row has a score,
     * including when the list is empty.
     */
    public int getStudentForList() {
        for (int i = 0; i < scoreList.size(); i++) {
            if (scoreList.get(i).score == -1) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts a final save instead of leaving directly and returning true consumes the
        // key. The screen closes only from the save's success callback or the no-report branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendScoreList(scoreList, true);
            mJumpKey = 1;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从服务器获取数据
     */
    private void getData() {
        // Refetches the report by mId. Only a successful result whose data passes
        // ScoreReport.isDataIntegrity replaces mReport and goes on to mass sending; a success with
        // null data does nothing.
        AppService.getInstance().getScoreReportDetailAsync(mId, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> scoreDataResult) {
                if (scoreDataResult.resultCode == 0 && scoreDataResult.data != null) {
                    if (ScoreReport.isDataIntegrity(scoreDataResult.data)) {
                        mReport = scoreDataResult.data;
                        groupSendScore();
                    }
                } else if (scoreDataResult.resultCode != 0) {
                    ToastyUtil.showWarning(scoreDataResult.resultMsg);
                }
            }
        });
    }

    /**
     * 群发成绩
     */
    private void groupSendScore() {
        // Mass sending opens only when at least one score in the refetched report is above zero;
        // otherwise, or with no scores at all, the same info prompt is shown.
        if (mReport == null || mReport.scores == null) {
            ToastyUtil.showInfo(getString(R.string.prompt_8));
        } else {
            boolean flag = false;
            for (Score score : mReport.scores) {
                if (score.score > 0) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // Hands the refetched report to ScoreMassActivity through IntentUtil under the key
                // exactly as written here.
                HashMap<String, Object> agruments = new HashMap<>();
                agruments.put(" ScoreReportData", mReport);
                IntentUtil.newIntent(ScoreAddActivity.this, ScoreMassActivity.class, agruments);
            } else {
                ToastyUtil.showInfo(getString(R.string.prompt_8));
            }
        }
    }
}
