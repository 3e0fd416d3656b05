package com.welnoto.ischool.view.RecyclerViewWithFooter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

/**
 * RecyclerView with a footer row after the adapter's rows, for paged lists: empty (nothing
 * shown), loading (a spinner; when it comes into sight the load-more listener is called, once
 * until new rows arrive or setLoading is called again) or end (a text such as "no more data").
 */
public class RecyclerViewWithFooter extends RecyclerView {
    static final int STATE_EMPTY = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_END = 2;

    private FooterAdapter mFooterAdapter;
    private OnLoadMoreListener mListener;
    /**
     * EMPTY until setLoading or setEnd is called.
     */
    private int mState = STATE_EMPTY;
    private String mEndText;
    /** True while the next sight of the loading footer should ask for more. */
    private boolean mArmed;

    public RecyclerViewWithFooter(Context context) {
        this(context, null);
    }

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each adapter gets a new wrapper, and null removes the footer too. getAdapter() returns
        // the wrapper, not the adapter passed in.
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter, this);
        super.setAdapter(mFooterAdapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setEmpty() {
        setState(STATE_EMPTY);
    }

    public void setLoading() {
        // Re-arms even when already loading, so the listener can be called again without new rows.
        mArmed = true;
        setState(STATE_LOADING);
    }

    public void setEnd(String text) {
        mEndText = text;
        setState(STATE_END);
    }

    private void setState(int state) {
        mState = state;
        if (mFooterAdapter != null) {
            // The footer is always the last position.
            mFooterAdapter.notifyItemChanged(mFooterAdapter.getItemCount() - 1);
        }
        // Posted so the check runs after the footer is laid out. A footer already in sight then
        // triggers a load without any scroll.
        post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    /** Rows were added or changed: the footer may ask for the next page again. */
    void onRowsChanged() {
        // Called by FooterAdapter for changed and inserted rows.
        mArmed = true;
    }

    void bindFooter(View footer) {
        View progress = footer.findViewById(R.id.recycler_view_footer_progress);
        TextView text = footer.findViewById(R.id.recycler_view_footer_text);
        // INVISIBLE keeps the footer's height, so the list's length does not jump when the state
        // changes.
        footer.setVisibility(mState == STATE_EMPTY ? View.INVISIBLE : View.VISIBLE);
        progress.setVisibility(mState == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (mState == STATE_LOADING) {
            text.setText(R.string.recycler_view_footer_loading);
        } else if (mState == STATE_END) {
            text.setText(mEndText);
        }
    }

    private void checkLoadMore() {
        if (mState != STATE_LOADING || !mArmed || mListener == null || mFooterAdapter == null
                || getChildCount() == 0) {
            return;
        }
        // The footer counts as in sight when it is the last attached child.
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last == mFooterAdapter.getItemCount() - 1) {
            // Disarmed before the call. A setLoading made inside the listener arms it again, and
            // if the footer is still in sight the posted check calls the listener once more.
            mArmed = false;
            mListener.onLoadMore();
        }
    }
}
