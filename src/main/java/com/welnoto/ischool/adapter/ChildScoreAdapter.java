/*
 * Binds a child's score messages to recycler rows. Each row shows the sender's avatar and name,
 * the creation date and time as separate fields, and the message text.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.util.TimeUtils;

import java.util.List;

/**
 * 孩子 成绩 列表
 */
public class ChildScoreAdapter extends BaseRecyclerAdapter<StudentScoreMsg> {
    private Context context;
    private List<StudentScoreMsg> list = null;

    public ChildScoreAdapter(Context context, List<StudentScoreMsg> data) {
        super(context, data, R.layout.layout_item_child_score);
        this.context = context;
        this.list = data;

    }

    @Override
    public void convert(BaseRecyclerHolder helper, StudentScoreMsg item, int position, boolean isScrolling) {
        final StudentScoreMsg model = item;
        // Only the icon is null-checked; model.sender itself is dereferenced directly here and on
        // the next lines.
        if (model.sender.icon != null) {
            helper.setCircleAvatarByUrl(R.id.srs_item_img, model.sender.icon);
        }
        helper.setText(R.id.srs_item_name_text, model.sender.userName);//Name
        // The same createTs is formatted twice: "yyyy-MM-dd" for the date field and "HH:mm" for
        // the time field.
        helper.setText(R.id.srs_item_date, TimeUtils.millis2StringIschool(model.createTs, "yyyy-MM-dd"));//date
        helper.setText(R.id.srs_item_time, TimeUtils.millis2StringIschool(model.createTs, "HH:mm"));//time
        helper.setText(R.id.srs_item_content_limt, model.message);//content

    }

}
