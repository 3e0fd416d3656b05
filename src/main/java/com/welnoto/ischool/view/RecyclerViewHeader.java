package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Header placed over the top of a vertical RecyclerView in the layout (both in one FrameLayout or
 * RelativeLayout). attachTo makes room for it above the first row and moves it with the list as
 * it scrolls, so it behaves like the list's first item.
 */
public class RecyclerViewHeader extends RelativeLayout {
    /**
     * Null until attachTo is called.
     */
    private RecyclerView mRecyclerView;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the list's LinearLayoutManager is set.
     */
    public void attachTo(RecyclerView recyclerView) {
        // Checked before any listener is added, so a failed call changes nothing.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("RecyclerViewHeader needs a LinearLayoutManager set first");
        }
        mRecyclerView = recyclerView;
        // Call attachTo once per list, because each call adds another decoration and scroll
        // listener. Only position 0 gets a top gap, the size of the header, which the header then
        // covers.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0) {
                    // getHeight() is 0 before the header is laid out. onSizeChanged redoes the
                    // offsets once the size is known.
                    outRect.top = getHeight();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                follow();
            }
        });
    }

    private void follow() {
        // The header moves up by exactly the list's scroll. For example, an offset of 120 px gives
        // a translation of -120.
        int offset = mRecyclerView.computeVerticalScrollOffset();
        setTranslationY(-offset);
        // Out of sight once scrolled past, so it no longer takes touches meant for the list.
        setVisibility(offset >= getHeight() && getHeight() > 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout counts too, when oldh is 0.
        if (mRecyclerView != null && h != oldh) {
            // The first row's top offset is the header height, so it must be laid out again.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because onSizeChanged runs inside a layout pass. The list re-lays out
                    // after that pass ends.
                    mRecyclerView.invalidateItemDecorations();
                }
            });
        }
    }
}
