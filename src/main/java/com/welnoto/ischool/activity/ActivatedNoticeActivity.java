package com.welnoto.ischool.activity;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.util.IntentUtil;

/**
 * 激活提醒: shown after a login with a weak password (at most once in seven days). The user may
 * change the password now, or go on to the home screen; either way the home screen follows.
 */
public class ActivatedNoticeActivity extends ActivityBase {

    /**
     * Set when the password screen opens, so the next onResume leads home.
     */
    private boolean mChanging;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_activated_notice;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.user_notice_title);
        findViewById(R.id.user_notice_change).setOnClickListener(v -> {
            mChanging = true;
            // This screen stays below it. onResume runs on return whether or not the password
            // changed.
            CheckPasswordActivity.Companion.start(this);
        });
        findViewById(R.id.user_notice_skip).setOnClickListener(v -> toHome());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from changing the password: on to home
        if (mChanging) {
            toHome();
        }
    }

    private void toHome() {
        // finish after starting home, so back does not return here.
        IntentUtil.newIntent(this, FlavorConfigKt.getHomeClass());
        finish();
    }
}
