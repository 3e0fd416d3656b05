/*
 * Shows one child's name, avatar and classes from the ChildInfo passed in the intent, then asks
 * the server for the parent's children and replaces the class list with that child's current
 * classes. mClasses is filled from the intent first, so the list shows before the server answers,
 * and it is the list handed to ChildClassAdapter. getDataList refills that list and notifies the
 * adapter, and it can be called again whenever the classes change.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChildClassAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子信息: a child (the ChildInfo "EXTRA_CHILD_INFO" carries) with the classes it is in; each class
 * can be left (ChildClassAdapter), after which the list is fetched again.
 */
public class ChildInfoActivity extends ActivityBase {

    public static final String EXTRA_CHILD_INFO = "EXTRA_CHILD_INFO";

    private final List<Group> mClasses = new ArrayList<>();
    private ChildInfo mChildInfo;
    private ChildClassAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_child_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mChildInfo = (ChildInfo) getIntent().getSerializableExtra(EXTRA_CHILD_INFO);
        // Without the extra there is no child to show, so the screen closes at once; the return
        // keeps the rest of init from reading a null mChildInfo.
        if (mChildInfo == null) {
            finish();
            return;
        }
        titleBar.setTitle(R.string.user2_child_info_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        ((TextView) findViewById(R.id.child_info_name)).setText(mChildInfo.username);
        GlideUtil.setAvatar(mChildInfo.avatar, (ImageView) findViewById(R.id.child_info_avatar));
        // A child in no class may carry null ownClasses; the list then starts empty until the
        // server answers.
        if (mChildInfo.ownClasses != null) {
            mClasses.addAll(mChildInfo.ownClasses);
        }
        RecyclerView classList = findViewById(R.id.child_info_class_list);
        classList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChildClassAdapter(this, mClasses, mChildInfo);
        classList.setAdapter(mAdapter);
        getDataList();
    }

    /** Fetches the parent's children again and shows this child's classes. */
    public void getDataList() {
        AppService.getInstance().getChildInfoListAsync(new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> result) {
                // The answer can arrive after the screen has gone; nothing is shown in that case.
                if (!canUpdateUI()) {
                    return;
                }
                // A null result gets the app's generic message and a failed one gets the server's
                // own message; in both cases the list stays as it was.
                if (result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showError(result == null ? getString(R.string.bind_moblie_toast4) : result.resultMsg);
                    return;
                }
                // The old entries are dropped before refilling. If no returned child has this uid,
                // the list ends up empty.
                mClasses.clear();
                for (ChildInfo child : result.data) {
                    if (child.uid == mChildInfo.uid) {
                        mClasses.addAll(child.ownClasses);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }
}
