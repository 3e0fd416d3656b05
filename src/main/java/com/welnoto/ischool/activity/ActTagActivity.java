/*
 * Lists the activities a post can be tagged with, from one request made as the screen opens, and
 * returns the one tapped to the caller. The names shown and the models kept are filled in the same
 * order, so a row's position finds its model. A failed or malformed answer shows the error state;
 * an empty list shows the empty state.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动标签: the activities now running that a post can be tagged with; the one tapped goes back
 * to the caller, its name under "n" and its id under "i".
 */
public class ActTagActivity extends ActivityBase {
    /**
     * Only one request of this size is made and there is no paging, so at most fifty activities
     * are offered.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Kept parallel to the adapter's rows: row i shows mActivities.get(i).name.
     */
    private final List<ActivitysModel> mActivities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListEmptyView mEmptyView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_act_tag;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.act_tag_title);
        title.setTitle(getString(R.string.circle3_act_tag));
        title.setLeftButtonAsFinish(this);
        mEmptyView = findViewById(R.id.act_tag_empty);
        ListView list = findViewById(R.id.act_tag_list);
        // The adapter gets its own modifiable list because it is cleared and added to later.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mActivities directly, which holds because rows and models
                // were filled in the same loop order.
                ActivitysModel activity = mActivities.get(position);
                Intent data = new Intent();
                data.putExtra("n", activity.name);
                data.putExtra("i", activity.id);
                // Only a tap returns RESULT_OK with data; leaving by back gives the caller the
                // default RESULT_CANCELED and no extras.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Asked once, with 0 and PAGE_SIZE.
        AppService.getInstance().getActivitysSxAsync(0, PAGE_SIZE, new AsyncCallbackWrapper<ApiDataResult<ActivitysResultModel>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError(info.error.getMessage());
                mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            }

            @Override
            public void onComplete(ApiDataResult<ActivitysResultModel> result) {
                // A missing answer, a non-zero result code or a missing list all show the error
                // state; an empty list instead falls through to the empty state.
                if (result == null || result.resultCode != 0 || result.data == null || result.data.list == null) {
                    mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }
                // Cleared before filling, so the kept models always match the answer just
                // received.
                mActivities.clear();
                mActivities.addAll(result.data.list);
                mAdapter.clear();
                for (ActivitysModel a : mActivities) {
                    mAdapter.add(a.name);
                }
                mEmptyView.setEmptyView(mActivities.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
            }
        });
    }
}
