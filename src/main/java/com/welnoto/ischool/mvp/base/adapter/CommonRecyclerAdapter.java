package com.welnoto.ischool.mvp.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用adapter
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter{

    protected Context mContext;

    public List<T> mData;

    private int layoutId;

    /**
     * A null or empty list adds nothing but still refreshes the whole list. New items are reported
     * as inserted from the old size, so appending 3 items to 5 reports positions 5 to 7.
     */
    public void addData(List<T> data){
        int oldSize = mData.size();
        if (data == null || data.size() == 0){
            notifyDataSetChanged();
        }else {
            mData.addAll(data);
            notifyItemRangeInserted(oldSize, data.size());
        }

    }

    /**
     * Clears in place, so a list passed to the constructor is emptied too, since the adapter keeps
     * that same list. The whole list is refreshed, as the old rows go.
     */
    public void setData(List<T> data){
        mData.clear();
        notifyDataSetChanged();
        addData(data);
    }

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId){
        this.mContext = context;
        // A null list becomes an empty one, so mData is never null after construction.
        this.mData = data == null ?  new ArrayList<T>(): data;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);

        CommonRecyclerHolder holder = new CommonRecyclerHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommonRecyclerHolder){
            CommonRecyclerHolder startHolder = (CommonRecyclerHolder) holder;
            // Records the position at bind time; it goes stale if items move without being
            // rebound.
            startHolder.position = holder.getAdapterPosition();

            convert(startHolder, mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * 给item填充数据
     * @param holder viewHolder
     * @param t data
     */
    public abstract void convert(CommonRecyclerHolder holder, T t);
}
