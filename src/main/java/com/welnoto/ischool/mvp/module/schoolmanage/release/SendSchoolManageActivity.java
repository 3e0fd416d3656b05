/*
 * Posting is gated on three things, checked in order by send(): non-blank text, a photo the camera
 * actually wrote, and user ids from a face match of that same photo. A new photo clears the
 * earlier match and asks the presenter to recognise faces. When the match succeeds, the presenter
 * calls recognitionSuccess, which stores the ids and opens the success screen. That screen's
 * result fills the person label and the data the person row opens. The presenter reports loading,
 * dialogs, failure and the sent topic through the View methods, and it is unsubscribed in
 * onDestroy.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.schoolmanage.release.info.RecognitionInfoActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发校风管理: the text, one photo taken with the camera whose faces the school's recognition server
 * matches (the success screen confirms the people), then the post to the school's group
 * (EXTRA_GROUP_ID). The result is RESULT_OK with the new topic's id once sent.
 */
public class SendSchoolManageActivity extends ActivityBase implements SendSchoolManageContract.View {

    /**
     * The group id is read in init; a missing extra gives 0, and that value is then used both for
     * the face match (as the string "0") and for the post.
     */
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    /**
     * Key under which sendTopicSuccess hands the new topic's id back to the caller.
     */
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    /**
     * The two request codes let onActivityResult tell the camera's result from the success
     * screen's result.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_RECOGNITION = 2;
    /**
     * Used only by the counter label: for example, 12 typed characters show as "12/500".
     */
    private static final int MAX_TEXT = 500;

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.editText)
    EditText mEditText;
    @BindView(R.id.tv_num)
    TextView mTvNum;
    @BindView(R.id.photoLayout)
    BGASortableNinePhotoLayout mPhotoLayout;
    @BindView(R.id.tv_honor_content)
    TextView mTvHonorContent;
    @BindView(R.id.send_honor_arrow)
    IconTextView mSendHonorArrow;
    @BindView(R.id.iv_honor_icon)
    ImageView mIvHonorIcon;
    @BindView(R.id.tv_send_photo)
    IconTextView mTvSendPhoto;
    @BindView(R.id.tv_person)
    TextView mTvPerson;
    @BindView(R.id.layout_person)
    LinearLayout mLayoutPerson;

    private SendSchoolManageContract.Presenter mPresenter;
    private long mGroupId;
    /**
     * The photo that will be posted; it is replaced only when the camera returns OK and the file
     * exists.
     */
    private File mPhotoFile;
    /**
     * The file handed to the camera. It is promoted to mPhotoFile only after a good result, so a
     * cancelled capture keeps the earlier photo and its match.
     */
    private File mPendingPhoto;
    /**
     * Ids from the latest successful match. They are null until then and reset on every new photo,
     * so send() cannot post one photo with another photo's people.
     */
    private String mUserIds;
    /**
     * The people data returned by the success screen; the person row refuses to open while it is
     * null.
     */
    private Serializable mUsers;
    /**
     * Kept so hideFaceRecognitionDialog can dismiss the non-cancelable dialog; null while none is
     * showing.
     */
    private Dialog mRecognitionDialog;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_school_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mGroupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);
        // Built here; setPresenter may later replace it through the contract.
        mPresenter = new SendSchoolManagePresenter(this);
        mTitleView.setTitle("发校风管理");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("发送");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // One photo at most and no plus tile, so the camera button is the only way to set the
        // photo.
        mPhotoLayout.setMaxItemCount(1);
        mPhotoLayout.setPlusEnable(false);
        mTvNum.setText("0/" + MAX_TEXT);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, while send() checks the trimmed text, so "  " shows
                // 2/500 but is still refused.
                mTvNum.setText(s.length() + "/" + MAX_TEXT);
            }
        });
    }

    private void send() {
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastyUtil.showError("请输入内容！");
            return;
        }
        if (mPhotoFile == null) {
            ToastyUtil.showError("请先拍照！");
            return;
        }
        if (TextUtils.isEmpty(mUserIds)) {
            ToastyUtil.showError("请先识别人员！");
            return;
        }
        // The trailing 0 is passed to the presenter unchanged.
        mPresenter.sendTopicAsync(mGroupId, text, mPhotoFile, mUserIds, 0);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send_photo:
                // The camera writes the photo into the app's cache; its faces are matched on return.
                File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                        "school_manage_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtil.getShareUri(this, file));
                // Recorded before the camera starts so the result can find the file. The
                // time-stamped name gives each capture its own file.
                mPendingPhoto = file;
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
                break;
            case R.id.layout_person:
                // The row only opens after the success screen has returned its data.
                if (mUsers == null) {
                    ToastyUtil.showError("还没有识别的人！");
                    return;
                }
                Intent info = new Intent(this, RecognitionInfoActivity.class);
                info.putExtra(RecognitionSuccessActivity.EXTRA_DATA, mUsers);
                startActivity(info);
                break;
            case R.id.layout_honor:
                // The honor picker is not part of this app version; the post goes without an honor.
                ToastyUtil.showInfo("暂无可选的荣誉");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result of either request is ignored and leaves every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PHOTO) {
            // The camera can report OK without having written the file, so existence decides
            // success.
            if (mPendingPhoto == null || !mPendingPhoto.exists()) {
                ToastyUtil.showError("拍照失败！");
                return;
            }
            mPhotoFile = mPendingPhoto;
            ArrayList<String> photos = new ArrayList<>();
            photos.add(mPhotoFile.getAbsolutePath());
            mPhotoLayout.setData(photos);
            // The old match is dropped before the new recognition starts; until it succeeds,
            // send() stops at the missing ids.
            mUserIds = null;
            mUsers = null;
            mTvPerson.setText("");
            // The group id goes as its decimal string, e.g. 42 becomes "42".
            mPresenter.getFaceRecognitionAsync(mPhotoFile, "" + mGroupId);
        } else if (requestCode == REQUEST_CODE_RECOGNITION && data != null) {
            // Only the label and the people data come from this result; the ids were already
            // stored by recognitionSuccess.
            mTvPerson.setText(data.getStringExtra(RecognitionSuccessActivity.EXTRA_MSG));
            mUsers = data.getSerializableExtra(RecognitionSuccessActivity.EXTRA_DATA);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(SendSchoolManageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void showFaceRecognitionDialog() {
        // Back cannot dismiss it; only hideFaceRecognitionDialog closes it.
        mRecognitionDialog = new AlertDialog.Builder(this).setMessage("正在识别人脸…")
                .setCancelable(false).show();
    }

    @Override
    public void hideFaceRecognitionDialog() {
        // The null check makes a second hide, or a hide without a show, do nothing.
        if (mRecognitionDialog != null) {
            mRecognitionDialog.dismiss();
            mRecognitionDialog = null;
        }
    }

    @Override
    public void showFailedDialog() {
        new AlertDialog.Builder(this).setTitle("识别失败")
                .setMessage("没有识别出照片中的人，请重新拍照")
                .setPositiveButton("确定", null).show();
    }

    @Override
    public void recognitionSuccess(String userIds) {
        // The ids are stored before the success screen opens, so send() accepts them even when
        // that screen comes back cancelled.
        mUserIds = userIds;
        Intent intent = new Intent(this, RecognitionSuccessActivity.class);
        intent.putExtra(RecognitionSuccessActivity.EXTRA_UIDS, userIds);
        intent.putExtra(RecognitionSuccessActivity.EXTRA_SID, "" + mGroupId);
        startActivityForResult(intent, REQUEST_CODE_RECOGNITION);
    }

    @Override
    public void sendTopicSuccess(long topicId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
