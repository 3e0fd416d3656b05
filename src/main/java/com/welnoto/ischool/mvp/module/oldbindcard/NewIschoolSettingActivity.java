package com.welnoto.ischool.mvp.module.oldbindcard;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

public class NewIschoolSettingActivity extends ActivityBase implements IschoolSetContract.View {
    private List<IschoolRegInfo> mRegInfos;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ischool_setting_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mRegInfos = new ArrayList<>();
    }

    @Override
    public void showLoadDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadDialog() {
        stopLoading();
    }

    @Override
    public void sendInfoFailed(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void setInfoData(List<IschoolRegInfo> data) {
        initViewPager();
    }

    @Override
    public void sendInfoSuccess() {
        ToastyUtil.showSuccess("恭喜，操作成功！");
    }

    private void initViewPager(){

    }
}
