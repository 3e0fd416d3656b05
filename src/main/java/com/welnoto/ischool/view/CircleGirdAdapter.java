/*
 * Fills a grid with images: each string in the list is passed through AttachHelper.getMlogoUrl and
 * loaded by Glide into a recycled cell. A default image shows while loading and on error. Each
 * cell keeps its holder as the view tag, so recycled cells skip the view lookup.
 */
package com.welnoto.ischool.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import java.util.List;

/**
 * 预览图片Adapter
 */
public class CircleGirdAdapter extends BaseAdapter {

    private Viewholder viewholder;
    private List<String> mImages;
    private LayoutInflater mInflater;

    /**
     * Keeps the given list itself, so later changes to it show up once the adapter is notified.
     */
    public CircleGirdAdapter(List<String> images, LayoutInflater inflater) {
        mImages = images;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mInflater.inflate(R.layout.view_circle_item_imagegrid_child, null);

            viewholder.mCircle_gridimage_item = (ImageView) convertView.findViewById(R.id.circle_gridimage_item);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // Loads on every call, including for recycled cells, so the new request replaces whatever
        // the cell showed before.
        Glide.with(parent.getContext())
                .load(AttachHelper.getMlogoUrl(mImages.get(position)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(viewholder.mCircle_gridimage_item);
        
        return convertView;
    }

    /**
     * girdview的item布局
     */
    static public class Viewholder {
        public ImageView mCircle_gridimage_item;
    }
}
