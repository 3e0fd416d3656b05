package com.welnoto.ischool.mvp.module.ischool;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.mvp.base.adapter.CommonViewPagerAdapter;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Hosts the two category tabs and a title bar with a message button and a push on/off toggle.
 */
public class IschoolFragment extends FragmentBase implements IschoolContract.TitleView {

    IschoolTitlePresenter mPresenter;

    @BindView(R.id.ischool_tab)
    TabLayout mIschoolTab;

    @BindView(R.id.ischool_viewPager)
    ViewPager mIschoolViewPager;

    @BindView(R.id.ischool_title)
    TitleView mIschoolTitle;

    /**
     * Kept as "on" until the server reply arrives, so a tap before then requests "off".
     */
    String nowPushStatus = "on";

    private NewMessageReceiver mMessageReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ischool;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new IschoolTitlePresenter(this);

        //注册广播接收器
        mMessageReceiver = new NewMessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        // 未读数量刷新
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        // Must be matched by the unregister in onDestroy, or the receiver outlives the fragment.
        BroadcastUtil.registerReceiver(mMessageReceiver, filter);

        // From API 21 the title is drawn under the status bar, so the tabs are pushed down by its
        // height.
        if (Build.VERSION.SDK_INT >= 21) {
            mIschoolTitle.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            mIschoolTab.setLayoutParams(params);
        }

        // Add left button of title
        mIschoolTitle.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mIschoolTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });

        // Add right button of title
        mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        mIschoolTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status flips only in setSwitchStatusSuccess, so repeated taps before the
                // reply all send the same flag.
                if (nowPushStatus.equals("on")) {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "off");
                } else {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "on");
                }
            }
        });
        //获得设备推送状态
        mPresenter.getSwitchStatus(OSUtil.getDeviceId());

        //类别Key
        String[] categoryKeys = new String[]{"safety", "moment"};

        //类别Key的名字们
        String[] categoryNames = new String[]{"校园安全", "精彩瞬间"};

        // Uses the activity's fragment manager, so restored fragments are looked up there by tag.
        CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(getActivity().getSupportFragmentManager(), categoryNames);

        Fragment mFirstFragment;
        Fragment mSecondFragment;
        // On a fresh start the fragments are created; after recreation the existing ones are
        // looked up so none are duplicated.
        if (savedInstanceState == null) {
            mFirstFragment = CategoryFragment.newInstance(categoryKeys[0]);
            mSecondFragment = CategoryFragment.newInstance(categoryKeys[1]);
        } else {
            // findFragmentByTag returns null if no fragment carries that tag, and null is then
            // passed to the adapter.
            mFirstFragment = getActivity().getSupportFragmentManager().findFragmentByTag(categoryKeys[0]);
            mSecondFragment = getActivity().getSupportFragmentManager().findFragmentByTag(categoryKeys[1]);
        }

        adapter.addFragment(mFirstFragment);
        adapter.addFragment(mSecondFragment);

        mIschoolViewPager.setAdapter(adapter);
        mIschoolTab.setupWithViewPager(mIschoolViewPager);

        // Asks for the current unread count so the badge shows right away, before any broadcast
        // arrives.
        RecentMessageActivity.updateMessageNewCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because init may not have run if the view was never created.
        if (mMessageReceiver != null)
            BroadcastUtil.unregisterReceiver(mMessageReceiver);
    }

    //来消息了调用
    @Override
    public void updateNewMessageCount(int newMessageCount) {
        if (mIschoolTitle != null) {
            if (newMessageCount > 0) {
                mIschoolTitle.setLeftItemVisible(true);
                mIschoolTitle.setLeftNumText(String.valueOf(newMessageCount));
            } else {
                // Resets the count text before hiding, so a stale number is not shown when the
                // badge reappears.
                mIschoolTitle.setLeftNumText(String.valueOf(0));
                mIschoolTitle.setLeftItemVisible(false);
            }
        }
    }

    @Override
    public void setSwitchStatusSuccess() {
        // Called only after the server accepts the change, so the local state is flipped here
        // rather than at the tap.
        if (TextUtils.equals(nowPushStatus, "on")) {
            nowPushStatus = "off";
            // The button shows the action the next tap performs: turning off shows the "open"
            // icon.
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off));
        } else {
            nowPushStatus = "on";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on));
        }
    }

    @Override
    public void getSwitchStatusSuccess(String data) {
        if ("on".equals(data)) {
            nowPushStatus = "on";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
        } else {
            nowPushStatus = "off";
            mIschoolTitle.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        }
    }
}
