/*
 * Binds each notification to a row showing a thumbnail, action text and formatted time, and opens
 * a full-screen gallery when a row is tapped. convert fills each row and registers the adapter
 * itself as the row's click listener. onClick then builds the gallery list from all items and
 * passes the tapped position as the starting index.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.TimeUtils;

import java.util.ArrayList;

public class IschoolRecyclerAdapter extends CommonRecyclerAdapter<IschoolNotify> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {
    public IschoolRecyclerAdapter(Context context) {
        super(context, null, R.layout.item_ischool);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        // One large-image URL per item in mData, in adapter order, so the tapped position can
        // serve as an index into this list.
        ArrayList<String> urls = new ArrayList<>();
        for (IschoolNotify item : mData) {
            urls.add(AttachHelper.getBigUrl(item.image));
        }

        Intent intent = new Intent(mContext, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL", true);
        mContext.startActivity(intent);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, IschoolNotify data) {
        // A null item binds nothing, so a reused row keeps whatever it showed before.
        if (data == null) {
            return;
        }
        GlideUtil.setMinImage(data.image, (ImageView) holder.getView(R.id.ischool_image));
        holder.setTextViewText(R.id.ischool_action, data.action);
        holder.setTextViewText(R.id.ischool_time, TimeUtils.millis2StringIschool(data.createTs));
        // The listener sits on the whole item container, so a tap anywhere on the row opens the
        // gallery.
        holder.setOnClickListener(this, R.id.ischool_item);
    }
}
