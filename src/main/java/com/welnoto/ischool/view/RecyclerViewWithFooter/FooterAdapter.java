/*
 * Wraps the app's adapter and adds one extra row at the position equal to the inner count.
 * Positions 0 to n-1 go straight to the inner adapter, and position n is the footer. Because the
 * footer is last, the observer registered in the constructor can forward each inner change with
 * the same positions. For general changes, range changes and inserts, it also calls onRowsChanged
 * on the owning RecyclerViewWithFooter. The footer view is inflated here, but its content is
 * filled on every bind by the owner's bindFooter.
 */
package com.welnoto.ischool.view.RecyclerViewWithFooter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * The adapter RecyclerViewWithFooter shows: the app's adapter followed by one footer row, with the
 * app adapter's changes passed on.
 */
class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer's view type; it must not equal any type the inner adapter returns, or footer and
     * rows would share holders.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter mAdapter;
    private final RecyclerViewWithFooter mRecyclerView;

    FooterAdapter(RecyclerView.Adapter adapter, RecyclerViewWithFooter recyclerView) {
        mAdapter = adapter;
        mRecyclerView = recyclerView;
        // RecyclerView rejects a change to stable ids once observers are registered, so this runs
        // before the wrapper is attached; it mirrors the inner adapter's setting.
        setHasStableIds(adapter.hasStableIds());
        // No offset is applied to forwarded positions, because the footer always sits after every
        // inner row.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mRecyclerView.onRowsChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mRecyclerView.onRowsChanged();
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                mRecyclerView.onRowsChanged();
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mRecyclerView.onRowsChanged();
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    private boolean isFooter(int position) {
        // With 3 inner rows, positions 0 to 2 are rows and 3 is the footer; with an empty inner
        // adapter, position 0 is the footer.
        return position == mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer's id is one no row id is expected to take (RecyclerView.NO_ID is -1).
        return isFooter(position) ? Long.MIN_VALUE : mAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // ViewHolder is abstract, hence the empty anonymous subclass for the footer.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_with_footer_item, parent, false)) {
            };
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            // The owner fills the footer's view itself each time it is bound, so it can reflect
            // the owner's current state.
            mRecyclerView.bindFooter(holder.itemView);
        } else {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial binds with payloads split the same way, and the footer ignores the payloads.
        if (isFooter(position)) {
            mRecyclerView.bindFooter(holder.itemView);
        } else {
            mAdapter.onBindViewHolder(holder, position, payloads);
        }
    }
}
