/*
 * Binds each discover service item to a list row showing its logo, title and subtitle, and sends a
 * tap on the row to the item's uri through the scheme parser. The adapter registers itself as the
 * row's click listener in convert, and onClick then looks the item up by position in the shared
 * data list.
 */
package com.welnoto.ischool.mvp.module.discover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.GlideUtil;

class DiscoverAdapter extends CommonRecyclerAdapter<DiscoverServiceNew> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {


    public DiscoverAdapter(Context context) {
        // Passes no initial data; the fragment fills the list later through setData.
        super(context, null, R.layout.layout_item_find);
    }

    @Override
    public void onClick(View view, int position, CommonRecyclerHolder holder) {
        // A null entry at the clicked position is skipped rather than opened.
        DiscoverServiceNew dsn = mData.get(position);
        if (dsn != null) {
            SchemeParserManager.showScheme(mContext, dsn.uri);
        }
    }

    @Override
    public void convert(CommonRecyclerHolder holder, DiscoverServiceNew dsn) {
        if (dsn != null) {
            GlideUtil.setLogomUrlImage(dsn.image, (ImageView) holder.getView(R.id.imageView_logo));
            holder.setTextViewText(R.id.textView_title, dsn.title);
            holder.setTextViewText(R.id.textView_content, dsn.subTitle);
            // Only rows bound from a non-null item get their click listener wired to this adapter.
            holder.setOnClickListener(this, R.id.discover_item);
        }

    }
}
