/*
 * Wraps one inflated row for CommonRecyclerAdapter and caches its child views by id, so binding a
 * recycled row again skips findViewById. The setters return the holder so calls can be chained,
 * and most of them take several ids to give the same value to each view. The adapter writes
 * position on every bind, and setOnClickListener reads it when the listeners are attached.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用viewHolder
 */

public class CommonRecyclerHolder extends RecyclerView.ViewHolder {

    public View mConvertView;
    public int position;

    /**
     * Cache of views by id. If a lookup finds nothing, null is stored, and that id is searched
     * again on the next call.
     */
    private SparseArray<View> mViews;

    public CommonRecyclerHolder(View view){
        super(view);
        mConvertView = view;
        mViews = new SparseArray<>();
    }

    /**
     * 通过view的id获取对应的控件,如果没有则加入views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId){
        View view = mViews.get(viewId);
        if (view == null){
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T)view;
    }

    /**
     * 设置TextView的text
     */
    public CommonRecyclerHolder setTextViewText(@IdRes int viewId, String text){
        TextView tv = getView(viewId);
        // Null or empty text shows a single space, so a recycled row never keeps the text of the
        // item it showed before.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else {
            tv.setText(" ");
        }
        return this;
    }

    /**
     * 设置view的点击事件
     * @param listener OnClickWithPositionListener
     */
    public CommonRecyclerHolder setOnClickListener(ListenerWithPosition.OnClickWithPositionListener listener, @IdRes int... viewId){
        // All the given ids share one listener, and it keeps the position as it is now. Call this
        // inside convert, after the adapter has set position for the current bind.
        ListenerWithPosition l = new ListenerWithPosition(position, this);
        l.setOnClickListener(listener);
        for (int id : viewId) {
            getView(id).setOnClickListener(l);
        }
        return this;
    }

    public CommonRecyclerHolder setTextColor(int color, @IdRes int... viewId){
        for (int id : viewId) {
            TextView tv = getView(id);
            tv.setTextColor(color);
        }
        return this;
    }

    public CommonRecyclerHolder setViewVisible(int visibility, @IdRes int... viewId){
        for (int id : viewId) {
            getView(id).setVisibility(visibility);
        }
        return this;
    }
}
