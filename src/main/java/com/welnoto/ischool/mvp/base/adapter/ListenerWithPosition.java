/*
 * Click listener that keeps an adapter position and a holder, both fixed when it is built. On each
 * click it passes them, with the clicked view, to an OnClickWithPositionListener. If no listener
 * has been set, the click is ignored.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.view.View;

/**
 * view on click listener, 携带 adapter 的  position 位置
 */

public class ListenerWithPosition implements View.OnClickListener {

    private int mPosition;
    private OnClickWithPositionListener mOnClickListener;
    private Object mHolder;

    public ListenerWithPosition(int position, Object holder) {
        this.mPosition = position;
        this.mHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null){
            mOnClickListener.onClick(v, mPosition, mHolder);
        }
    }

    public void setOnClickListener(OnClickWithPositionListener listener){
        this.mOnClickListener = listener;
    }

    //on click interface, 带position
    public interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }
}
