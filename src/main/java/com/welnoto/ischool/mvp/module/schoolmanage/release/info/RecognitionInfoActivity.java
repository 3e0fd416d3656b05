/*
 * Shows the users handed over in the launching intent as a three-column grid of cards. beforeInit
 * reads the list before init runs, so init can choose between showing the empty view and passing
 * the list to the adapter.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class RecognitionInfoActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    RecognitionInfoAdapter mAdapter;
    List<UserInfoList.UserInfoModel> mModelList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recognition_info;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // This is an unchecked cast of whatever was stored under the key that
        // RecognitionSuccessActivity uses for its result list. A missing extra gives null, which
        // init handles.
        mModelList = (List<UserInfoList.UserInfoModel>)getIntent().
                getSerializableExtra(RecognitionSuccessActivity.EXTRA_DATA);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("识别信息");

        mAdapter = new RecognitionInfoAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);

        // A null list and an empty list are treated the same way: the EMPTY status is shown and
        // the adapter is never given data.
        if (mModelList == null || mModelList.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else {
            mAdapter.setData(mModelList);
        }
    }
}
