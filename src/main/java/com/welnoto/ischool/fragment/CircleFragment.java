/*
 * Hosts the home screen's class-circle tab: a title bar with a message badge and a send button,
 * above a tab strip bound to a five-page ViewPager. init builds the pages, registers two broadcast
 * receivers and sets the title from the selected group, falling back to the local database and
 * then the server. Broadcasts update the badge and the title, and an EventBus event switches the
 * visible page after a post succeeds. newInstance caches the instance in a static field, and
 * onDestroy releases that field, the receivers and the EventBus registration.
 */
package com.welnoto.ischool.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.adapter.MyPagerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.sendTopic.SendTopicMenuActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CircularAnimUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页班圈tab
 */
public class CircleFragment extends FragmentBase {
    private static final String TAG = "CircleFragment";
    @BindView(R.id.circle_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.circle_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.circle_viewPager)
    ViewPager mViewPager;
    @BindView(R.id.circle_title)
    TitleView mTitleView;
    /**
     * Titles and pages are parallel lists: index i of one matches index i of the other in the
     * pager adapter.
     */
    private List<String> mTitles;
    private List<Fragment> fragments;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Position of the page the user last selected, updated by the pager listener.
     */
    private int mCurrentType = 0;
    // tab之间的左右间距（dip）
    private static int TAB_MARGIN_DIP = 20;
    /**
     * Cached instance returned by newInstance; onDestroy clears it so the next call builds a fresh
     * fragment.
     */
    private static CircleFragment circleFragment;

    private NewMessageReceiver mMessageReceiver;
    private SwitchTitleReceiver mSwitchTitleReceiver;

    @Override
    public void updateNewMessageCount(int count) {
        if (mTitleView != null) {
            // A positive count shows the badge with that number; zero or a negative count resets
            // the text to 0 and hides the badge.
            if (count > 0) {
                mTitleView.setLeftItemVisible(true);
                mTitleView.setLeftNumText(String.valueOf(count));
            } else {
                mTitleView.setLeftNumText(String.valueOf(0));
                mTitleView.setLeftItemVisible(false);
            }
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    public void updateNewMessageCount() {
        // Bumps the badge by one from whatever number it currently shows, e.g. 4 becomes 5, and
        // makes it visible even if it was hidden.
        if (mTitleView != null) {
            int count = mTitleView.getLeftNum();
            mTitleView.setLeftNumText(String.valueOf(count + 1));
            mTitleView.setLeftItemVisible(true);
        }
    }

    /**
     * Returns the same instance on every call until onDestroy clears the cached field.
     */
    public static CircleFragment newInstance() {
        if (circleFragment == null) {
            circleFragment = new CircleFragment();
        }

        return circleFragment;
    }

    /**
     * Static nested class holding an explicit fragment reference. On the class-switched broadcast
     * it sets the title to the selected group's nickname, and does nothing if no group is selected
     * or the title view is unbound.
     */
    private static class SwitchTitleReceiver extends BroadcastReceiver {
        private CircleFragment mFragment;

        SwitchTitleReceiver(CircleFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
            if (intent != null && lastSelectedGroup != null && mFragment.mTitleView != null) {
                mFragment.mTitleView.setTitle(lastSelectedGroup.nickName);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both receivers are unregistered only in onDestroy, so they stay active for the
        // fragment's whole lifetime, not only while it is visible.
        mMessageReceiver = new NewMessageReceiver(this);
        mSwitchTitleReceiver = new SwitchTitleReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.registerReceiver(mMessageReceiver, filter);
        BroadcastUtil.registerReceiver(mSwitchTitleReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
        // Only on API 21 and above is the title bar given the status bar height; older versions
        // keep its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        }
        setTitleName();

        mTitleView.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消息按钮
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        // Parent builds show a send icon and other builds show an add icon; both buttons lead to
        // goToSendTopic.
        if (ProjectVersion.isParent()) {
            mTitleView.setRightButtonText(getResourceString(R.string.icon_main_send));
        } else {
            mTitleView.setRightButtonText(getResourceString(R.string.icon_add_teacher));
        }

        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendTopic();
            }
        });

        // The five titles and pages must stay in the same order. The list pages pass types 0, 1, 2
        // and 12 to CirclePagerFragment and the score page is its own fragment, so these types
        // differ from the pager positions 0 to 4.
        fragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        mTitles.add("班圈");
        mTitles.add("作业");
        mTitles.add("通知");
        mTitles.add("成绩");
        mTitles.add("签到");
        CirclePagerFragment circlePage = CirclePagerFragment.newInstance(0);
        CirclePagerFragment homeworkPage = CirclePagerFragment.newInstance(1);
        CirclePagerFragment noticePage = CirclePagerFragment.newInstance(2);
        CircleScoreFragment scorePage = CircleScoreFragment.newInstance();
        CirclePagerFragment signPage = CirclePagerFragment.newInstance(12);
        fragments.add(circlePage);
        fragments.add(homeworkPage);
        fragments.add(noticePage);
        fragments.add(scorePage);
        fragments.add(signPage);
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), mTitles, fragments));
        // A limit of 5 with five pages keeps every page alive once it is created, so no page is
        // destroyed when switching tabs.
        mViewPager.setOffscreenPageLimit(5);
        // setupWithViewPager creates the tabs from the adapter's page titles, so it must come
        // after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        // Only onPageSelected keeps state; the scroll callback just logs the position.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.a("position:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentType = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Posted so it runs on a later message-loop turn, after init and setupWithViewPager have
        // finished. With 20 dip on both sides of every tab, adjacent tabs end up 40 dip apart.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(getActivity(), mTabLayout, TAB_MARGIN_DIP,
                        TAB_MARGIN_DIP);
            }

        });

        // 更新新消息数
        RecentMessageActivity.updateMessageNewCount();
    }

    /**
     * 设置标题
     */
    private void setTitleName() {
        // Prefers the group held in RuntimeConfig. Only when no group is selected does it fall
        // back to the group list, whose first entry names the title.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            getGroupList();
        } else {
            mTitleView.setTitle(group.nickName);
        }
    }

    private void getGroupList() {
        // Reads the local database first. A database error, or no database for the current user,
        // falls through to the server request. An empty local list leaves the title unchanged and
        // does not query the server.
        UserDbService userDb = UserDbService.getCurrentUserInstance();
        if (userDb != null) {
            userDb.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onComplete(List<Group> result) {
                    if (result != null && result.size() != 0) {
                        // Uses the first group's nickname; for example, a list [A, B] sets the
                        // title to A.
                        mTitleView.setTitle(result.get(0).nickName);
                    }
                }

                @Override
                public void onError(ErrorInfo e) {
                    getGroupListAsync();
                }
            });
        } else {
            getGroupListAsync();
        }
    }

    private void getGroupListAsync() {

        // A server error is ignored and leaves the title as it was.
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onError(ErrorInfo e) {

            }

            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                // Runs the wrapper's own completion handling before touching the title.
                super.onComplete(result);

                // Requires a non-null result with non-empty data before reading index 0.
                if (result != null && result.data != null && result.data.size() != 0) {
                    mTitleView.setTitle(result.data.get(0).nickName);
                }
            }
        });
    }

    /**
     * 设置indicator之间的间隔
     */
    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        // Reaches the TabLayout's private tab strip by reflection through a field named mTabStrip.
        // getDeclaredField looks only at the runtime class itself, not its superclasses. If the
        // field is absent or cannot be read, the method returns without changing anything.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (tabStrip == null) {
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (llTab == null) {
            return;
        }

        // Converts dip to pixels by the screen density and truncates; e.g. at density 2.75, 20 dip
        // gives 55 px.
        int left = (int) (getDisplayMetrics(context).density * leftDip);
        int right = (int) (getDisplayMetrics(context).density * rightDip);

        // Each tab gets zero width with weight 1, so all tabs share the strip's width equally.
        // Each also loses its padding and gets the given left and right margins.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager; any
     * other context type throws ClassCastException.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * 跳转至发布动态界面
     */
    private void goToSendTopic() {
        // Posting needs a selected group; without one, an error toast is shown and nothing opens.
        if (RuntimeConfig.getInstance().getLastSelectedGroup() == null) {
            ToastyUtil.showError(getString(R.string.toast_no_group));
            return;
        }

        // Parent builds open the send screen directly. Other builds open the topic menu with a
        // circular animation that starts from the right title button.
        if (ProjectVersion.isParent()) {
            IntentUtil.newIntent(getActivity(), SendCircleActivity.class);
        } else {
            Intent intent = new Intent(getActivity(), SendTopicMenuActivity.class);
            CircularAnimUtil.startActivity(getActivity(), intent, mTitleView.getRightTextView(), R.color.send_menu_bg);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (mTitles != null) {
            mTitles.clear();
            mTitles = null;
        }
        // Clearing the static cache lets newInstance create a new fragment next time instead of
        // returning this destroyed one.
        if (circleFragment != null) {
            circleFragment = null;
        }

        if (mMessageReceiver != null) {
            BroadcastUtil.unregisterReceiver(mMessageReceiver);
        }

        if (mSwitchTitleReceiver != null) {
            BroadcastUtil.unregisterReceiver(mSwitchTitleReceiver);
        }
    }


    /**
     * The event's circleType is used directly as a pager position, so e.g. 3 shows the score page,
     * not a CirclePagerFragment type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    /**
     * 该方法会在主线程（UI线程）执行，同样，不能有耗时操作
     */
    public void onEventMainThread(SendTopicSuccessEvent sendCircleEvent) {
        Log.e(TAG, "通知收到:");
        if (sendCircleEvent != null) {
            //切换到发送成功的主题活动所在页
            mViewPager.setCurrentItem(sendCircleEvent.getCircleType());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, but unregistering happens only in onDestroy, so the
        // registration stays across stops.
        if (!EventBus.getDefault().isRegistered(this))//避免重复注册
        {
            EventBus.getDefault().register(this);
        }
    }

}
