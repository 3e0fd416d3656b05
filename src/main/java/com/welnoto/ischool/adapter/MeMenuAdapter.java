/*
 * Feeds a list of menu items to a list view, one row per item. Each row shows the item's name and
 * an icon loaded by Glide from its URL. Clicking a row hands the item's uri to
 * SchemeParserManager, with the item's name under the key "title". Rows are recycled: a
 * ButterKnife-bound ViewHolder is stored as the row's tag and reused. mViewHolder only holds
 * whichever holder was used last.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeMenuAdapter extends BaseAdapter{

    private List<MeMenuGroup.MenuItem> mDataList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ViewHolder mViewHolder;

    public MeMenuAdapter(Context context, List<MeMenuGroup.MenuItem> dataList) {
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, so later changes by the caller show once the adapter is told the data
        // changed.
        mDataList = dataList == null ? new ArrayList<MeMenuGroup.MenuItem>() : dataList;
        // The inflater comes from the application context, while the passed context is kept for
        // Glide and for opening schemes.
        mLayoutInflater = LayoutInflater.from(App.getAppContext());
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mDataList == null){
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        if (mDataList == null){
            return null;
        }
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when items move.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null){
            // New rows are inflated without a parent. The holder binds its views once and is
            // stored as the tag, so recycled rows skip the lookups.
            view = mLayoutInflater.inflate(R.layout.view_me_menu_item,null);
            mViewHolder = new ViewHolder(view);
            view.setTag(mViewHolder);
        } else{
            mViewHolder = (ViewHolder) view.getTag();
        }

        // A null item skips all binding, so a recycled row keeps whatever it showed for an earlier
        // item.
        final MeMenuGroup.MenuItem item = mDataList.get(i);
        if (item != null && mViewHolder != null){
            // The divider is hidden for every row.
            mViewHolder.mDivider.setVisibility(View.GONE);
            mViewHolder.mTvTitle.setText(item.name);
            Glide.with(mContext).load(item.iconUrl).into(mViewHolder.mIvIcon);
            // Each bind sets a fresh listener that replaces the recycled row's old one, so a click
            // always uses this row's own item.
            mViewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("title", item.name);
                    SchemeParserManager.showScheme(mContext,item.uri,param);
                }
            });
        }

        return view;
    }

    class ViewHolder {

        @BindView(R.id.divider_view)
        View mDivider;
        @BindView(R.id.menu_item)
        LinearLayout mLlItem;
        @BindView(R.id.menu_icon)
        ImageView mIvIcon;
        @BindView(R.id.menu_title)
        TextView mTvTitle;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
