/*
 * Shows a grid of user avatars taken from mPraiseList. The grid grows in steps of 12: getCount
 * limits the visible count by mSize and by 500. Callers can compare getResultSize, the total, with
 * getAddSize, the current limit, to decide whether to offer more. Tapping an avatar opens
 * MyHomePageActivity with that user's uid under "EXTRA_DATA_UID".
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.view.CircleImageView;

import java.util.List;

public class MyDetaiMoreImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBase> mPraiseList;
    /**
     * The first page shows up to 12 avatars.
     */
    private int mSize = 12;
    private MoreImageGridViewHolder mViewHolder;
    private View mView;

    public MyDetaiMoreImageGridAdapter(Context mContext, List<UserBase> list) {
        this.mContext = mContext;
        this.mPraiseList = list;
    }

    /**
     * This only raises the limit. The grid grows once the caller calls notifyDataSetChanged.
     */
    public void addSize() {
        mSize = mSize + 12;
    }

    public int getResultSize() {
        if (mPraiseList == null)
            return 0;
        else
            return mPraiseList.size();
    }

    public int getAddSize() {
        return mSize;
    }

    @Override
    public int getCount() {
        if (mPraiseList == null) return 0;
        // With 30 users, an mSize of 12 shows 12 and an mSize of 36 shows 30. The 500 cap applies
        // only when mSize is at least the list size: with 600 users, an mSize of 504 returns 504
        // from the first branch, while an mSize of 612 returns 500.
        if (mSize < mPraiseList.size()) {
            return mSize;
        } else if(500 < mPraiseList.size()){
            return 500;
        } else {
            return mPraiseList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mPraiseList == null) return null;
        return mPraiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attach set to false keeps the row's layout params.
            mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_headitemopen, parent, false);
            mViewHolder = new MoreImageGridViewHolder(mView);
            mView.setTag(mViewHolder);
        } else {
            mView = convertView;
            mViewHolder = (MoreImageGridViewHolder) mView.getTag();
        }

        Glide.with(mContext).load(mPraiseList.get(position).icon).into(mViewHolder.mCircleImageView);
        mViewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MyHomePageActivity.class);
                // The uid is read from the list at click time, using the position captured at bind
                // time.
                intent.putExtra("EXTRA_DATA_UID", mPraiseList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
        return mView;
    }

    /**
     * Caches the avatar view as the row's tag, so recycled cells skip findViewById.
     */
    class MoreImageGridViewHolder {
        CircleImageView mCircleImageView;

        public MoreImageGridViewHolder(View view) {
            this.mCircleImageView = (CircleImageView) view.findViewById(R.id.HeadView);
        }
    }
}
