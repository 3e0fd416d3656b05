/*
 * Shows the "mine" tab's server-supplied menu as a vertical list. setData copies the given items
 * into the adapter's own list and redraws every row. onBindViewHolder fills a recycled row and
 * attaches a click listener for that row's current item. The listener hands the item's uri to
 * SchemeParserManager with a "title" parameter.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's menu of the "mine" tab: one row per item (icon, name, a divider above all but the
 * first); a tap opens the item's uri through the scheme parser with its name as the title.
 */
public class MineMenuAdapter extends RecyclerView.Adapter<MineMenuAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter's own list: setData copies into it, so later changes to the caller's list do not
     * reach the adapter until setData is called again.
     */
    private final List<MeMenuGroup.MenuItem> mData = new ArrayList<>();

    public MineMenuAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<MeMenuGroup.MenuItem> data) {
        mData.clear();
        // null acts as an empty menu and clears all rows.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_me_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MeMenuGroup.MenuItem item = mData.get(position);
        // Set on every bind, both ways, because a holder once used at position 0 may later show
        // position 3, and the reverse.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.title.setText(item.name);
        GlideUtil.setRawImage(item.iconUrl, holder.icon);
        // A new listener per bind captures this item, so a recycled row opens what it now shows,
        // not what it showed before.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("title", item.name);
                SchemeParserManager.showScheme(mContext, item.uri, params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View divider;
        final View item;
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider_view);
            item = itemView.findViewById(R.id.menu_item);
            icon = itemView.findViewById(R.id.menu_icon);
            title = itemView.findViewById(R.id.menu_title);
        }
    }
}
