/*
 * Shows the discover screen: a pull-to-refresh list of service items under a title bar, plus a
 * banner image whose tap opens a link. init wires the views, registers a broadcast receiver for
 * new-message events and starts the presenter. The presenter loads data and calls back into
 * setBanner, setDiscoverData, getDataFailed and hideSwipeLoading. A pull-down refresh reloads
 * through the same presenter. The title bar's left item shows a new-message count, which is either
 * set directly or raised by one. onDestroy unregisters the receiver and cancels the presenter's
 * pending request.
 */
package com.welnoto.ischool.mvp.module.discover;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.view.RecyclerViewHeader;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class DiscoverFragment extends FragmentBase implements DiscoverContract.DiscoverView, OnRefreshListener {
    private static final String TAG = DiscoverFragment.class.getSimpleName();
    @BindView(R.id.discover_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.discover_titleBar)
    TitleView titleBar;
    @BindView(R.id.discover_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.discover_recycler_header)
    RecyclerViewHeader mRecyclerViewHeader;
    @BindView(R.id.banners)
    ImageView mBanner;

    private DiscoverAdapter mAdapter;
    private DiscoverPresenterImpl mPresenter;
    private String mBannerUrl;
    /**
     * Holds the single instance handed out by newInstance; being static, it outlives any one view
     * of the fragment.
     */
    private static DiscoverFragment discoverFragment;
    private NewMessageReceiver mMessageReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_find;
    }

    @Override
    protected void onFirstUserInVisible() {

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

    /**
     * Every call after the first returns the same fragment rather than a fresh one.
     */
    public static DiscoverFragment newInstance() {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
        }
        return discoverFragment;
    }

    /**
     * 更新消息个数角标
     *
     * @param count 消息个数
     */
    @Override
    public void updateNewMessageCount(int count) {
        // titleBar is null before the views are bound and after unbind clears them, so counts
        // arriving then are dropped.
        if(titleBar!=null) {
            // A zero or negative count still writes its text but hides the badge; a count of 3
            // shows "3" and makes the badge visible.
            if (count > 0) {
                titleBar.setLeftItemVisible(true);
                titleBar.setLeftNumText(String.valueOf(count));
            } else {
                titleBar.setLeftNumText(String.valueOf(count));
                titleBar.setLeftItemVisible(false);
            }
        }
    }

    /**
     * 消息角标加一
     */
    @Override
    public void updateNewMessageCount() {
        if(titleBar!=null) {
            // Reads the shown number back from the title bar, so the increment builds on whatever
            // was last displayed: 4 becomes 5, and the badge is forced visible.
            int currentCount = titleBar.getLeftNum();
            titleBar.setLeftNumText(String.valueOf((++currentCount)));
            titleBar.setLeftItemVisible(true);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new DiscoverPresenterImpl(this);
        // The receiver is given this fragment, and the filter below limits it to the two listed
        // actions.
        mMessageReceiver = new NewMessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.registerReceiver(mMessageReceiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 根据系统版本设置背景状态栏的高度
            titleBar.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        }
        titleBar.setTitle(R.string.tab4);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_main_message));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerViewHeader.attachTo(mRecyclerView);
        mAdapter = new DiscoverAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        RecentMessageActivity.updateMessageNewCount();
        // Starts the first load only after the adapter is set, so setDiscoverData always has an
        // adapter to fill.
        mPresenter.subscribe();
    }

    @OnClick(R.id.banners)
    public void onClick(View view) {
        // The tap does nothing until setBanner has stored a non-empty link, for example before the
        // first load completes.
        if (view.getId() == R.id.banners && !TextUtils.isEmpty(mBannerUrl)) {
            SchemeParserManager.showScheme(getActivity(), mBannerUrl);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver and presenter are created in init, so both are null-checked in case init never
        // ran.
        if (mMessageReceiver != null) {
            BroadcastUtil.unregisterReceiver(mMessageReceiver);
        }
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Starts no indicator, so the first load runs without a visible spinner; during a pull the
     * refresh header shows its own progress.
     */
    @Override
    public void showSwipeLoading() {
    }

    @Override
    public void getDataFailed(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public void hideSwipeLoading() {
        // The presenter calls this after both success and failure, so the refresh header always
        // closes, after a delay of 1000 milliseconds.
        mRefreshLayout.finishRefresh(1000);
    }

    @Override
    public void setDiscoverData(List<DiscoverServiceNew> model) {
        mAdapter.setData(model);
    }

    @Override
    public void setBanner(String url, String uri) {
        // Only the link is kept for taps; the image url is resolved through AttachHelper and
        // loaded straight into the view, with the same placeholder shown while loading and on
        // failure.
        mBannerUrl = uri;
        // Glide is tied to the application context here rather than to the fragment.
        Glide.with(Utils.getContext())
                .load(AttachHelper.getRawUrl(url))
                .placeholder(R.mipmap.ad2)
                .error(R.mipmap.ad2)
                .into(mBanner);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Runs the same load as the first display, and hideSwipeLoading ends the pull once it
        // finishes.
        mPresenter.loadDiscoverData();
    }
}
