/*
 * Fetches the users named by the uids and sid extras and shows them in a four-column grid for the
 * user to confirm or cancel. init creates the presenter and starts the request. The presenter
 * reports back through the View methods, and setUserData copies the list into mModels. Confirm
 * with a non-empty mModels returns RESULT_OK with the names joined by "、" and the list itself.
 * Confirm with no users, or cancel, finishes without setting a result.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecognitionSuccessActivity extends ActivityBase implements RecognitionSuccessContract.View, OnRefreshListener {

    /**
     * Each extra key is prefixed with the full class name so it cannot clash with other extras.
     * UIDS and SID are read as input, while MSG and DATA are written into the result.
     */
    public static final String EXTRA_UIDS =
            "com.welnoto.ischool.mvp.module.schoolmanage.release.success." +
                    "RecognitionSuccessActivity" + "_" + "EXTRA_UIDS";

    public static final String EXTRA_SID =
            "com.welnoto.ischool.mvp.module.schoolmanage.release.success." +
                    "RecognitionSuccessActivity" + "_" + "EXTRA_SID";

    public static final String EXTRA_MSG =
            "com.welnoto.ischool.mvp.module.schoolmanage.release.success." +
                    "RecognitionSuccessActivity" + "_" + "EXTRA_MSG";

    public static final String EXTRA_DATA =
            "com.welnoto.ischool.mvp.module.schoolmanage.release.success." +
                    "RecognitionSuccessActivity" + "_" + "EXTRA_DATA";

    private static final String TAG = "RecognitionSuccessActiv";

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    RecognitionSuccessPresenter mPresenter;

    RecognitionUserAdapter mAdapter;

    String mUids;
    String mSid;
    List<UserInfoList.UserInfoModel> mModels;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recognition_success;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        mUids = intent.getStringExtra(EXTRA_UIDS);
        mSid = intent.getStringExtra(EXTRA_SID);
        // Starts empty so the confirm handler and setUserData can use it before any data arrives.
        mModels = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // unSubscribe cancels any pending request and drops the view reference, so a late callback
        // does not reach the destroyed activity.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter must exist before getUserInfoAsync below, because it calls straight back
        // into this view.
        mPresenter = new RecognitionSuccessPresenter(this);

        mTitleView.setLeftButtonText("取消");
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleView.setTitle("识别成功");
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (mModels != null && mModels.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (UserInfoList.UserInfoModel model : mModels) {
                        sb.append(model.name);
                        sb.append("、");
                    }
                    // Removes the trailing one-character separator. For example, names A and B
                    // build "A、B、" and end as "A、B". A null name is appended as "null".
                    sb.delete(sb.length() - 1, sb.length());
                    intent.putExtra(EXTRA_MSG, sb.toString());
                    // mModels is the ArrayList created in beforeInit, so the cast holds and the
                    // whole list travels as one Serializable extra.
                    intent.putExtra(EXTRA_DATA, (Serializable) mModels);
                    Log.e(TAG, "onClick: data:" + sb.toString());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        mAdapter = new RecognitionUserAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setAdapter(mAdapter);

        // Pull-to-refresh is turned off, so the first load is started here directly.
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getUserInfoAsync(mUids, mSid);

    }

    @Override
    public void setPresenter(RecognitionSuccessContract.Presenter presenter) {
        // Replaces the presenter created in init. The cast fails for any other Presenter
        // implementation.
        mPresenter = (RecognitionSuccessPresenter) presenter;
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
        // Also ends any refresh indicator, in case the load came from onRefresh.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void showNoData() {
        // Only the empty view changes; the adapter keeps whatever data it had.
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void setUserData(List<UserInfoList.UserInfoModel> list) {
        // The adapter gets the list, and mModels is refilled with the same elements, replacing
        // earlier contents, so the confirm button returns the latest result.
        mAdapter.setData(list);
        mModels.clear();
        mModels.addAll(list);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Repeats the initial fetch with the same uids and sid from the intent.
        mPresenter.getUserInfoAsync(mUids, mSid);
    }
}
