/*
 * Lets the user choose a class group and returns its id and name to the caller through setResult.
 * The list is loaded first from the local database and, if that yields nothing or fails, from the
 * server. During loading, the group whose nickName equals the name passed in EXTRA_GROUP_NAME
 * becomes the current one, and the adapter shows a check mark on the row with that gid. Tapping a
 * row makes that group current and returns it, unless its memberType is 0, in which case a
 * no-permission message is shown and the screen stays open.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明： 选择班级
 */
public class SelectGroupActivity extends ActivityBase implements
        AdapterView.OnItemClickListener {

    private TitleView mTitleBar;
    private ListView mListView;

    private SelectListViewAdapter mAdapter;

    /**
     * Shared by both loaders and the adapter; loaders append to it and then set a new adapter over
     * the same list.
     */
    private java.util.List<Group> mDataList = new ArrayList<Group>();


    private int m_Position = 0;
    /**
     * Stays 0 until a loaded group matches the passed name or a row is tapped; getView compares
     * each row's gid with it.
     */
    private long m_Current_GroupID = 0;
    /**
     * Overwritten in init with the caller's extra, which the loaders compare against each group's
     * nickName.
     */
    private String m_Current_GroupName = "";
    /**
     * 0 is treated by returnGroup as having no permission to pick the group.
     */
    private int m_Current_GroupMemberType = 0;
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    public static final String RESULT_GROUP_NAME = "RESULT_GROUP_NAME";
    public static final String RESULT_GROUP_ID = "RESULT_GROUP_ID";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        m_Current_GroupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        // Loading is asynchronous; when the callback runs it replaces the adapter that showViews
        // sets up below.
        getGropListFromDataBase();
        bindViews();
        // Shows the list straight away, empty until a loader fills mDataList.
        showViews();
        setTitle();
        setListenter();
    }

    private void setTitle() {
        mTitleBar.setTitle(ResourceHelper.getString(R.string.select_group_activity_title));
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void bindViews() {
        mTitleBar = (TitleView) this.findViewById(R.id.mTitleBar);
        mListView = (ListView) this.findViewById(R.id.mLV_DataList);
        mListView.setOnItemClickListener(this);
    }

    private void showViews() {
        mAdapter = new SelectListViewAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the tapped group's id, name and memberType into the current fields before
        // returnGroup checks them.
        m_Position = position;
        if (mDataList != null && mDataList.size() > 0) {
            if (mDataList.size() >= m_Position) {
                m_Current_GroupID = mDataList.get(m_Position).gid;
                m_Current_GroupName = mDataList.get(m_Position).nickName;
                m_Current_GroupMemberType = mDataList.get(m_Position).memberType;
                returnGroup();
            }
        }
    }

    private void returnGroup() {
        // A memberType of 0 blocks the return: an info message is shown and the activity stays
        // open.
        if (m_Current_GroupMemberType == 0) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.send_behavior_activity_no_permission_share));
            return;
        }
        // An empty group name returns nothing and leaves the screen open.
        if (!TextUtils.isEmpty(m_Current_GroupName)) {
            Intent data = new Intent();
            data.putExtra(RESULT_GROUP_ID, m_Current_GroupID);
            data.putExtra(RESULT_GROUP_NAME, m_Current_GroupName);
            // The caller gets RESULT_OK with the group id as a long under RESULT_GROUP_ID and the
            // name under RESULT_GROUP_NAME.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void getGropListFromDataBase() {
        UserDbService.getCurrentUserInstance().getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> result) {
                // An empty or null local list falls through to the server load.
                if (result == null || result.size() == 0) {
                    getGropListFromNewWork();
                    return;
                } else {
                    Group entity = null;
                    for (int i = 0; i < result.size(); i++) {
                        entity = result.get(i);
                        // If several groups share the passed name, the last one in the list
                        // becomes current.
                        if (m_Current_GroupName.equals(entity.nickName)) {
                            m_Current_GroupID = entity.gid;
                            m_Current_GroupMemberType = entity.memberType;
                        }
                        mDataList.add(entity);
                    }
                    // A fresh adapter is set so the list redraws with the loaded groups and the
                    // check mark on the current one.
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A database error also falls back to the server load.
                getGropListFromNewWork();
            }
        });

    }

    private void getGropListFromNewWork() {
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> apiResult) {
                // Only resultCode 0 fills the list; other codes and errors leave it as it was.
                if (apiResult.resultCode == 0) {
                    Group entity = null;
                    for (int i = 0; i < apiResult.data.size(); i++) {
                        entity = apiResult.data.get(i);
                        if (m_Current_GroupName.equals(entity.nickName)) {
                            m_Current_GroupID = entity.gid;
                            m_Current_GroupMemberType = entity.memberType;
                        }
                        mDataList.add(entity);
                    }
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }


    private void setListenter() {

    }

    class SelectListViewAdapter extends BaseAdapter {

        private Context mContext;
        public List<Group> mDataLists;

        public SelectListViewAdapter(Context context, List<Group> objects) {
            mContext = context;
            mDataLists = objects;
        }

        @Override
        public int getCount() {
            if (mDataLists == null) {
                return 0;
            } else {
                return mDataLists.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (mDataLists == null) {
                return null;
            } else {
                return mDataLists.get(position);
            }
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the item id.
            return position;
        }

        /**
         * One holder field reused across calls; getView reassigns it for each row before use.
         */
        private ViewHolder mViewHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; otherwise the holder is
            // recovered from the view's tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_group_info_listitem, null);
                mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
                mViewHolder.tvAliasName = (TextView) convertView.findViewById(R.id.mTv_AliasName);
                mViewHolder.tvFullName = (TextView) convertView.findViewById(R.id.mTv_FullName);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows past the end of the list are returned unchanged.
            if (position < mDataLists.size()) {
                Group item = mDataLists.get(position);
                if (item != null) {
                    mViewHolder.tvAliasName.setText(item.nickName);
                    mViewHolder.tvFullName.setText(item.fullName);
                    mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    mViewHolder.groupId = item.gid;
                    // Visibility is set on every bind because recycled rows may still show the
                    // mark from an earlier group; only the row whose gid equals m_Current_GroupID
                    // shows it.
                    if (item.gid == m_Current_GroupID) {
                        mViewHolder.ivChecked.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Caches one row's views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        public TextView tvAliasName;
        public TextView tvFullName;
        public ImageView ivChecked;
        public long groupId;
    }
}
