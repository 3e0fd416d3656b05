package com.welnoto.ischool.mvp.module.oldbindcard;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.IschoolRegInfo;

import java.util.List;

public class IschoolSetFragment extends FragmentBase implements IschoolSetContract.View {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ischool_set;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    public void showLoadDialog() {

    }

    @Override
    public void hideLoadDialog() {

    }

    @Override
    public void sendInfoFailed(String error) {

    }

    @Override
    public void setInfoData(List<IschoolRegInfo> data) {

    }

    @Override
    public void sendInfoSuccess() {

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
}
