/*
 * Shows one of two categories of school notifications, chosen by a "type" argument in the
 * launching intent. The list goes in a fragment container below a title bar whose right button
 * toggles push reminders. beforeInit maps type to the title and to the data category handed to
 * CategoryFragment. init then creates the presenter, requests the current switch state and adds
 * the fragment. The presenter's callbacks keep nowPushStatus and the button label in step, and
 * onDestroy detaches the presenter.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.ischool.CategoryFragment;
import com.welnoto.ischool.mvp.module.ischool.IschoolContract;
import com.welnoto.ischool.mvp.module.ischool.IschoolTitlePresenter;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 精彩瞬间、安全校园
 */

public class SafeMomentActivity extends ActivityBase implements IschoolContract.TitleView {

    IschoolTitlePresenter mPresenter;
    /**
     * Local copy of the reminder switch, "on" until getSwitchStatusSuccess reports the server's
     * value; the button click requests the opposite of this value.
     */
    String nowPushStatus = "on";


    @BindView(R.id.safe_moment_title)
    TitleView mTitleView;
    @BindView(R.id.safe_moment_content)
    FrameLayout mFrameLayout;

    private String title, dataType;
    private int type = 0;


    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        CommandArgument arg = (CommandArgument) intent.getSerializableExtra("command_argument");

        if (arg != null) {
            type = arg.getArg("type", 0);
        }
        // Type stays 0 when no argument or type is supplied. finish() does not leave this method,
        // so the switch below still runs and leaves title and dataType null.
        if (type == 0) {
            this.finish();
        }
        // 1 maps to "safety" and 2 to "moment"; any other nonzero type also leaves both fields
        // null.
        switch (type) {
            case 1:
                title = "校园安全";
                dataType = "safety";
                break;
            case 2:
                title = "精彩瞬间";
                dataType = "moment";
                break;
        }


    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new IschoolTitlePresenter(this);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the request is sent here; nowPushStatus changes only when
                // setSwitchStatusSuccess confirms it.
                if (nowPushStatus.equals("on")) {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "off");
                } else {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "on");
                }
            }
        });

        // The right-button label set above is only a default until this reply arrives.
        mPresenter.getSwitchStatus(OSUtil.getDeviceId());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.safe_moment_content, CategoryFragment.newInstance(dataType)).commit();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_safe_moment;
    }

    @Override
    public void setSwitchStatusSuccess() {
        // Flips the stored state, because the success callback carries no value. Example: stored
        // "on", request "off", success sets "off" and the open-to-remind label.
        if (TextUtils.equals(nowPushStatus, "on")) {
            nowPushStatus = "off";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off));
        } else {
            nowPushStatus = "on";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on));
        }
    }

    @Override
    public void getSwitchStatusSuccess(String status) {
        // Any status other than "on", including null, counts as off. On shows the close-to-remind
        // label, and off shows the open-to-remind label.
        if ("on".equals(status)) {
            nowPushStatus = "on";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
        } else {
            nowPushStatus = "off";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        }
    }

    @Override
    protected void onDestroy() {
        // unSubscribe comes first so that replies still in flight find no view to call.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }
}
