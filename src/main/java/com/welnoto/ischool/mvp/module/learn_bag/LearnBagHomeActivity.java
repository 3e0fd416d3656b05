/*
 * Hosts the learn-bag screen. It paints a white status bar and sets up the title bar with a back
 * button and a right button that opens the download record list. It also makes sure write access
 * to external storage is held each time the screen comes back to the front. The base class calls
 * the three overrides, and init relies on mTitleView being bound already.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

public class LearnBagHomeActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;

    @BindView(R.id.category_layout)
    RelativeLayout mLayoutCategory;

    private boolean mPermissionRequested;


    @Override
    protected int setStatusBarColor() {
        // Light mode is switched on through three helpers, each aimed at a different system, so
        // the status bar suits the white colour returned below.
        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.white1);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
        // The title and the right button are fixed strings, and the back button simply finishes
        // this activity.
        mTitleView.setTitle("我的学习袋");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("下载列表");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(LearnBagHomeActivity.this,
                        LearnBagRecordListActivity.class);
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        super.onResume();
        // Storage permission is requested on resume, so a user who denies it and comes back
        // is asked again; the resume that follows the dialog itself does not ask again, and
        // a denial shows an error toast but does not block the screen.
        if (mPermissionRequested) {
            mPermissionRequested = false;
            return;
        }
        // A fresh RxPermissions per resume is enough, since it is used only to check and request
        // the one permission and nothing is kept from it.
        RxPermissions rxPermissions = new RxPermissions(this);
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        mPermissionRequested = true;
        // The subscription is neither stored nor disposed, which is why the CheckResult lint
        // warning is suppressed on this method.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            ToastyUtil.showError("必须获取文件读写权限，否则无法下载文件！");
                        }
                    }
                });

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_home;
    }
}
