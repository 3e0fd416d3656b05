/*
 * Lists the students' scores of one report, highest first, and lets a teacher edit a single score
 * or open the send screen for one student. init builds an adapter over mScoreList.
 * update(ScoreReport), the ScoreUpdateListener entry, stores the report, sorts its scores in
 * descending order, copies them into that list and refreshes the report name and rows. Each row's
 * modify button opens an EditDialog whose input is checked against the report's maximum before
 * AppService.setScoreOfReportAsync sends it. On success the row's score changes in place, the list
 * is sorted again and a "score_change" broadcast carries the whole list. init must run before
 * update, since update uses the adapter and the bound name view.
 */
package com.welnoto.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ScoreSendActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.listener.ScoreUpdateListener;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.EditDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 成绩详情Fragment
 */
public class ScoreDetailFragment extends FragmentBase implements ScoreUpdateListener {

    @BindView(R.id.report_name)
    TextView mTvReportName;

    @BindView(R.id.report_recycler)
    RecyclerView mRvReportList;

    /**
     * Stays null until update; rows read it in convert, which works only because mScoreList is
     * empty until update fills it.
     */
    private ScoreReport mReport;

    /**
     * The list object given to the adapter; update and the post-edit sort change its contents in
     * place instead of assigning a new list.
     */
    private List<Score> mScoreList = new ArrayList<>();
    private BaseRecyclerAdapter<Score> mAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {

        mAdapter = new BaseRecyclerAdapter<Score>(getActivity(), mScoreList, R.layout.layout_item_score) {

            @Override
            public void convert(final BaseRecyclerHolder holder, final Score item, final int position, boolean isScrolling) {

                if(item.student.icon != null){
                    holder.setCircleAvatarByUrl(R.id.iv_score_avatar, item.student.icon);
                }
                // Names longer than four characters show only the first four, so a six-character
                // name loses its last two.
                if(item.student.userName.length() > 4){
                    holder.setText(R.id.tv_score_name, item.student.userName.substring(0, 4));
                }else{
                    holder.setText(R.id.tv_score_name, item.student.userName);
                }
                // A negative score marks a student without a score, shown as "-" in both the score
                // and grade columns.
                if(item.score < 0){
                    holder.setText(R.id.tv_score_score, "-");
                    holder.setText(R.id.tv_score_grade, "-");
                }else{
                    // Formats to one decimal, so 85 shows as "85.0"; the grade is recomputed from
                    // the report's maxScore on each bind and stored back on the item.
                    holder.setText(R.id.tv_score_score, new DecimalFormat("#0.0").format(item.score));
                    item.grade = ScoreBasicReport.getScoreName(mReport.reportInfo.maxScore, item.score);
                    holder.setText(R.id.tv_score_grade, item.grade);
                }
                // Signed rows get the green text and sign background, unsigned rows the pink text
                // and unsign background.
                if (item.isSign){
                    holder.setText(R.id.tv_is_sign ,getString(R.string.score_sign_yes));
                    holder.setTextColor(R.id.tv_is_sign, getResourceColor(R.color.green_score_text));
                    holder.setViewBackground(R.id.tv_is_sign, getResourceDrawable(R.drawable.score_item_sign_bg));
                }else {
                    holder.setText(R.id.tv_is_sign ,getString(R.string.score_sign_no));
                    holder.setTextColor(R.id.tv_is_sign, getResourceColor(R.color.pink_score_text));
                    holder.setViewBackground(R.id.tv_is_sign, getResourceDrawable(R.drawable.score_item_unsign_bg));
                }
                holder.setViewOnClickListener(R.id.tv_score_modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EditDialog myDialog = new EditDialog(getActivity());
                        myDialog.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // The dialog takes 80% of the screen width, for example 864 pixels on a
                        // 1080-pixel-wide screen.
                        int width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.8);
                        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The prompt text is the student's name, then 的, then the course name from
                        // the report's courseType, then 成绩.
                        myDialog.setContent(item.student.userName + "的" + ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType) + "成绩");
                        myDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String score = myDialog.getText();
                                if(TextUtils.isEmpty(score)){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_27));
                                    return;
                                }
                                // An empty input is stopped above, and text that is not a number
                                // is refused here.
                                double d;
                                try {
                                    d = Double.parseDouble(score);
                                } catch (NumberFormatException e) {
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_14));
                                    return;
                                }
                                // Scores above the maximum are refused, but the maximum itself
                                // passes; with a maximum of 100, 100 is accepted and 100.5 is not.
                                if(d > mReport.reportInfo.maxScore){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_3));
                                    return;
                                }
                                // Any negative value other than exactly -1 is refused, so -5 or
                                // -0.5 stop here.
                                if(d < 0 && d != -1){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_4));
                                    return;
                                }
                                // Checks the raw text: "-0" parses to -0.0, which is not below
                                // zero and slips past the previous test, so it is caught here
                                // along with "-1".
                                if(score.equals("-1") || score.equals("-0")){
                                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_4));
                                    return;
                                }

                                // Copied into a final local so the async callback can assign it to
                                // the row once the server accepts the change.
                                final double finalScoreContent = d;
                                List<Score> scores = new ArrayList<>();
                                // The request carries only this student's uid, read by casting
                                // student to UserBase, and the new score.
                                Score score1 = new Score();
                                score1.uid = ((UserBase) item.student).uid;
                                score1.score = d;
                                scores.add(score1);
                                AppService.getInstance().setScoreOfReportAsync(mReport.id, scores, true, new AsyncCallbackWrapper<ApiResult>(){
                                    @Override
                                    public void onComplete(ApiResult response) {
                                        // A null response is ignored without a message; resultCode
                                        // 0 is success, and any other code shows the server's
                                        // resultMsg.
                                        if(response != null){
                                            if(response.resultCode == 0){
                                                // The grade here uses the levels overload, but
                                                // notifyDataSetChanged rebinds the row, and convert
                                                // replaces it with the maxScore-based grade whenever
                                                // the score is not negative.
                                                item.score = finalScoreContent;
                                                item.grade = ScoreBasicReport.getScoreName(item.score, mReport.reportInfo.levels);
                                                // Compares o2 to o1 for descending order, so 90
                                                // sorts before 75 and rows with negative scores fall
                                                // to the end.
                                                Collections.sort(mScoreList, new Comparator<Score>() {
                                                    @Override
                                                    public int compare(Score o1, Score o2) {
                                                        Double s1 = o1.score;
                                                        return Double.valueOf(o2.score).compareTo(s1);
                                                    }
                                                });
                                                mAdapter.notifyDataSetChanged();
                                                // Broadcasts the full sorted list, not only the
                                                // changed row, under the extra key
                                                // "score_change.data".
                                                Intent intent = new Intent("score_change");
                                                intent.putExtra("score_change.data", (Serializable) mScoreList);
                                                BroadcastUtil.sendBroadcast(intent);
                                            }else{
                                                ToastyUtil.showWarning(response.resultMsg);
                                            }
                                        }
                                    }
                                });
                                // Dismisses as soon as the request is started; the result is
                                // handled later in the callback, so a failure appears as a toast
                                // after the dialog is gone.
                                myDialog.dismiss();
                            }
                        });
                        myDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });
                holder.setViewOnClickListener(R.id.tv_score_send, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Wraps the single row in a list under "send_data" and adds the report id
                        // under "reportId" before starting ScoreSendActivity with that map.
                        List<Score> l = new ArrayList<>();
                        l.add(item);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("send_data", (Serializable) l);
                        map.put("reportId", mReport.id);
                        IntentUtil.newIntent(getActivity(), ScoreSendActivity.class, map);
                    }
                });

            }
        };

        mRvReportList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvReportList.setAdapter(mAdapter);

    }

    @Override
    public void update(ScoreReport report) {
        this.mReport = report;
        Collections.sort(this.mReport.scores, new Comparator<Score>() {
            @Override
            public int compare(Score o1, Score o2) {
                Double s1 = o1.score;
                return Double.valueOf(o2.score).compareTo(s1);
            }
        });
        mScoreList.clear();
        mScoreList.addAll(mReport.scores);
        updateView();
    }

    /**
     * Needs mReport set and the views bound; it is called only from update.
     */
    private void updateView(){
        mTvReportName.setText(mReport.reportInfo.name);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The visibility callbacks do nothing; rows change only through update and after a successful
     * edit.
     */
    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected int getContentViewLayoutID() {
        // The layout must contain report_name and report_recycler for the view binding to succeed.
        return R.layout.fragment_score_detail;
    }


}
