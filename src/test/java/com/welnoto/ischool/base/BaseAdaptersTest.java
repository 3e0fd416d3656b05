/*
 * Exercises the two adapter bases through anonymous subclasses whose convert writes into
 * circle_menu_item_name: BaseRecyclerAdapter with a header view in front, and BaseListAdapter with
 * row reuse. The recycler test lays out a real RecyclerView so the header and both items become
 * its children, while the list test calls getView directly.
 */
package com.welnoto.ischool.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list screens' adapters: each item is bound into its row through the row's holder. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdaptersTest {
    /**
     * A plain Activity supplies the context rows are inflated with; JUnit makes a new instance for
     * each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void recyclerAdapterBindsEachItemBelowTheHeaderAndReportsClicksByAdapterPosition() {
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(activity,
                new ArrayList<>(Arrays.asList("语文", "数学")), R.layout.circle_menu_view_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, String item, int position, boolean isScrolling) {
                // position is the item's index in the data, so the rows read "0语文" and "1数学"
                // although they sit at adapter positions 1 and 2.
                holder.setText(R.id.circle_menu_item_name, position + item);
            }
        };
        TextView header = new TextView(activity);
        adapter.setHeaderView(header);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((recyclerView, itemView, position) -> clicked.add(position));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Measuring and laying out at exactly 480 by 800 px makes the RecyclerView create its
        // child views; until then getChildCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("0语文", name(list.getChildAt(1)));
        assertEquals("1数学", name(list.getChildAt(2)));
        list.getChildAt(2).performClick();
        // The click listener receives adapter position 2, which counts the header, and
        // getRealPosition(2) maps it back to data index 1.
        assertEquals(Arrays.asList(2), clicked);
        assertEquals(1, adapter.getRealPosition(2));
    }

    @Test
    public void listAdapterFillsRowsAndReusesARowWithItsHolder() {
        List<String> data = new ArrayList<>(Arrays.asList("语文", "数学"));
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, data, R.layout.circle_menu_view_item) {
            @Override
            public void convert(BaseListViewHolder holder, String item, int position) {
                holder.setText(R.id.circle_menu_item_name, item);
            }
        };
        ListView parent = new ListView(activity);

        View row = adapter.getView(0, null, parent);
        assertEquals("语文", name(row));
        // Passing the earlier row as convertView returns that same view, rebound to item 1.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("数学", name(row));
        // The adapter reads the list it was given, so an item added to data shows in getCount and
        // getItem without a new adapter.
        data.add("英语");
        assertEquals(3, adapter.getCount());
        assertEquals("英语", adapter.getItem(2));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.circle_menu_item_name)).getText().toString();
    }
}
