/*
 * Shows the teacher's classes as a checkbox list and returns the ticked ones to the caller. The
 * ids passed in under "select_group_ids" are ticked as the rows appear. Ticking and unticking only
 * change mSelectedIds. The class list is fetched once from AppService and fills mClassList, which
 * the adapter reads. "确定" checks that at least one class is ticked, builds the names from the
 * loaded list and finishes with RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择发送班级: ticks any of the teacher's classes, starting from "select_group_ids"; "确定" hands
 * back the ticked ids ("select_group_ids") and their names ("select_group_name", joined by "、").
 */
public class SelectGroupListActivity extends ActivityBase {

    private final List<ClassListModel.ClassModel> mClassList = new ArrayList<>();
    /**
     * Holds each ticked group id at most once, in the order it was ticked. It is seeded from the
     * intent and may hold ids that are not in the loaded list.
     */
    private final List<Long> mSelectedIds = new ArrayList<>();
    private BaseRecyclerAdapter<ClassListModel.ClassModel> mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_group_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        List<Long> selected = (List<Long>) getIntent().getSerializableExtra("select_group_ids");
        if (selected != null) {
            mSelectedIds.addAll(selected);
        }
        TitleView titleView = findViewById(R.id.select_group_list_title);
        titleView.setTitle(getString(R.string.circle2_select_group));
        titleView.setLeftButtonAsFinish(this);
        titleView.setRightButtonText(getString(R.string.circle2_ok));
        titleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnGroups();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.select_group_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerAdapter<ClassListModel.ClassModel>(this, mClassList, R.layout.layout_item_send_class) {
            @Override
            public void convert(BaseRecyclerHolder holder, final ClassListModel.ClassModel item, int position, boolean isScrolling) {
                // The listener is cleared before setChecked because a recycled holder still
                // carries the previous row's listener, which would otherwise move that row's id in
                // or out of mSelectedIds.
                holder.setCheckChangeListener(R.id.send_class_check, null);
                holder.setText(R.id.send_class_check, item.className);
                holder.setChecked(R.id.send_class_check, mSelectedIds.contains(item.groupId));
                holder.setCheckChangeListener(R.id.send_class_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Removes by value, not by index, then adds back only when ticked, so an
                        // id never appears twice.
                        mSelectedIds.remove(Long.valueOf(item.groupId));
                        if (isChecked) {
                            mSelectedIds.add(item.groupId);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        loadClasses();
    }

    private void loadClasses() {
        showLoading(this);
        AppService.getInstance().getClassListAsync(new IAsyncCallback<ApiDataResult<ClassListModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
            }

            @Override
            public void onComplete(ApiDataResult<ClassListModel> result) {
                stopLoading();
                // On a missing result, data or list, the rows already shown stay as they are.
                if (result == null || result.data == null || result.data.classList == null) {
                    ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
                    return;
                }
                mClassList.clear();
                mClassList.addAll(result.data.classList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void returnGroups() {
        // With nothing ticked, the screen stays open and the caller gets no result.
        if (mSelectedIds.isEmpty()) {
            ToastyUtil.showError("请先选择需要发送到的班级！");
            return;
        }
        StringBuilder names = new StringBuilder();
        // Names follow the loaded list's order, not the tick order. A ticked id whose class is not
        // in mClassList is still returned but adds no name. For example, ticking 7, 9 and 12 when
        // only 9 and 12 are loaded gives "name9、name12".
        for (ClassListModel.ClassModel c : mClassList) {
            if (mSelectedIds.contains(c.groupId)) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(c.className);
            }
        }
        Intent data = new Intent();
        // Copied into an ArrayList, which is Serializable, so the ids can travel in the Intent.
        data.putExtra("select_group_ids", (Serializable) new ArrayList<>(mSelectedIds));
        data.putExtra("select_group_name", names.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
