/*
 * Lists the parent's children in two modes chosen by EXTRA_CHOOSE. init reads the mode and the
 * previously chosen uid, sets up the list and pull-to-refresh, and starts load. load asks the
 * server for page 1 and replaces mChildren on success. In browse mode a tap opens
 * MyChildInfoActivity. In choose mode the row whose uid was passed in is marked, and a tap returns
 * RESULT_OK with the child's uid under EXTRA_UID and closes.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的孩子: the parent's children. A tap opens the child's page; with "extra_native_choose_child"
 * the tapped child is handed back instead, its uid under "extra_uid".
 */
public class MyChildListActivity extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used in both directions: read as a long from the starting intent to mark the current choice,
     * and written back in the result.
     */
    public static final String EXTRA_UID = "extra_uid";
    public static final String EXTRA_CHOOSE = "extra_native_choose_child";

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Shared with mAdapter and refilled in place.
     */
    private final List<NewChildInfo> mChildren = new ArrayList<>();
    private BaseListAdapter<NewChildInfo> mAdapter;
    private boolean mChoose;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mChoose = getIntent().getBooleanExtra(EXTRA_CHOOSE, false);
        titleBar.setTitle(mChoose ? R.string.user_child_choose : R.string.user_my_child);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        mRefreshLayout = findViewById(R.id.user_list_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        // -1 when the caller passes no uid.
        final long chosen = getIntent().getLongExtra(EXTRA_UID, -1);
        ListView listView = findViewById(R.id.user_list);
        mAdapter = new BaseListAdapter<NewChildInfo>(this, mChildren, R.layout.layout_item_child_new) {
            @Override
            public void convert(BaseListViewHolder holder, NewChildInfo item, int position) {
                holder.setText(R.id.child_list_item_name, item.username);
                holder.setAvatarByUrl(R.id.child_list_item_avatar, item.avatar);
                // the mark shows the child chosen before, when choosing
                holder.setViewVisible(R.id.select_icon, mChoose && item.uid == chosen ? View.VISIBLE : View.GONE);
            }
        };
        listView.setAdapter(mAdapter);
        // The position indexes mChildren directly, since the adapter shows that same list in the
        // same order.
        listView.setOnItemClickListener((parent, view, position, id) -> onChildClick(mChildren.get(position)));
        load();
    }

    private void onChildClick(NewChildInfo child) {
        if (mChoose) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_UID, child.uid));
            finish();
        } else {
            MyChildInfoActivity.start(this, child.uid);
        }
    }

    private void load() {
        // Always page 1, so a refresh reloads the first page and replaces whatever was shown.
        AppService.getInstance().newGetChildInfoListAsync(1, new IAsyncCallback<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                // The spinner stops on every reply, including a failure, so a pull is never left
                // spinning.
                mRefreshLayout.setRefreshing(false);
                // An empty list clears the rows; a failure keeps the previous rows and only warns.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mChildren.clear();
                    mChildren.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The server's message fills the string's placeholder, or "" when there is
                    // none.
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.leave_msg_child_error, result == null || result.resultMsg == null ? "" : result.resultMsg));
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mRefreshLayout.setRefreshing(false);
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.leave_msg_child_error, ""));
            }
        });
    }

    @Override
    public void onRefresh() {
        load();
    }
}
