/*
 * A RecyclerView grid whose own adapter draws mData, the only list of pictures, plus an optional
 * trailing add cell. Every setter that changes what cells look like redraws the whole grid, and
 * data changes go through dataChanged() so the listener hears about them. Drag moves edit mData in
 * place and send only a move notice. A position at or past mData.size() always means the add cell,
 * which is why the touch helper and the bind code both compare against that size. Deletion is left
 * to the Delegate, which gets mData itself and may call removeItem.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可编辑的九宫格：shows the chosen pictures (local paths or urls) three to a row, at most
 * maxItemCount; when editable each has a delete mark, with plusEnable a "+" cell follows while
 * there is room, and with sortable a long press drags a picture to another place. Taps go to the
 * {@link Delegate}; every change of the data is told to the {@link CheckDataListener}.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    private static final int COLUMNS = 3;

    /**
     * Delegate callbacks receive this list itself, not a copy.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    private final PhotoAdapter mAdapter = new PhotoAdapter();
    private final ItemTouchHelper mTouchHelper;
    /**
     * Only decides when the add cell appears; setData does not trim to it.
     */
    private int mMaxItemCount = 9;
    private boolean mEditable = true;
    private boolean mPlusEnable = true;
    /**
     * Read by the touch helper at each long press, so changing it needs no redraw.
     */
    private boolean mSortable = true;
    private Delegate mDelegate;
    private CheckDataListener mCheckDataListener;

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setAdapter(mAdapter);
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                return mSortable && mEditable;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull ViewHolder holder) {
                // The add cell reports no movement flags, so it can never be picked up.
                return holder.getAdapterPosition() < mData.size() ? super.getMovementFlags(rv, holder) : 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
                int f = from.getAdapterPosition();
                int t = to.getAdapterPosition();
                // Dropping onto the add cell is refused, so the add cell stays last.
                if (t >= mData.size()) {
                    return false;
                }
                // Remove then insert shifts the pictures in between: moving 0 to 2 in [A,B,C]
                // gives [B,C,A]. Only a move notice is sent, so CheckDataListener is not told
                // about reorders.
                mData.add(t, mData.remove(f));
                mAdapter.notifyItemMoved(f, t);
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder holder, int direction) {
            }
        });
        mTouchHelper.attachToRecyclerView(this);
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        // The item count depends on these flags, so every cell is rebound.
        mAdapter.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        mAdapter.notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        mAdapter.notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        mSortable = sortable;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setCheckDataListener(CheckDataListener listener) {
        mCheckDataListener = listener;
    }

    /** Shows these pictures (a copy of the list; null shows none). */
    public void setData(ArrayList<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        dataChanged();
    }

    public void removeItem(int position) {
        // The position must be inside mData; the add cell's position is out of range for the list.
        mData.remove(position);
        dataChanged();
    }

    private void dataChanged() {
        mAdapter.notifyDataSetChanged();
        if (mCheckDataListener != null) {
            mCheckDataListener.checkHasData();
        }
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);

        void onLongClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);
    }

    /** Told after every change of the pictures shown. */
    public interface CheckDataListener {
        void checkHasData();
    }

    private class PhotoAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // One extra cell only when editable, the add cell is enabled and there is room: 4 of 9
            // gives 5 cells, 9 of 9 gives 9.
            return mData.size() + (mEditable && mPlusEnable && mData.size() < mMaxItemCount ? 1 : 0);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Square cells a third of the grid's width, e.g. 1080 gives 360; before the grid is
            // measured (width 0) they fall back to WRAP_CONTENT.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            cell.setPadding(4, 4, 4, 4);
            // The image is added as child 0 and the mark as child 1; onBindViewHolder reads them
            // by index, so this order matters.
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mark = new TextView(parent.getContext());
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(Color.WHITE);
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            // Add cell: clears any picture left from a recycled holder and replaces the old
            // listeners so a stale delete or long-click cannot fire.
            if (position >= mData.size()) {
                image.setImageDrawable(null);
                image.setBackgroundColor(Color.LTGRAY);
                mark.setText("+");
                mark.setTextColor(Color.DKGRAY);
                mark.setOnClickListener(null);
                cell.setOnClickListener(v -> {
                    if (mDelegate != null) {
                        mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v,
                                holder.getAdapterPosition(), mData);
                    }
                });
                cell.setOnLongClickListener(null);
                return;
            }
            String model = mData.get(position);
            image.setBackgroundColor(Color.TRANSPARENT);
            // The size argument is the cell width, or 200 when the width is WRAP_CONTENT, which is
            // negative.
            BGAImage.display(image, R.mipmap.default_image, model,
                    cell.getLayoutParams().width > 0 ? cell.getLayoutParams().width : 200);
            mark.setText(mEditable ? "×" : "");
            mark.setTextColor(Color.WHITE);
            mark.setBackgroundColor(mEditable ? Color.argb(160, 0, 0, 0) : Color.TRANSPARENT);
            // A non-editable grid drops the delete listener, so its empty mark does nothing.
            mark.setOnClickListener(!mEditable ? null : v -> {
                // The position is read at tap time, not bind time, because drags move holders
                // without rebinding. -1 or the add cell's index is ignored.
                int p = holder.getAdapterPosition();
                if (mDelegate != null && p >= 0 && p < mData.size()) {
                    mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mData.get(p), mData);
                }
            });
            cell.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (mDelegate != null && p >= 0 && p < mData.size()) {
                    mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mData.get(p), mData);
                }
            });
            cell.setOnLongClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (mDelegate != null && p >= 0 && p < mData.size()) {
                    mDelegate.onLongClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mData.get(p), mData);
                }
                return true;
            });
        }
    }
}
