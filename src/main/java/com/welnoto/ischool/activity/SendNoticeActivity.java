package com.welnoto.ischool.activity;

import com.welnoto.ischool.R;

/**
 * 发布通知: a notice (topicType 1) to the class chosen last, shown on the circle's notice page.
 */
public class SendNoticeActivity extends SendCircleActivity {

    @Override
    protected int topicType() {
        return 1;
    }

    @Override
    protected int circlePage() {
        // Page 2 is the circle page for notices.
        return 2;
    }

    @Override
    protected String titleText() {
        return getString(R.string.circle2_send_notice);
    }
}
