package com.welnoto.ischool.mvp.module.school;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.welnoto.ischool.NewMessageReceiver;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.Loading;
import com.welnoto.ischool.view.NestedWebView;
import com.welnoto.ischool.view.TitleView;

public class NewSchoolFragment extends FragmentBase implements IWebViewContainer {
    private static final String TAG = "NewSchoolFragment";
    private static final String HOME_URI = DeployHelper.getAPI() + "/webview/webview_login/xuetang/index/xuetang";
    private static final String SEARCH_URI = "https://www.learning-portal.example/webview/webview_login/xuetang/index/xuetang?page=search";
    @BindView(R.id.new_school_title)
    TitleView mTitleView;
    @BindView(R.id.new_school_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.new_school_nestedWebView)
    NestedWebView mWebView;

    private NewMessageReceiver mMessageReceiver;

    private Dialog mDialog;

    @Override
    public void updateNewMessageCount(int count) {
        if (mTitleView != null) {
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
    public void updateNewMessageCount() {
        if (mTitleView != null) {
            int num = mTitleView.getLeftNum();
            mTitleView.setLeftNumText(String.valueOf(num + 1));
            mTitleView.setLeftItemVisible(true);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_new_school;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void onDestroyView() {
        mCoordinatorLayout.removeView(mWebView);
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    public void onDestroy() {
        if (mMessageReceiver != null) {
            BroadcastUtil.unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //注册未读消息广播
        mMessageReceiver = new NewMessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        filter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.registerReceiver(mMessageReceiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        }
        mTitleView.setTitle("学堂");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_main_message));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        mWebView.setActivity(getActivity());
        mWebView.openUrl(HOME_URI);
        mWebView.setWebViewContainer(this);
        Loading loading = new Loading();
        mDialog = loading.showLoading(getActivity(), null, null, "logo");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        RecentMessageActivity.updateMessageNewCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitleBarVisible(String index, Boolean show, IAsyncComplete<FunctionResult> asyncComplete) {
        if (show) {
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        asyncComplete.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarVisibleV2(String param, Boolean show, IAsyncComplete<FunctionResult> asyncComplete) {
        setTitleBarVisible(param, show, asyncComplete);
    }

    @Override
    public void setTitleBarText(String text, String param, IAsyncComplete<FunctionResult> asyncComplete) {
        mTitleView.setTitle(param);
        asyncComplete.onComplete(new FunctionResult(0));
    }

    @Override
    public void playLiveVideo(String mediaId, String title, IAsyncComplete<FunctionResult> asyncComplete) {

    }

    @Override
    public void playVOB(String url, String title, IAsyncComplete<FunctionResult> asyncComplete) {

    }

    @Override
    public void close(String params) {

    }

    private boolean isFirstload = true;

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            if (newProgress == 100) {
                // 网页加载完成的时候
                // 判断是否是第一次加载网页
                if (isFirstload) {
                    isFirstload = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView v, String s) {
            super.onReceivedTitle(v, s);
            mTitleView.setTitle(s);
        }
    }
}
