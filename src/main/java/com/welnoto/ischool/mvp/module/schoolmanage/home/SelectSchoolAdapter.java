/*
 * Adapter listing the schools to choose from. Each row shows the class name, plus a check icon
 * when that item's isSelected flag is true. The adapter itself is the click listener for every
 * row. Each bind stores the row's position in its tag, and a click forwards that position to the
 * registered OnItemClickListener. mSelectPos is only stored and returned; the check icon comes
 * from the item's own flag.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolAdapter extends RecyclerView.Adapter<SelectSchoolAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    private List<TeacherSchoolListModel.SchoolInfo> mDatas;
    private OnItemClickListener mListener;
    /**
     * -1 means nothing selected. It is only read back through getSelectPos and plays no part in
     * binding.
     */
    private int mSelectPos = -1;

    public SelectSchoolAdapter(Context context, List<TeacherSchoolListModel.SchoolInfo> dataList) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0. A non-null list is kept as
        // given, so later caller changes appear after the next notify.
        mDatas = dataList == null ? new ArrayList<TeacherSchoolListModel.SchoolInfo>() : dataList;
    }

    public void setSelectPos(int selectPos) {
        mSelectPos = selectPos;
    }

    public int getSelectPos() {
        return mSelectPos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_select_school, parent, false);
        // The listener is attached once per created view, not per bind; the position it reports
        // comes from the tag set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeacherSchoolListModel.SchoolInfo info = mDatas.get(position);
        holder.tvName.setText(info.className);
        holder.tvSelect.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        // The tag is rewritten on every bind because a recycled view is reused at a new position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag holds the boxed position from onBindViewHolder. With no listener set, clicks
            // are ignored.
            mListener.onItemClick(v, (int)v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        IconTextView tvSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSelect = itemView.findViewById(R.id.tv_select);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
