/*
 * Shows image files from a list of paths, one RecyclerView row each. setData stores the context
 * and list and refreshes the view. Each holder inflates layout_item_image, loads the file at its
 * position with Glide, and reports taps to an optional listener with the position recorded at bind
 * time. The item count stays zero until setData has run, so no row is bound before a context
 * exists.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;

import java.io.File;
import java.util.List;

public class NewImagePickerAdapter extends RecyclerView.Adapter<NewImagePickerAdapter.ImageViewHolder> {

    /**
     * May stay null; taps are then ignored by ImageViewHolder.onClick.
     */
    private OnRecyclerViewItemClickListener listener;
    private Context mContext;
    private List<String> mPaths;

    public NewImagePickerAdapter() {

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 对外提供的数据给Adapter的方法
     * @param context 用于加载图片的上下文
     * @param paths 图片路径列表
     */
    public void setData(Context context, List<String> paths) {
        // Every later bind loads through this context's application context, so the Glide request
        // follows the application's lifecycle rather than this context's.
        mContext = context;
        // The list reference is kept as passed, so later changes to it appear only after another
        // notify call.
        mPaths = paths;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // mContext is safe to use here because getItemCount returns 0 until setData has assigned
        // it.
        holder.bind(mContext,position);
    }


    @Override
    public int getItemCount() {
        //若没加这个判断，则在设置数据之前会报空指针异常
        return mPaths == null ? 0:mPaths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        /**
         * Position recorded at the last bind; it is what onClick reports, not a value looked up at
         * tap time.
         */
        private int clickPosition;
        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView =  itemView.findViewById(R.id.iv_img);
        }

        public void bind(Context context, int position) {
            // Reassigned on every bind, but it is always this holder, so rebinding just replaces
            // the listener with itself.
            itemView.setOnClickListener(this);
            // The path is read as a local file, so paths must point to files on the device.
            Glide.with(context.getApplicationContext()).load(new File(mPaths.get(position))).into(mImageView);
            clickPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null){//这里加个非空判断防止不先设置监听器 而直接使用导致程序崩溃
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    /**
     * 条目点击的监听接口
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * position is the value captured when the row was last bound.
         */
        void onItemClick(View v, int position);
    }
}
