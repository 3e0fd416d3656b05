/*
 * Composes a comment and sends it about a score report to a set of students. init reads the
 * recipient scores, an optional level label and the report id from the intent, shows a recipient
 * summary, and asks the server for comment templates; tapping a template copies its text into the
 * editor. The radio group updates sendType. The send button joins the recipients' uids and posts
 * them with the report id, sendType and editor text. On success it broadcasts
 * ACTION_GRADES_SEND_SUCCEED so ScoreSelectUserActivity closes as well, then finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreCommentTemplate;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ScoreSendActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener {
    @BindView(com.andedu.teacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.tv_mass_accept)
    TextView tvMassAccept;
    @BindView(R.id.layout_mass_accept)
    LinearLayout layoutMassAccept;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.comment_template_layout)
    LinearLayout commentTemplateLayout;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    /**
     * Intent keys shared with ScoreSelectUserActivity, which fills SEND_DATA and
     * SEND_DATA_REPORTID before starting this screen.
     */
    public static final String SEND_DATA = "send_data";
    public static final String SEND_DATA_LEVEL = "send_data_level";
    public static final String SEND_DATA_REPORTID = "reportId";
    /**
     * When SEND_DATA_LEVEL carries exactly this value, initData shows the all-users label instead
     * of a level name.
     */
    public static final String SEND_DATA_LEVEL_ALL = "send_data_level_ALL";
    public static final String SEND_DATA_REPORT = "report";
    /**
     * Broadcast after a successful send; ScoreSelectUserActivity registers for it and finishes on
     * receipt.
     */
    public static final String ACTION_GRADES_SEND_SUCCEED = "com.idtechinfo.shouxiner.action.grades_send_succeed";
    /**
     * Starts at 1, the value of the radioButton1 case, and keeps it until the checked button
     * changes.
     */
    private int sendType = 1;//1班牌 2手机 3橱窗
    private long reportId;
    private String mLevel;//显示在界面上的文字
    /**
     * Replaced in init by the intent extra, which can be null; sendScore and initData both test
     * for null.
     */
    private List<Score> list = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_mass_comment;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.mass_send_comments);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setRightButtonText(getResourceString(R.string.send));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendScore();
            }
        });

        mLevel = getIntent().getStringExtra(SEND_DATA_LEVEL);
        // Defaults to 0 when the caller passed no report id.
        reportId = getIntent().getLongExtra(SEND_DATA_REPORTID,0);
        LogUtils.a("reportId:"+reportId);
        list = (List<Score>) getIntent().getSerializableExtra(SEND_DATA);
        radioGroup.setOnCheckedChangeListener(this);
        // Must run after mLevel and list are read, because it builds the recipient label from
        // them.
        initData();


        getCommentTemplateList();
    }


    private void getCommentTemplateList() {
        AppService.getInstance().getCommentTemplateListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ScoreCommentTemplate>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ScoreCommentTemplate>> apiDataResult) {
                // A null result, a non-zero resultCode or null data all leave the template area
                // empty without a message.
                if (apiDataResult != null && apiDataResult.resultCode == 0 && apiDataResult.data != null) {
                    for (ScoreCommentTemplate t : apiDataResult.data) {
                        // Inflated with no parent; addView below attaches it to the template
                        // container.
                        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_comments_template_item, null);
                        TextView comment_template = (TextView) layout.findViewById(R.id.comment_template);
                        comment_template.setText(t.content);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击模板替换editText
                                editText.setText(comment_template.getText().toString());
                            }
                        });
                        // Templates are appended in the order the server returned them.
                        commentTemplateLayout.addView(layout);
                    }
                }
            }
        });
    }


    private void sendScore() {
        // With no recipients, a warning is shown and nothing is sent.
        if (list == null || list.size() == 0) {
            Toasty.warning(this, ResourceHelper.getString(R.string.prompt_10),Toast.LENGTH_SHORT,true).show();
            return;
        }
        // Builds a comma-separated uid list; for recipients with uids 11, 12 and 13 the result is
        // "11,12,13", the first uid being added without a leading comma.
        String uids = "";
        for (Score s : list) {
            if (uids.equals("")) {
                uids += ((UserBase) s.student).uid;
            } else {
                uids += "," + ((UserBase) s.student).uid;
            }
        }
        String str = editText.getText().toString();
        // The editor text is sent as is, even when empty; sendType is whatever the radio group
        // last set.
        AppService.getInstance().sendStudentScoreAsync(reportId,uids,sendType,str,new IAsyncCallback<ApiResult>(){
            @Override
            public void onComplete(ApiResult apiResult) {
                if (apiResult.resultCode == 0) {
                    Toasty.success(ScoreSendActivity.this, ResourceHelper.getString(R.string.errcode_success), Toast.LENGTH_SHORT,true).show();
                    // Sent before finish so the selection screen behind this one also closes.
                    BroadcastUtil.sendBroadcast(new Intent(ScoreSendActivity.ACTION_GRADES_SEND_SUCCEED));
                    finish();
                } else {
                    // A non-zero resultCode shows the server's own message and keeps the screen
                    // open for another try.
                    Toasty.warning(ScoreSendActivity.this,apiResult.resultMsg,Toast.LENGTH_SHORT,true).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than the checkedId argument; an id outside the three
        // cases leaves sendType unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radioButton1://班牌
                sendType = 1;
                break;
            case R.id.radioButton2://手机
                sendType = 2;
                break;
            case R.id.radioButton3://橱窗
                sendType = 3;
                break;
        }
    }

    private void initData() {
        // Without a level, the label comes from the list: the first student's name, followed by
        // the count when there are several, or just the name when there is one.
        if (TextUtils.isEmpty(mLevel)) {
            if (list == null || list.size() <= 0) {
                // No recipients means no label at all.
                tvMassAccept.setVisibility(View.GONE);
            } else {
                String str = list.get(0).student.userName + "等" + list.size() + "人";
                if (list.size() == 1) {
                    str = list.get(0).student.userName;
                }
                tvMassAccept.setText(str);
            }
        } else {

            if (mLevel.equals(SEND_DATA_LEVEL_ALL)) {
                tvMassAccept.setText(getResourceString(R.string.all_user));
            } else {
                // Any other level is shown as its own text followed by the portion-of-users
                // suffix.
                tvMassAccept.setText(mLevel + getResourceString(R.string.portion_user));
            }
        }
    }

}
