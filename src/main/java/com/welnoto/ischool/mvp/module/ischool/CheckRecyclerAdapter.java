/*
 * List adapter for check rows built from item_ischool_check; it starts with no data and is its own
 * click listener. convert wires only the dorm action button, and a tap on it in any row shows the
 * same info toast.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.ToastyUtil;

public class CheckRecyclerAdapter extends CommonRecyclerAdapter<IschoolNotify> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    public CheckRecyclerAdapter(Context context) {
        super(context, null, R.layout.item_ischool_check);
    }

    @Override
    public void onClick(View view, int position, CommonRecyclerHolder holder) {
        ToastyUtil.showInfo("这里跳转到考勤页面");
    }

    @Override
    public void convert(CommonRecyclerHolder holder, IschoolNotify ischoolNotify) {
        // A null item gets no click listener.
        if (ischoolNotify != null) {
            holder.setOnClickListener(this, R.id.item_check_dorm_action);
        }
    }
}
