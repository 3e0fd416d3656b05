package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

/**
 * The school pick list of a dialog: a tap ticks that school alone and keeps its group id in gid
 * (0 while none is picked).
 */
public class NewSelectSchoolAdapter extends CommonRecyclerAdapter<TeacherSchoolListModel.SchoolInfo> {

    /**
     * Read by showDialog's OK button. Because 0 means nothing is picked, a school whose groupId is
     * 0 can never be chosen.
     */
    public long gid;

    public NewSelectSchoolAdapter(Context context) {
        // Starts with no data; showDialog fills it with addData.
        super(context, null, R.layout.layout_item_select_school);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final TeacherSchoolListModel.SchoolInfo info) {
        holder.setTextViewText(R.id.tv_name, info.className);
        holder.getView(R.id.tv_select).setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind, so it captures that row's info.
        holder.mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TeacherSchoolListModel.SchoolInfo item : mData) {
                    // Compares by identity: only this object gets the tick, and every other row is
                    // cleared, equal copies included.
                    item.isSelected = item == info;
                }
                gid = info.groupId;
                // Redraws every row so the previous tick disappears.
                notifyDataSetChanged();
            }
        });
    }

    /** Hands on the group id of the school picked in {@link #showDialog}. */
    public interface OnSchoolPicked {
        void onPicked(long gid);
    }

    /**
     * The schools in a dialog that back and an outside tap can't dismiss, so the user has to pick a
     * school: 确定 with none picked says so and the dialog stays; else it closes and hands the pick on.
     */
    public static void showDialog(Activity activity, List<TeacherSchoolListModel.SchoolInfo> list, final OnSchoolPicked picked) {
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        // With back and outside taps both ignored, 确定 with a pick is the only way to close.
        dialog.setCanceledOnTouchOutside(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_school, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final NewSelectSchoolAdapter adapter = new NewSelectSchoolAdapter(activity);
        adapter.addData(list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewDivider(activity, 0, ScreenUtil.dip2px(activity, 1), ResourceHelper.getColor(R.color.select_school_line)));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gid of 0 means nothing is selected yet, so the dialog stays open.
                if (adapter.gid == 0) {
                    ToastyUtil.showError("请先选择学校！");
                    return;
                }
                // Dismisses before the callback, so the callback runs with the dialog already
                // closed.
                dialog.dismiss();
                picked.onPicked(adapter.gid);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
