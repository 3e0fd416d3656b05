/*
 * Renders a timeline of notifications in which each row is either a text-only entry or a picture
 * entry. The day and month show only on the first row of each calendar date. convert picks the
 * branch by whether the item has an image and loads the thumbnail through Glide. It then compares
 * this item's date with the previous item in mData to decide whether to show the date column.
 * Tapping a picture opens a gallery of every item's image string, starting at the tapped position.
 * Taps on text-only rows are ignored.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;

public class NewIschoolRecyclerAdapter extends CommonRecyclerAdapter<IschoolNotify> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    private static final String TAG = "NewIschoolRecyclerAdapt";

    public NewIschoolRecyclerAdapter(Context context) {
        super(context, null, R.layout.item_school_new);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        // The text-only container also gets this listener at the end of convert; it has no
        // picture, so those taps return before any gallery is built.
        if (v.getId() == R.id.item_check_dorm) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (IschoolNotify item : mData) {
            // Raw image strings are passed without URL conversion. Empty ones are still added, so
            // list indexes stay equal to item positions.
            urls.add(item.image);
        }

        Intent intent = new Intent(mContext, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL", true);
        mContext.startActivity(intent);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, IschoolNotify data) {
        if (data == null) {
            return;
        }
        // Example: a createTs that formats to 05 for "dd" and 03 for "MM" gives "05日" and "03月".
        String sDay = TimeUtils.millis2StringIschool(data.createTs, "dd") + "日";
        String sMonth = TimeUtils.millis2StringIschool(data.createTs, "MM") + "月";
        String sFullTime = TimeUtils.millis2StringIschool(data.createTs, "HH:mm:ss");

        // Serves only as a key for comparing with the previous item's date; this pattern is never
        // displayed.
        String date = TimeUtils.millis2StringIschool(data.createTs, "yyyy:MM:dd");
        // An empty or null image selects the text-only layout. Both visibility calls are made on
        // every bind because rows are reused and may have shown the other layout.
        if (TextUtils.isEmpty(data.image)) {
            holder.setViewVisible(View.VISIBLE, R.id.item_check_dorm);
            holder.setViewVisible(View.GONE, R.id.item_check_school);
            //时间
            holder.setTextViewText(R.id.item_check_dorm_time, sFullTime);
            //内容
            holder.setTextViewText(R.id.item_check_dorm_action, data.action);


        } else {
            holder.setViewVisible(View.GONE, R.id.item_check_dorm);
            holder.setViewVisible(View.VISIBLE, R.id.item_check_school);


            final ImageView imageView = (ImageView) holder.getView(R.id.item_check_image);
            // mtype picks an icon: 1 gives in_school, 2 gives out_school and any other value gives
            // moment. The icon stays visible until the Glide load below replaces it, or the error
            // drawable does if the load fails.
            switch (data.mtype) {
                case 1:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.in_school));
                    break;
                case 2:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.out_school));
                    break;
                default:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.moment));
                    break;
            }
            Log.e(TAG, "convert: " + AttachHelper.getUrlByExtForIschool(data.image, "min", true));
            // Loads through the application context with disk caching disabled, so each bind
            // fetches the thumbnail again, and with animation turned off.
            Glide.with(Utils.getContext())
                    .load(AttachHelper.getUrlByExtForIschool(data.image, "min", true))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(ResourceHelper.getDrawable(R.drawable.item_logo))
                    .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                        // Only sets the loaded drawable, which replaces the mtype icon set above.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
            //内容
            holder.setTextViewText(R.id.item_check_action, data.action);
            //时间
            holder.setTextViewText(R.id.item_check_time, sFullTime);
        }

        //item 的position
        int position = holder.getAdapterPosition();
        //非第一条消息时，检查日期是否与前一条相同
        if (position != 0
                && date.equals(TimeUtils.millis2StringIschool(mData.get(position - 1).createTs, "yyyy:MM:dd"))) {
            // INVISIBLE rather than GONE keeps the date column's space, so rows stay aligned.
            // Example: if items 3 and 4 share a date, row 4 hides its date, and row 3 shows its
            // date unless item 2 is also on that day.
            holder.setViewVisible(View.INVISIBLE, R.id.item_check_date);
        } else {
            //日期——日、月
            holder.setViewVisible(View.VISIBLE, R.id.item_check_date);
            // Day and month are written only when the column is shown; a hidden column keeps stale
            // text, but it cannot be seen.
            holder.setTextViewText(R.id.item_check_day, sDay);
            holder.setTextViewText(R.id.item_check_month, sMonth);
        }

        // Both containers register here, and onClick tells them apart by view id.
        holder.setOnClickListener(this, R.id.item_check_image, R.id.item_check_dorm);

    }
}
