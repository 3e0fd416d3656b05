/*
 * Keeps a filtered list of menu groups and binds one row per group: the group's title, an optional
 * action on the title, and a grid of app cells. The grid is rebuilt from scratch on every bind.
 * setData and setTitleIconListener both redraw every row. The title listener is attached only
 * during bind, so changing it relies on that redraw to reach rows already on screen.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app groups of a home screen: per group its title and a four-column grid of its apps (icon,
 * name, a dot while showRed). Groups without apps are left out. A tap on an app opens its url
 * through the scheme parser; the title's optional action (its icon text, e.g. edit) calls the
 * title icon listener.
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final String mTitleIconText;
    /**
     * Holds only groups whose list is non-null and non-empty. Adapter positions index into this
     * list, and the caller's list is not kept.
     */
    private final List<NewMenuModel> mData = new ArrayList<>();
    /**
     * May be null. It is attached to each title action in onBindViewHolder, not when it is set.
     */
    private View.OnClickListener mTitleIconListener;

    public HomeCategoryAdapter(Context context) {
        this(context, null);
    }

    /**
     * @param titleIconText the text of each group title's action; null for none
     */
    public HomeCategoryAdapter(Context context, String titleIconText) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTitleIconText = titleIconText;
    }

    /**
     * Shows the groups; null shows none.
     */
    public void setData(List<NewMenuModel> data) {
        // Clearing first makes each call replace the groups rather than add to them. Groups with a
        // null or empty list are skipped, so the bind loop over menu.list never sees a null list.
        mData.clear();
        if (data != null) {
            for (NewMenuModel menu : data) {
                if (menu.list != null && !menu.list.isEmpty()) {
                    mData.add(menu);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setTitleIconListener(View.OnClickListener listener) {
        mTitleIconListener = listener;
        // A redraw is needed because existing rows only pick up the new listener when they are
        // bound again.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.layout_item_home_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewMenuModel menu = mData.get(position);
        holder.title.setText(menu.title);
        // An empty text hides the action just as null does, so the listener is never attached in
        // that case.
        if (TextUtils.isEmpty(mTitleIconText)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setText(mTitleIconText);
            holder.icon.setOnClickListener(mTitleIconListener);
        }
        // A recycled holder still holds the previous group's cells, so they are removed first to
        // keep apps from piling up.
        holder.grid.removeAllViews();
        for (final NewMenuModel.NewMenuItem item : menu.list) {
            View view = mInflater.inflate(R.layout.layout_item_home_menu, holder.grid, false);
            // The params are copied from the inflated cell and then changed. Width 0 with weight 1
            // on an undefined column makes every cell take an equal share of the row's width.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(view.getLayoutParams());
            params.width = 0;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            ((TextView) view.findViewById(R.id.menu_title)).setText(item.title);
            GlideUtil.setRawImage(item.icon, (ImageView) view.findViewById(R.id.menu_icon));
            view.findViewById(R.id.menu_red).setVisibility(item.showRed ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new map is built on each tap. It passes the app's title to the scheme
                    // handler under the key "title", along with the app's url.
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", item.title);
                    SchemeParserManager.showScheme(mContext, item.url, params);
                }
            });
            // The cell is added with the new params rather than its inflated ones, so the
            // equal-width column weight takes effect.
            holder.grid.addView(view, params);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView icon;
        final GridLayout grid;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.category_title);
            icon = itemView.findViewById(R.id.category_icon);
            grid = itemView.findViewById(R.id.category_grid);
        }
    }
}
