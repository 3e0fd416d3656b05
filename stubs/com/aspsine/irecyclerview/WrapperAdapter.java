// Stand-in for IRecyclerView (com.aspsine:irecyclerview), which no registry serves; it does only
// what this app calls.
package com.aspsine.irecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that IRecyclerView shows: row 0 is the refresh header, row 1 the added header views,
 * then the app's rows, then the load-more footer.
 */
class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int HEADER = Integer.MIN_VALUE + 1;
    private static final int LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;
    private static final int OFFSET = 2;

    private final RecyclerView.Adapter mAdapter;
    private final View mRefreshHeaderContainer;
    private final View mHeaderContainer;
    private final View mLoadMoreFooterContainer;

    WrapperAdapter(RecyclerView.Adapter adapter, View refreshHeaderContainer, View headerContainer,
                   View loadMoreFooterContainer) {
        mAdapter = adapter;
        mRefreshHeaderContainer = refreshHeaderContainer;
        mHeaderContainer = headerContainer;
        mLoadMoreFooterContainer = loadMoreFooterContainer;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + OFFSET, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + OFFSET, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + OFFSET, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + OFFSET, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * This stub only passes the call on. IRecyclerView's own adapter also gives a
     * GridLayoutManager a span lookup so the refresh header, header and load-more footer rows fill
     * a whole row; here a grid lays them out one cell wide, like ordinary rows.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + OFFSET + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return REFRESH_HEADER;
        } else if (position == 1) {
            return HEADER;
        } else if (position == getItemCount() - 1) {
            return LOAD_MORE_FOOTER;
        }
        return mAdapter.getItemViewType(position - OFFSET);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == REFRESH_HEADER) {
            view = mRefreshHeaderContainer;
        } else if (viewType == HEADER) {
            view = mHeaderContainer;
        } else if (viewType == LOAD_MORE_FOOTER) {
            view = mLoadMoreFooterContainer;
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position > 1 && position < getItemCount() - 1) {
            mAdapter.onBindViewHolder(holder, position - OFFSET);
        }
    }
}
