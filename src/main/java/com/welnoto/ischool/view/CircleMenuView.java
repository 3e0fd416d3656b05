package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Round menu: each item (icon over name) sits on a circle, the first at the top and the rest
 * clockwise at equal angles. A tap on an item calls the listener with its index and name.
 */
public class CircleMenuView extends ViewGroup {

    public interface ItemClickListener {
        void onClickItem(int position, String name);
    }

    private ItemClickListener mListener;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param names item names, shown under the icons and passed back on a tap
     * @param icons drawable ids, one per name in the same order
     */
    public void initData(final String[] names, int[] icons) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < names.length; i++) {
            View item = inflater.inflate(R.layout.circle_menu_view_item, this, false);
            ((ImageView) item.findViewById(R.id.circle_menu_item_icon)).setImageResource(icons[i]);
            ((TextView) item.findViewById(R.id.circle_menu_item_name)).setText(names[i]);
            // The index is copied into a final, so each item's listener keeps its own.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after initData. Taps made
                    // before it is set do nothing.
                    if (mListener != null) {
                        mListener.onClickItem(position, names[position]);
                    }
                }
            });
            addView(item);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the height is unbounded, as in a scroll view, the width alone sets the size.
        // Otherwise the smaller side does. The view is always square.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        // Items take at most a third of the circle's diameter.
        int itemSpec = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // The horizontal centre is used for both axes, because the view measures itself square.
        float center = (r - l) / 2f;
        int itemSize = 0;
        for (int i = 0; i < count; i++) {
            itemSize = Math.max(itemSize, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // The radius leaves room for the largest item, so all items stay inside. For example, a
        // size of 600 with 150 px items gives a radius of 225.
        float radius = center - itemSize / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // -90° puts the first item at the top. y grows downward, so rising angles go
            // clockwise: 4 items land at the top, right, bottom and left.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            int x = (int) (center + radius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int y = (int) (center + radius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
