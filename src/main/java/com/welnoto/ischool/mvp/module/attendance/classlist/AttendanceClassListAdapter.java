/*
 * Binds each ClassInfoModel to a layout_class_item row and opens AttendanceClassDetailActivity for
 * the tapped class. The base adapter is built with null data, so the list stays empty until
 * setData supplies models. Each bound row shows class_name and gets a click listener that puts the
 * model into the Intent under the key "classInfo".
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.content.Context;
import android.content.Intent;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.view.LinearLayoutListItemView;

class AttendanceClassListAdapter extends CommonRecyclerAdapter<ClassInfoModel> {

    private Context mContext;

    AttendanceClassListAdapter(Context context){
        super(context,null, R.layout.layout_class_item);
        this.mContext = context;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final ClassInfoModel classInfoModel) {
        // A null model leaves the row's view unchanged.
        if(classInfoModel != null) {
            LinearLayoutListItemView linearLayoutListItemView = (LinearLayoutListItemView) holder.getView(R.id.class_name);
            linearLayoutListItemView.setLeftText(classInfoModel.class_name);
            linearLayoutListItemView.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object tag) {
                    Intent intent = new Intent(mContext, AttendanceClassDetailActivity.class);
                    // putExtra with a model compiles only because ClassInfoModel is Serializable
                    // or Parcelable.
                    intent.putExtra("classInfo",classInfoModel);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
