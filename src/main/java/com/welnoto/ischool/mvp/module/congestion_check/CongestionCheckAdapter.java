/*
 * Binds congestion check records to rows that show either a text-only block or an image block,
 * each with action text and time. Rows are grouped by day: a day and month header appears on the
 * first row and on every row whose day differs from the row before it. Tapping a record's image
 * opens ImagesActivity with the image of every loaded record, starting at the tapped position.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;

/**
 * 拥堵检测
 */

public class CongestionCheckAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
    public CongestionCheckAdapter(Context context) {
        // Starts with no data; the activity fills it later through setData and addData.
        super(context, null, R.layout.item_school_new);
    }

    @Override
    public void onClick(View viewId, int position, CommonRecyclerHolder viewHolder) {
        // Both views get this listener in convert, but only the image opens the viewer; a tap on
        // the text-only block ends here.
        if (viewId.getId() == R.id.item_check_dorm){
            return;
        }

        // One entry per record, including records without an image, so the list index lines up
        // with the adapter position passed as the start index.
        ArrayList<String> pics = new ArrayList<>();
        for (ActionModel.ActionItem item : mData) {
            pics.add(item.image);
        }
        Intent intent = new Intent(mContext, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", pics);
        intent.putExtra("image_index", position);
        intent.putExtra("com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL", true); //图片来源于i校园
        mContext.startActivity(intent);
    }

    @Override
    public void convert(CommonRecyclerHolder helper, ActionModel.ActionItem item) {
        if (item == null) {
            return;
        }
        // Every part is cut from one millisecond value; the yyyy:MM:dd form is used only to
        // compare with the previous row's day.
        long millis = TimeUtils.string2Millis(item.atime);
        String day = TimeUtils.millis2StringIschool(millis, "dd") + "日";
        String month = TimeUtils.millis2StringIschool(millis, "MM") + "月";
        String time = TimeUtils.millis2StringIschool(millis, "HH:mm:ss");
        String date = TimeUtils.millis2StringIschool(millis, "yyyy:MM:dd");

        // An empty or null image selects the text-only block; both blocks are toggled either way
        // because row views are reused.
        if (TextUtils.isEmpty(item.image)) { //无图片
            helper.setViewVisible(View.VISIBLE, R.id.item_check_dorm);
            helper.setViewVisible(View.GONE, R.id.item_check_school);
            helper.setTextViewText(R.id.item_check_dorm_time, time);
            helper.setTextViewText(R.id.item_check_dorm_action, item.mtext);
        } else {
            helper.setViewVisible(View.GONE, R.id.item_check_dorm);
            helper.setViewVisible(View.VISIBLE, R.id.item_check_school);
            final ImageView imageView = (ImageView) helper.getView(R.id.item_check_image);
            // The placeholder is set first so a reused row does not show the previous record's
            // picture while the new one loads; the same drawable shows on a load error.
            imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.item_logo));
            Glide.with(Utils.getContext())
                    .load(AttachHelper.getUrlByExtForIschool(item.image, "min"))
                    .dontAnimate()
                    .error(ResourceHelper.getDrawable(R.drawable.item_logo))
                    .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
            helper.setTextViewText(R.id.item_check_action, item.mtext);
            helper.setTextViewText(R.id.item_check_time, time);
        }


        // If the previous record in mData falls on the same yyyy:MM:dd, the header is made
        // INVISIBLE, which keeps its space; e.g. records at 08:00:00 and 09:30:00 on one day show
        // the header only on the first.
        int position = helper.getAdapterPosition();
        if (position == 0) {
            helper.setViewVisible(View.VISIBLE, R.id.item_check_date);
            helper.setTextViewText(R.id.item_check_day, day);
            helper.setTextViewText(R.id.item_check_month, month);
        } else {
            String lastDate = mData.get(position - 1).atime;
            long last = TimeUtils.string2Millis(lastDate);
            if (date.equals(TimeUtils.millis2StringIschool(last, "yyyy:MM:dd"))) {
                helper.setViewVisible(View.INVISIBLE, R.id.item_check_date);
            } else {
                helper.setViewVisible(View.VISIBLE, R.id.item_check_date);
                helper.setTextViewText(R.id.item_check_day, day);
                helper.setTextViewText(R.id.item_check_month, month);
            }
        }

        helper.setOnClickListener(this, R.id.item_check_image, R.id.item_check_dorm);
    }
}
