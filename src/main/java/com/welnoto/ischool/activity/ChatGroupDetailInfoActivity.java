/*
 * Shows a chat group's detail screen: the group id from the intent drives a two-step load that
 * first fetches the group and then fetches its member users, which fill a grid ending in an "add"
 * tile. A permission bit mask from the intent gates renaming (bit 256), exiting (bit 16) and
 * adding members (bit 4). Add and rename results come back through onActivityResult; both end in
 * updateGroup, which refetches the group by gid and version, reloads the grid and the name label,
 * and sets RESULT_OK with the new name. Exiting removes the current user on the server, then
 * deletes the local group and its messages before finishing with EXTRA_DATA_EXIT. Any change sets
 * shouldRefresh, so onDestroy broadcasts a UI update event.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatGroupDetailInfoActivity extends ActivityBase implements View.OnClickListener

{
    /**
     * Result extra key set to true when the user leaves the group, so the caller can tell an exit
     * apart from a rename.
     */
    public static final String EXTRA_DATA_EXIT = "ExitGroup";
    @BindView(R.id.mTitleBar)
    TitleView mMTitleBar;
    /**
     * Permission bit mask from the "GroupPermission" extra; the default of 0 fails every bit test
     * below, so each gated action is refused.
     */
    private long mGroupPermission;
    @BindView(R.id.mGV_DataList)
    NoScrollingGridView mGV_DataList;
    @BindView(R.id.mBtn_Start_Chat)
    Button mBtn_StartChat;
    @BindView(R.id.mBtn_ExitAndDelete)
    Button mBtn_ExitAndDelete;
    @BindView(R.id.mView_GroupName)
    RelativeLayout mView_GroupName;
    @BindView(R.id.group_name)
    TextView mTvGroupName;
    /**
     * Null until the group-load callback in initData runs, so handlers that need it return early
     * before then.
     */
    private ChatGroup mGroup;
    /**
     * Result extra key carrying the group name after a successful rename or member change.
     */
    public static final String EXTRA_DATA_GROUP_NAME = "GroupName";
    private static final int REQUEST_ADD_MEMBER = 1001;
    private static final int REQUEST_EDIT_NAME = 1002;
    private long mGID;//群id
    /**
     * Member users shown in the grid; replaced wholesale on each load and shared by reference with
     * the adapter, which appends the add tile to this same list.
     */
    private List<User> mDataList = new ArrayList<>();
    private ChatGroupDetailInfoAdapter mAdapter;
    private String mGroupName; //群聊的聊天名

    /**
     * Set by a member change, a rename or an exit; onDestroy broadcasts the UI update only when it
     * is true.
     */
    boolean shouldRefresh = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        // "GroupID" arrives as a string and is parsed here, so a missing or non-numeric extra
        // throws NumberFormatException before any view is set up.
        mGID = Long.valueOf(getIntent().getStringExtra("GroupID"));
        mGroupName = getIntent().getStringExtra("GroupName");
        mGroupPermission = getIntent().getLongExtra("GroupPermission", 0);
        // Views and listeners are set before initData starts the asynchronous loads, so clicks can
        // arrive while mGroup is still null.
        bindViews();
        setTitle();
        setListenter();
        initData();
    }

    private void setTitle(){
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setTitle(R.string.discussion_group_detail_info_activity_title);
    }


    private void bindViews() {
        // Starts non-clickable, but setOnClickListener in setListenter makes the row clickable
        // again.
        mView_GroupName.setClickable(false);
        mTvGroupName.setText(mGroupName == null ? "" : mGroupName);
    }

    private void setListenter() {
        mBtn_StartChat.setOnClickListener(this);
        mBtn_ExitAndDelete.setOnClickListener(this);
        mView_GroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming needs bit 256 of the mask; for example 272 (256 + 16) passes while 16
                // alone is refused with a warning.
                if((mGroupPermission & 256) == 0){
                    ToastyUtil.showWarning(getString(R.string.group_permission_no));
                    return;
                }
                // Tapping before the group has loaded does nothing.
                if (mGroup == null) {
                    return;
                }
                Intent intent = new Intent(ChatGroupDetailInfoActivity.this,EditGroupNameActivity.class);
                intent.putExtra("GroupName",mGroup.name);
                intent.putExtra("GroupId",mGroup.gid);
                startActivityForResult(intent,REQUEST_EDIT_NAME);
            }
        });
    }

    private void initData() {
        // Second load stage: it runs after getGroupCallback has set mGroup, whose members supply
        // the nicknames shown under each head.
        AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] result) {
                if (result == null) {
                    return;
                }
                // Wraps the array in a new ArrayList because the adapter appends the add tile, and
                // the fixed-size list from Arrays.asList would throw on add.
                mDataList = new ArrayList<>(Arrays.asList(result));
                // Passing true makes the adapter append the add tile to the end of mDataList.
                mAdapter = new ChatGroupDetailInfoAdapter(ChatGroupDetailInfoActivity.this, mDataList, mGroup.members, true);
                mAdapter.notifyDataSetChanged();
                mGV_DataList.setAdapter(mAdapter);
            }

        };

        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup result) {
                // A null group is treated as a group that has been dropped, so the screen warns
                // and closes instead of showing an empty grid.
                if (result == null) {
                    //已经被删除了
                    ToastyUtil.showWarning(getString(R.string.group_drop));
                    finish();
                    return;
                }
                mGroup = result;
                List<Long> uidList = new ArrayList<>();
                for (ChatGroup.ChatGroupMember member : result.members) {
                    uidList.add(member.uid);
                }
                // Member uids go out in member order; the users come back through
                // getUsersCallback.
                UserManager.safeGetUsersByUidsAsync(getUsersCallback, uidList);
            }
        };

        // First load stage; every later step is started from its callback.
        ChatGroupManager.safeGetChatGroupByGidAsync(mGID, getGroupCallback);
    }

    /**
     * Builds the selection dialog but shows it only when canUpdateUI allows; the dialog is
     * returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list, String cancel) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list, cancel);
        if (canUpdateUI())
            dialog.show();
        return dialog;
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_discussion_group_detail_info;
    }

    @Override
    public void onClick(View view) {
        Map<String, String> dicExtra = null;
        switch (view.getId()) {
            // Opens the chat with chat_type "2" and the id as a string, then closes this screen,
            // so it does not stay behind the chat.
            case R.id.mBtn_Start_Chat:
                dicExtra = new HashMap<>();
                dicExtra.put("chat_type", "2");
                dicExtra.put("chat_title", mGroupName);
                dicExtra.put("chatid", mGID + "");
                IntentUtil.newIntent(this, ChatActivity.class, dicExtra, 0, true);
                finish();
                break;
            case R.id.mBtn_ExitAndDelete: //删除并退出
                // Exiting needs bit 16 of the mask.
                if((mGroupPermission & 16) == 0){
                    ToastyUtil.showWarning(getString(R.string.group_permission_no));
                    return;
                }
                // The dialog offers a single "affirm" entry, so position 0 is the only
                // confirmation; the cancel label carries the delete-and-exit text.
                List<String> list = new ArrayList<>();
                list.add(ResourceHelper.getString(R.string.affirm));
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == 0) {
                            exitGroup();
                        }
                    }
                }, list, getString(R.string.discussion_group_detail_info_activity_delete_and_exit_dialog));

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the member picker; the selection is sent to the server by addGroupMembers.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode != RESULT_OK) {
                return;
            }
            ContactUser.SelectListUser select_data = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
            addGroupMembers(select_data);
        }else  if (requestCode == REQUEST_EDIT_NAME) {//编辑群名结果
            if (resultCode != RESULT_OK) {
                return;
            }
            // Result of the rename screen; only its gid and version are used, to refetch the
            // latest copy of the group.
            ChatGroup group = (ChatGroup)data.getSerializableExtra("Group");
            updateGroup(group);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen, carrying whatever result updateGroup or exitGroup has already set.
        finish();
    }


    /**
     * Grid adapter over the member users plus one synthetic User whose userName is "AddButton";
     * the names shown come from the group's nicknames keyed by uid, not from the User objects.
     */
    private class ChatGroupDetailInfoAdapter extends BaseAdapter {
        private List<User> mDataList;
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Maps uid to group nickname; if a uid appears twice, the last nickname wins.
         */
        private Map<Long, String> mNameMap;
        /**
         * Holder of the cell bound most recently; it is reassigned on every getView call.
         */
        private ViewHolder mViewHolder;


        /**
         * Builds the nickname map from the members; with isGroup true, the add tile is appended to
         * the caller's own list, so that list grows by one.
         */
        public ChatGroupDetailInfoAdapter(Context context, List<User> dataList, List<ChatGroup.ChatGroupMember> groupMemberList, Boolean isGroup) {
            mContext = context;
            mDataList = dataList;
            mNameMap = new HashMap<>();
            Iterator<ChatGroup.ChatGroupMember> it = groupMemberList.iterator();
            while (it.hasNext()) {
                ChatGroup.ChatGroupMember mem = it.next();
                mNameMap.put(mem.uid, mem.nickname);
            }
            mInflater = LayoutInflater.from(context);
            if (isGroup == true) {
                insertAddButton();
            }
        }

        /**
         * Replaces the list and nickname map but adds no tile, so callers must call
         * insertAddButton afterwards, as updateGroup does.
         */
        public void setData(List<User> dataList, List<ChatGroup.ChatGroupMember> groupMemberList) {
            mDataList = dataList;
            mNameMap = new HashMap<>();
            Iterator<ChatGroup.ChatGroupMember> it = groupMemberList.iterator();
            while (it.hasNext()) {
                ChatGroup.ChatGroupMember mem = it.next();
                mNameMap.put(mem.uid, mem.nickname);
            }
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                return mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            if (mDataList != null && mDataList.size() > position) {
                return mDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the child views once per cell, then reuses them through the view
            // tag when the cell is recycled.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_discussion_group_detail_info_listitem, null);
                mViewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.mRL_Item);
                mViewHolder.ivHead = (ImageView) convertView.findViewById(R.id.mIv_HeadView);
                mViewHolder.tvName = (TextView) convertView.findViewById(R.id.mTv_Name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (mDataList == null || mDataList.size() <= 0) {
                return convertView;
            }
            final User userModel = mDataList.get(position);
            if (userModel == null) {
                return convertView;
            } else if (userModel.userName.equals("AddButton")) {
                mViewHolder.tvName.setText("");
                Glide.with(ChatGroupDetailInfoActivity.this).load(R.mipmap.addren).into(mViewHolder.ivHead);
                mViewHolder.ivHead.setOnTouchListener(onTouchListener);

                mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding members needs bit 4. The tile is removed before the copy so the
                        // picker receives only real members, then put back so the grid still ends
                        // with it.
                        if((mGroupPermission & 4) != 0){
                        ContactUser.SelectListUser oldData = new ContactUser.SelectListUser();
                        ChatGroupDetailInfoAdapter.this.removeAddButton();
                        // Passes a copy of the list, then puts the add tile back at the end.
                        oldData.users = new ArrayList<>(mDataList);
                        ChatGroupDetailInfoAdapter.this.insertAddButton();
                        // The picker's answer returns to onActivityResult under
                        // REQUEST_ADD_MEMBER.
                        ContactListActivity.startSelect(ChatGroupDetailInfoActivity.this, oldData, REQUEST_ADD_MEMBER, 0L);
                        }else {
                           ToastyUtil.showWarning(getString(R.string.group_permission_no));
                        }
                    }
                });
            } else {
                // Shows the group nickname; a uid with no member entry gets a null label.
                mViewHolder.tvName.setText(mNameMap.get(userModel.uid));
                Glide.with(ChatGroupDetailInfoActivity.this).load(userModel.icon).into(mViewHolder.ivHead);
                mViewHolder.ivHead.setOnTouchListener(onTouchListener);

                mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatGroupDetailInfoActivity.this, MyHomePageActivity.class);
                        // Opens the tapped member's home page, keyed by uid.
                        intent.putExtra("EXTRA_DATA_UID", userModel.uid);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Appends the add tile at the end of the list.
         */
        public void insertAddButton() {
            insertAddButton(null);
        }

        /**
         * A null position appends the tile; otherwise it is inserted at that index, shifting later
         * items right. A null list is created first.
         */
        public void insertAddButton(Integer position) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            User newData = new User();
            newData.userName = "AddButton";
            if (position == null) {
                mDataList.add(newData);
            } else {
                mDataList.add(position, newData);
            }
        }

        /**
         * Removes entries whose userName is "AddButton"; null users and users with null names are
         * left alone.
         */
        public void removeAddButton() {
            if (mDataList != null) {
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i) != null && mDataList.get(i).userName != null) {
                        if (mDataList.get(i).userName.equals("AddButton")) {
                            mDataList.remove(i);
                        }
                    }
                }
            }
        }

        /**
         * Darkens the head image while it is pressed and restores it on release or cancel;
         * returning false lets the click listener still fire.
         */
        public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeLight((ImageView) v, -60);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        changeLight((ImageView) v, 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        changeLight((ImageView) v, 0);
                        break;
                }

                return false;
            }
        };


        /**
         * Adds the brightness offset to the red, green and blue channels and leaves alpha alone;
         * for example -60 lowers a channel of 200 to 140, and 0 gives the identity matrix.
         */
        private void changeLight(ImageView imageview, int brightness) {
            ColorMatrix colorMatrix = new ColorMatrix();
            float[] array = new float[]{
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0};
            colorMatrix.set(array);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            imageview.setColorFilter(colorFilter);
        }

    }

    /**
     * Holds the views of one grid cell and is stored as that cell's tag.
     */
    public class ViewHolder {
        public RelativeLayout rlItem;
        public TextView tvName;
        public Boolean isAddButton;
        public ImageView ivHead;
    }

    /**
     * Refreshes the screen after an add or a rename: fetches the group by gid and version, reloads
     * its users into the existing adapter, updates the name label and the recent-contact entry,
     * and sets RESULT_OK with the new name.
     */
    private void updateGroup(ChatGroup group) {
        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup result) {
                if (result == null) {
                    return;
                }

                // Reuses the existing adapter: setData, then insertAddButton so the tile stays
                // last, then notify and rebind.
                AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
                    @Override
                    public void onComplete(User[] result) {
                        if (result == null) {
                            return;
                        }
                        shouldRefresh = true;
                        mDataList = new ArrayList<>(Arrays.asList(result));
                        mAdapter.setData(mDataList, mGroup.members);
                        mAdapter.insertAddButton();
                        mAdapter.notifyDataSetChanged();
                        mGV_DataList.setAdapter(mAdapter);
                    }
                };

                shouldRefresh = true;
                // mGroup is replaced before the user load finishes, so setData in the inner
                // callback receives the new member list.
                mGroup = result;
                List<Long> uidList = new ArrayList<>();
                for (ChatGroup.ChatGroupMember member : result.members) {
                    uidList.add(member.uid);
                }
                UserManager.safeGetUsersByUidsAsync(getUsersCallback, uidList);


                mGroupName = result.name;
                mTvGroupName.setText(mGroupName == null ? "" : mGroupName);

                UserDbService db = UserDbService.getCurrentUserInstance();
                // Writes the new name and image into this group's recent-contact row; once that
                // write completes, UpdateUI is broadcast so other lists refresh.
                db.updateRecentContactNameIcon(2, result.gid, result.name, result.image, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
                    }
                });

                //返回
                Intent to_intent = new Intent();
                to_intent.putExtra(EXTRA_DATA_GROUP_NAME, mGroupName);
                // The result is only recorded here; the screen stays open and the caller receives
                // it when the screen finishes.
                setResult(RESULT_OK, to_intent);
            }
        };

        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(getGroupCallback, group.gid, group.version);
    }

    /**
     * Leaving runs as a chain: remove the current user on the server, then delete the local group
     * and its messages, then set the result and finish. A missing group or member stops the chain
     * silently.
     */
    private void exitGroup() {

        if (mGroup == null) {
            return;
        }
        //找到当前用户对应的成员
        ChatGroup.ChatGroupMember deleteMember = null;
        Iterator<ChatGroup.ChatGroupMember> it = mGroup.members.iterator();
        while (it.hasNext()) {
            ChatGroup.ChatGroupMember member = it.next();
            // Matches each member's uid against the logged-in user; the current user is cast to
            // LoginUser to read the uid.
            if (member.uid == ((LoginUser) AppService.getInstance().getCurrentUser()).uid) {
                deleteMember = member;
                break;
            }
        }

        if (deleteMember == null) {
            return;
        }


        List<ChatGroup.ChatGroupMember> deleteMembers = new ArrayList<>();
        deleteMembers.add(deleteMember);

        AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                shouldRefresh = true;

                //更新消息界面
                RecentMessageActivity.updateMessageNewCount();

                Intent toIntent = new Intent();
                // True marks the result as an exit rather than a rename.
                toIntent.putExtra(EXTRA_DATA_EXIT, true);//退出群聊
                setResult(RESULT_OK, toIntent);
                finish();
            }
        };

        AsyncCallbackWrapper<ApiDataResult<ChatGroup>> removeMemberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // A resultCode of 0 means success; any other code shows the server's message and
                // leaves the group and the screen untouched.
                if (result.resultCode == 0) {
                    UserDbService userDbService = UserDbService.getCurrentUserInstance();
                    // Local data is deleted only after the server confirms the removal.
                    userDbService.deleteChatGroupAndMsgByGidAsync(mGID, deleteGroupCallback);
                } else {
                    Toast.makeText(ChatGroupDetailInfoActivity.this, result.resultMsg,
                            Toast.LENGTH_SHORT).show();

                }
            }
        };
        AppService.getInstance().groupChatRemoveMemberAsync(mGID, deleteMembers, removeMemberCallback);

    }

    private void addGroupMembers(ContactUser.SelectListUser select_data) {
        // An empty selection returns without calling the server.
        if (select_data.users.size() <= 0) {
            return;
        }

        List<ChatGroup.ChatGroupMember> groupMembers = new ArrayList<>();

        Iterator<User> it = select_data.users.iterator();

        while (it.hasNext()) {
            User user = it.next();
            // Each member is sent with only its uid set.
            ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
            member.uid = user.uid;
            groupMembers.add(member);
        }

        AsyncCallbackWrapper<ApiDataResult<ChatGroup>> addMemberCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // Success needs both code 0 and a returned group, because updateGroup reads that
                // group's gid and version.
                if (result.resultCode == 0 && result.data != null) {
                    shouldRefresh = true;
                    updateGroup(result.data);
                } else {
                    Toast.makeText(ChatGroupDetailInfoActivity.this, result.resultMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        AppService.getInstance().groupChatAddMemberAsync(mGID, groupMembers, addMemberCallback);
    }

    @Override
    protected void onDestroy() {
        // Broadcasts before super.onDestroy so other screens reload after this one changed the
        // group.
        if (shouldRefresh) {
            //通知界面刷新
            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
        }
        super.onDestroy();
    }

}
