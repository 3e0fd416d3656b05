package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

/**
 * The school pick list of a dialog: a tap ticks that school alone and keeps its group id in gid
 * (0 while none is picked).
 */
public class NewSelectSchoolAdapter extends CommonRecyclerAdapter<TeacherSchoolListModel.SchoolInfo> {

    public long gid;

    public NewSelectSchoolAdapter(Context context) {
        super(context, null, R.layout.layout_item_select_school);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final TeacherSchoolListModel.SchoolInfo info) {
        holder.setTextViewText(R.id.tv_name, info.className);
        holder.getView(R.id.tv_select).setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        holder.mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TeacherSchoolListModel.SchoolInfo item : mData) {
                    item.isSelected = item == info;
                }
                gid = info.groupId;
                notifyDataSetChanged();
            }
        });
    }
}
