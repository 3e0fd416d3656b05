/*
 * Shows a ranked sign-in list. Each row gets a NO.n rank taken from its position, the child's name
 * and avatar, and the current count. The holder's views are filled by ButterKnife when each holder
 * is created.
 */
package com.welnoto.ischool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconTextView;

import java.util.List;
import java.util.Locale;

public class SignInListAdapter extends RecyclerView.Adapter<SignInListAdapter.SignInListViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and no row is ever bound.
     */
    private List<TopSignIn> mTopSignIns;


    public SignInListAdapter(List<TopSignIn> topSignIns) {
        this.mTopSignIns = topSignIns;
    }

    @NonNull
    @Override
    public SignInListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInListViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_item_sign, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SignInListViewHolder holder, int position) {
        TopSignIn topSignIn = mTopSignIns.get(position);
        // The rank is the position plus one, so the first row reads NO.1 and the tenth reads
        // NO.10.
        holder.textTrophy.setText(String.format(Locale.CHINA, "NO.%d", position + 1));
        holder.textNum.setText(String.valueOf(topSignIn.nowCount));
        holder.textName.setText(topSignIn.childInfo.userName);
        // The avatar is loaded through GlideUtil from the child's icon.
        GlideUtil.setAvatar(topSignIn.childInfo.icon, holder.imageAvatar);
    }

    @Override
    public int getItemCount() {
        return mTopSignIns == null ? 0 : mTopSignIns.size();
    }

    /**
     * The fields are package-private so the binding class in this package can assign them.
     */
    public static class SignInListViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.item_sign_trophy_icon)
        IconTextView iconTrophy;
        @BindView(R.id.item_sign_trophy_text)
        TextView textTrophy;
        @BindView(R.id.item_sign_avatar)
        CircleImageView imageAvatar;
        @BindView(R.id.item_sign_name)
        TextView textName;
        @BindView(R.id.item_sign_total)
        TextView textTotal;
        @BindView(R.id.item_sign_num)
        TextView textNum;

        public SignInListViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView. Each id must exist in the layout, or
            // binding throws.
            ButterKnife.bind(this, itemView);
        }
    }

}
