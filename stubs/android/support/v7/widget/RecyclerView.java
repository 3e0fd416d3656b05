package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (recyclerview-v7, which no registry serves), for
 * material-dialogs 0.9.6.0 (served), whose list dialogs inflate it (md_dialog_list) and fill it
 * through its DefaultRvAdapter. Only what those classes use: a vertical scrolling list that holds one
 * row per adapter item, made and bound by the adapter (rows are not recycled), and tells its scroll
 * listeners when it scrolls.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout mRows;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecycler = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecycler = this;
        }
        fill();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        if (layout != null) {
            layout.mRecycler = this;
        }
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    /** Makes and binds a row for every item of the adapter. */
    @SuppressWarnings("unchecked")
    private void fill() {
        mRows.removeAllViews();
        mHolders.clear();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mRows, 0);
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            mRows.addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    private void rebind(int position) {
        if (position < 0 || position >= mHolders.size()) {
            fill();
            return;
        }
        mAdapter.onBindViewHolder(mHolders.get(position), position);
    }

    /** The list's items: how many, their rows, and what changed. */
    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecycler != null) {
                mRecycler.fill();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecycler != null) {
                mRecycler.rebind(position);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    /** One row: its view and the item it shows. */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    /** How the rows are laid out; this list lays them out one under another. */
    public abstract static class LayoutManager {
        RecyclerView mRecycler;

        public boolean canScrollVertically() {
            return false;
        }

        /** Scrolls the list so that the row at position starts at its top. */
        public void scrollToPosition(int position) {
            if (mRecycler != null) {
                View row = mRecycler.mRows.getChildAt(position);
                if (row != null) {
                    mRecycler.scrollTo(0, row.getTop());
                }
            }
        }
    }

    /** Told of each scroll of the list, by how much it moved. */
    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
