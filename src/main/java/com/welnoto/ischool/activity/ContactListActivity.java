/*
 * Lists the user's contacts for picking, filtered to one class when a group id is given. Users
 * passed in as already chosen are held as uids in mChosen; they show ticked and ignore taps. A tap
 * on any other row toggles that user in mPicked and redraws the row. The right title button
 * returns a copy of mPicked and closes the screen.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择联系人: the user's contacts (those of one class, or all for 0) to pick from. The users already
 * chosen (a chat's members) show ticked and stay so; done hands back only the newly picked ones
 * ("select_data", a ContactUser.SelectListUser).
 */
public class ContactListActivity extends ActivityBase {
    /**
     * Intent key for the users already chosen, stored as a ContactUser.SelectListUser.
     */
    private static final String EXTRA_CHOSEN = "chosen";
    private static final String EXTRA_GROUP_ID = "group_id";

    private final List<User> mContacts = new ArrayList<>();
    /**
     * Uids of the users passed in. Holding ids means a match doesn't depend on the server
     * returning the same User objects.
     */
    private final Set<Long> mChosen = new HashSet<>();
    /**
     * Users picked on this screen, in tap order; only this list is returned.
     */
    private final List<User> mPicked = new ArrayList<>();
    private RecyclerView.Adapter<ContactHolder> mAdapter;

    /** Opens the picker for a result under requestCode, with "chosen" already ticked. */
    public static void startSelect(Activity activity, ContactUser.SelectListUser chosen, int requestCode, long groupId) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra(EXTRA_CHOSEN, chosen);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra or a null list means nothing is preset; null entries are skipped.
        ContactUser.SelectListUser chosen = (ContactUser.SelectListUser) getIntent().getSerializableExtra(EXTRA_CHOSEN);
        if (chosen != null && chosen.users != null) {
            for (User user : chosen.users) {
                if (user != null) {
                    mChosen.add(user.uid);
                }
            }
        }
        titleBar.setTitle(R.string.contact_list_title);
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getResourceString(R.string.contact_list_done));
        titleBar.setRightButtonOnClickListener(v -> {
            ContactUser.SelectListUser picked = new ContactUser.SelectListUser();
            // The result gets a new list copied from mPicked at the moment of the tap.
            picked.users = new ArrayList<>(mPicked);
            setResult(RESULT_OK, new Intent().putExtra("select_data", picked));
            finish();
        });

        RecyclerView list = findViewById(R.id.contact_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<ContactHolder>() {
            @Override
            public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, parent, false));
            }

            @Override
            public void onBindViewHolder(ContactHolder holder, int position) {
                holder.bind(mContacts.get(position));
            }

            @Override
            public int getItemCount() {
                return mContacts.size();
            }
        };
        list.setAdapter(mAdapter);

        // 0, which is also the default when the caller passes none, shows every contact.
        final long groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);
        AppService.getInstance().getContactV2ListAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>() {
            @Override
            public void onComplete(ApiDataResult<List<User>> result) {
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showWarning(result.resultMsg);
                    return;
                }
                for (User user : result.data) {
                    // With a group id, a user is kept only when it has group identities and
                    // User.getGroup for that id yields a gid equal to it. For example, groupId 12
                    // keeps users whose getGroup(..., 12).gid is 12.
                    if (groupId == 0 || (user.groupsIdentity != null && User.getGroup(user.groupsIdentity, groupId).gid == groupId)) {
                        mContacts.add(user);
                    }
                }
                // mContacts starts empty and is filled only here, so the list is blank until the
                // server answers.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private class ContactHolder extends RecyclerView.ViewHolder {
        private final CircleImageView mAvatar;
        private final TextView mName;
        private final TextView mMark;

        ContactHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.item_contact_index).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_contact_msg).setVisibility(View.GONE);
            mAvatar = itemView.findViewById(R.id.item_contact_avatar);
            mName = itemView.findViewById(R.id.item_contact_name);
            mMark = itemView.findViewById(R.id.item_contact_select);
        }

        void bind(final User user) {
            GlideUtil.setAvatar(user.icon, mAvatar);
            mName.setText(user.userName);
            // Preset users are looked up by uid. A user picked here is found in mPicked by
            // List.contains, which compares with User.equals.
            final boolean chosen = mChosen.contains(user.uid);
            mMark.setText(chosen || mPicked.contains(user) ? R.string.contact_list_selected : R.string.contact_list_unselected);
            // already a member: ticked in grey, it can't be unticked
            mMark.setTextColor(getResourceColor(chosen ? R.color.im_text_light : R.color.main_color));
            itemView.setOnClickListener(v -> {
                // Preset users can't be unpicked or picked a second time.
                if (chosen) {
                    return;
                }
                // remove returns false when the user wasn't picked, so one tap picks the user and
                // the next tap unpicks.
                if (!mPicked.remove(user)) {
                    mPicked.add(user);
                }
                // Only this row is redrawn; bind runs again and sets the mark from mPicked.
                mAdapter.notifyItemChanged(getAdapterPosition());
            });
        }
    }
}
