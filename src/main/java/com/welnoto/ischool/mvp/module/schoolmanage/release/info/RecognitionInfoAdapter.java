/*
 * Fills each grid cell with one user's rounded avatar, name and class name. CommonRecyclerAdapter
 * receives the item layout through the constructor and calls convert for each item.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecognitionInfoAdapter extends CommonRecyclerAdapter<UserInfoList.UserInfoModel> {

    public RecognitionInfoAdapter(Context context) {
        // No initial data is passed here; the list arrives later through setData from the
        // activity.
        super(context, null, R.layout.layout_item_recognition_info);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, UserInfoList.UserInfoModel model) {
        // A null entry is skipped, so its cell keeps whatever a recycled view last showed.
        if (model != null) {
            ImageView iv_avatar = holder.getView(R.id.iv_avatar);
            // Glide uses the application context, so the load is not tied to the activity. Corners
            // are rounded with radius 15 and margin 0 on all four sides, and the default avatar
            // shows while loading and if the load fails.
            Glide.with(App.getAppContext()).load(model.avatar)
                    .bitmapTransform(new RoundedCornersTransformation(App.getAppContext(), 15, 0,
                            RoundedCornersTransformation.CornerType.ALL))
                    .placeholder(R.mipmap.default_avatar)// 使用该图片作为占位符，本质也是ImageView的src
                    .error(R.mipmap.default_avatar)// 使用该图片展示加载错误，本质也是ImageView的src
                    .into(iv_avatar);

            holder.setTextViewText(R.id.tv_name, model.name);
            holder.setTextViewText(R.id.tv_className, model.class_name);
        }
    }

}
