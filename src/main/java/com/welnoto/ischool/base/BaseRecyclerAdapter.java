/*
 * Generic RecyclerView adapter over a caller-owned list that inflates one item layout and leaves
 * binding to the subclass's convert. An optional header view takes adapter position 0, so while it
 * is set the item count, the view type and every list index are shifted by one; getRealPosition
 * maps back. Each bind installs click and long-click handlers that read the adapter position at
 * click time through the RecyclerView captured in onAttachedToRecyclerView. insert and delete edit
 * the list and send the matching notifications.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private static final String TAG = "BaseRecyclerAdapter";
    private Context context;

    private List<T> list;

    private int itemLayoutId;
    private LayoutInflater inflater;


    private OnItemClickListener listener;
    /**
     * Set only while attached; the click handlers do nothing while it is null.
     */
    private RecyclerView recyclerView;

    private OnItemLongClickListener longClickListener;

    private boolean isScrolling;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;
    }

    private View mHeaderView;
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_NORMAL = 1;

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);//刷新
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Turns an adapter position into a list index: with a header, adapter position 3 maps to index
     * 2, and position 0, the header itself, maps to -1.
     */
    public int getRealPosition(int position) {
        if (mHeaderView != null) {
            return position - 1;
        }
        return position;
    }


    /**
     * position is a list index; with a header set it is shifted by one to give the adapter position.
     */
    public void insert(T data, int position) {
        list.add(position, data);
        notifyItemInserted(mHeaderView != null ? position + 1 : position);
    }

    public void delete(int position) {
        list.remove(position);
        int adapterPosition = mHeaderView != null ? position + 1 : position;
        notifyItemRemoved(adapterPosition);
        if (position != list.size()) { // 如果移除的是最后一个，忽略
            // With a header, deleting index 1 from five items leaves four, removes adapter
            // position 2 and then rebinds three rows from adapter position 2, so the rows below
            // pick up their new positions.
            notifyItemRangeChanged(adapterPosition, list.size() - position);
        }
    }


    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // Every header holder wraps the one mHeaderView instance instead of inflating a new
            // view.
            return BaseRecyclerHolder.getRecyclerHolder(context, mHeaderView);
        }
        View convertView = inflater.inflate(itemLayoutId, parent, false);

        return BaseRecyclerHolder.getRecyclerHolder(context, convertView);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, final int position) {

        // The header holder gets no listeners and no convert call.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        final int pos = getRealPosition(position);
        Log.e(TAG, "onBindViewHolder: pos:"+position+",position:"+pos );
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null && view != null && recyclerView != null) {
                    // The position is read at click time, not captured at bind, so it stays
                    // current after inserts and deletes; it is the adapter position, so with a
                    // header set the listener must subtract one to get a list index.
                    int position = recyclerView.getChildAdapterPosition(view);
                    listener.onItemClick(recyclerView, view, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && v != null && recyclerView != null) {
                    int position = recyclerView.getChildAdapterPosition(v);
                    longClickListener.onItemLongClick(recyclerView, v, position);
                    return true;
                }
                return false;
            }
        });
        // convert receives the list index, not the adapter position.
        convert(holder, list.get(pos), pos,isScrolling);
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? list.size() : list.size() + 1;
    }

    public abstract void convert(final BaseRecyclerHolder holder, T t, int position,boolean isScrolling);


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }
}
