/*
 * Awards a system honour to one student of the last selected class. It reuses SendCircleActivity's
 * screen, text and media handling and only adds two pickers. loadChoices fills mHonors and
 * mStudents in the background. Tapping a picker opens a SelectDialog over those lists and records
 * mHonor or mStudent. The publish button is rebound to sendHonor, which requires both choices
 * before it calls the same tryDecodeSmallImg2 as a plain post.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布荣誉: awards one of the system's honours to a student of the class chosen last; the post
 * (honorId, the student's uid as its award, optional text and pictures) shows in the class circle.
 */
public class SendHonorActivity extends SendCircleActivity {

    private final List<Honor> mHonors = new ArrayList<>();
    private final List<UserBase> mStudents = new ArrayList<>();
    private Honor mHonor;
    private UserBase mStudent;
    private TextView mHonorText;
    private TextView mStudentText;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_honor;
    }

    @Override
    protected String titleText() {
        return getString(R.string.circle3_send_honor);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // super.init runs first. It looks up send_topic_title and the media buttons and uses them
        // without null checks, so activity_send_honor must contain those ids too.
        super.init(savedInstanceState);
        mHonorText = findViewById(R.id.send_honor_name);
        mStudentText = findViewById(R.id.send_honor_student);
        mHonorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (Honor h : mHonors) {
                    names.add(h.name);
                }
                choose(names, new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog position indexes mHonors directly, because names was built
                        // from mHonors in the same order.
                        mHonor = mHonors.get(position);
                        mHonorText.setText(mHonor.name);
                    }
                });
            }
        });
        mStudentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (UserBase u : mStudents) {
                    names.add(u.userName);
                }
                choose(names, new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mStudent = mStudents.get(position);
                        mStudentText.setText(mStudent.userName);
                    }
                });
            }
        });
        // This replaces the listener super.init put on the same button, so publishing here never
        // goes through SendCircleActivity.send().
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHonor();
            }
        });
        loadChoices();
    }

    private void choose(List<String> names, SelectDialog.SelectDialogListener listener) {
        // While a list is empty, because it has not loaded, the request failed or the server
        // returned none, a tap opens no dialog and nothing is chosen.
        if (names.isEmpty()) {
            return;
        }
        new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names).show();
    }

    private void loadChoices() {
        // The two requests are independent and their order does not matter. A result that is null,
        // has a non-zero resultCode or has no data leaves the previous list in place.
        AppService.getInstance().getSystemHonorListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Honor>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Honor>> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mHonors.clear();
                    mHonors.addAll(result.data);
                }
            }
        });
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        // Without a selected class no students are fetched, and the student picker stays inert.
        if (group == null) {
            return;
        }
        AppService.getInstance().getStudentListAsync(group.gid, false, new AsyncCallbackWrapper<ApiDataResult<List<UserBase>>>() {
            @Override
            public void onComplete(ApiDataResult<List<UserBase>> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mStudents.clear();
                    mStudents.addAll(result.data);
                }
            }
        });
    }

    /** Needs an honour and a student; the text may stay empty. */
    private void sendHonor() {
        // Checks run in order: send in progress, honour, student, class. Only the first missing
        // one is reported.
        if (!isClicked) {
            return;
        }
        if (mHonor == null) {
            ToastyUtil.showWarning(getString(R.string.circle3_choose_honor));
            return;
        }
        if (mStudent == null) {
            ToastyUtil.showWarning(getString(R.string.circle3_choose_student));
            return;
        }
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            ToastyUtil.showError(getString(R.string.toast_no_group));
            return;
        }
        isClicked = false;
        content = mEditText.getText().toString();
        List<Long> groupIds = new ArrayList<>();
        groupIds.add(group.gid);
        // Unlike a plain post, this one carries the honour's name and id and the student's uid
        // turned into a String. The text may be empty.
        tryDecodeSmallImg2(groupIds, topicType(), 0, mHonor.name, content, String.valueOf(mStudent.uid),
                false, false, 0, mHonor.id, 0, null, null);
    }
}
