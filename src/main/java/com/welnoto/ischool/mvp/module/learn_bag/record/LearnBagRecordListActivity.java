/*
 * Hosts the downloaded-file list below a title bar with a white, light-mode status bar. On every
 * resume it asks for external storage read permission, and a denial only shows an error toast.
 * init sets the title text, the back button and, on newer APIs, the status bar height.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

public class LearnBagRecordListActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;

    @Override
    protected int setStatusBarColor() {
        // Light status bar mode is applied through two vendor-specific helpers and one generic
        // helper before the white color is returned.
        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.white1);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs in onResume, a user who denied the permission is asked again each time
        // the screen returns to the foreground.
        new RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            ToastyUtil.showError("必须获取文件读写权限，否则无法查看！");
                        }
                    }
                });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The status bar height is passed to the title view only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            mTitleView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
        }
        mTitleView.setTitle("下载列表");
        mTitleView.setLeftButtonAsFinish(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_record_list;
    }
}
