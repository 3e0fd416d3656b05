package com.welnoto.ischool.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list, each row inflated from one layout and filled by convert() through a
 * BaseListViewHolder. The list is used as given, so changes to it show after notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and with a count of 0 no row is asked for.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the one layout, so the default single view type holds.
        BaseListViewHolder holder = BaseListViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Runs on every bind, recycled rows included, so it must set every view it uses.
     */
    public abstract void convert(BaseListViewHolder holder, T item, int position);
}
