/*
 * Publishes a text post with pictures or a video to the class last chosen in RuntimeConfig. init
 * wires the title bar and the picture, camera and video buttons to the base class's media helpers.
 * "Publish" runs send(), which checks the input and hands everything to tryDecodeSmallImg2. The
 * base class then calls sendTopicSuccess, which posts EventBus events and closes the screen.
 * Subclasses change topicType, circlePage and titleText, and may replace the publish handler.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布班级动态: text with pictures or a video, sent to the class chosen last. SendNoticeActivity
 * sends a notice the same way (topicType 1).
 */
public class SendCircleActivity extends SendTopicBaseActivity {

    protected TitleView mTitleView;
    private BGASortableNinePhotoLayout mPhotoLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic;
    }

    /** The kind of topic sent: 0 a circle post. */
    protected int topicType() {
        return 0;
    }

    /** The circle page that shows what was sent: 0 the class circle. */
    protected int circlePage() {
        return 0;
    }

    protected String titleText() {
        return getString(R.string.circle2_send_circle);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.send_topic_title);
        mPhotoLayout = findViewById(R.id.send_circle_photos);
        // The tag row of the shared layout is hidden for this kind of post.
        findViewById(R.id.send_topic_tag).setVisibility(View.GONE);
        initData(mPhotoLayout, this);

        mTitleView.setTitle(titleText());
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.circle2_publish));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        View.OnClickListener tools = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.send_topic_pics) {
                    selectPhotoFromAlbum();
                } else if (id == R.id.send_topic_photo) {
                    takePicture(SendCircleActivity.this);
                } else if (id == R.id.send_topic_video) {
                    videoClick();
                }
            }
        };
        // mImagePics, mTakePhoto and mSendTopicVideo are bound in
        // SendTopicBaseActivity_ViewBinding and must be bound before these listeners are set.
        mImagePics.setOnClickListener(tools);
        mTakePhoto.setOnClickListener(tools);
        mSendTopicVideo.setOnClickListener(tools);
    }

    /** Sends the text and the pictures or video; with none of them the screen says so and sends nothing. */
    private void send() {
        // isClicked is set to false once a send starts, so further taps return here and no second
        // send begins.
        if (!isClicked) {
            return;
        }
        content = mEditText.getText().toString();
        // A chosen video counts as media only when mVideoView carries a tag.
        boolean hasMedia = selImageList.size() > 0 || mVideoView.getTag() != null;
        // Text made only of whitespace counts as empty. It may still be sent if media is attached,
        // and then the untrimmed text goes out.
        if (TextUtils.isEmpty(content.trim()) && !hasMedia) {
            ToastyUtil.showWarning(getString(R.string.circle2_empty_post));
            return;
        }
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            ToastyUtil.showError(getString(R.string.toast_no_group));
            return;
        }
        isClicked = false;
        List<Long> groupIds = new ArrayList<>();
        // The post goes to one class only: the last selected group.
        groupIds.add(group.gid);
        tryDecodeSmallImg2(groupIds, topicType(), 0, "", content, "", false, false, 0, 0, 0, null, null);
    }

    @Override
    protected void sendTopicSuccess(long topicInfoId) {
        EventBus.getDefault().post(new SendCircleEvent(0));
        // SendNoticeActivity gives circlePage 2 here and the circle page gives 0.
        EventBus.getDefault().post(new SendTopicSuccessEvent(circlePage()));
        // stopLoading is skipped when the screen is already finishing.
        if (!isFinishing()) {
            stopLoading();
        }
        setResult(RESULT_OK);
        finish();
    }
}
