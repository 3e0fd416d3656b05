/*
 * Lists the class circle's posts of one type for a group and passes loading and praising to
 * NewCirclePresenter, which answers through the NewCircleContract.View methods. mTopics is the one
 * list that the adapter and all those callbacks share. setTopicInfo replaces it, addTopicInfo
 * appends a page, setNoData empties it and deleteSuccess removes one entry, and each of these ends
 * with a full notifyDataSetChanged. Loading starts in init with a direct call to onRefresh. Every
 * load reads groupId() again, so a change of the selected group shows on the next refresh or load
 * more.
 */
package com.welnoto.ischool.mvp.module.circle;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of the class circle's posts (extra EXTRA_TYPE: 0 all, 1 homework, 2 notices, 12 sign-in;
 * EXTRA_TITLE the title) of the class chosen last, as a screen of its own: pull to refresh, load
 * more at the end, praise in the list, a post's detail on a tap.
 */
public class NewCircleBaseActivity extends ActivityBase implements NewCircleContract.View, OnRefreshListener, OnLoadMoreListener {
    /**
     * init reads both keys. A missing type reads as 0, and a missing title falls back to the class
     * circle string.
     */
    public static final String EXTRA_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.TYPE";
    public static final String EXTRA_TITLE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.TITLE";

    TitleView mTitleView;
    ListEmptyView mEmptyView;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;

    /**
     * This is the post type from EXTRA_TYPE, passed unchanged to every loadTopicList call.
     */
    private int mType;
    private NewCirclePresenter mPresenter;
    /**
     * The adapter gets this list, and the click handler and deleteSuccess use positions in it
     * directly.
     */
    private final List<TopicV2> mTopics = new ArrayList<>();
    private BaseRecyclerAdapter<TopicV2> mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_circle_base;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mTitleView.setTitle(title != null ? title : getString(R.string.circle3_class_circle));
        mTitleView.setLeftButtonAsFinish(this);
        mPresenter = new NewCirclePresenter(this);
        // Every row uses layout_item_homework whatever the type, and bindTopic fills it.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopics, R.layout.layout_item_homework) {
            @Override
            public void convert(BaseRecyclerHolder holder, final TopicV2 topic, int position, boolean isScrolling) {
                bindTopic(holder, topic);
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // The adapter's position indexes mTopics directly, so the list must hold the rows
                // in the order the adapter shows them.
                TopicV2 topic = mTopics.get(position);
                CircleDetailActivity.start(NewCircleBaseActivity.this, topic.id, false, topic.topicType);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // The first page loads through the same call a pull to refresh makes.
        onRefresh(mRefreshLayout);
    }

    private void bindTopic(final BaseRecyclerHolder holder, final TopicV2 topic) {
        // The avatar and name are set only when the topic has an author.
        if (topic.author != null) {
            holder.setCircleAvatarByUrl(R.id.circle_item_avatar, topic.author.icon);
            holder.setText(R.id.circle_item_name, topic.author.userName);
        }
        holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(topic.createTs));
        holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(topic.content, true, Integer.MAX_VALUE));
        // These four calls hide the flag, honor, detail and other parts of the item layout, which
        // this list does not fill.
        holder.setViewVisible(R.id.circle_item_flag_layout, View.GONE);
        holder.setViewVisible(R.id.honor_icon, View.GONE);
        holder.setViewVisible(R.id.circle_detail_part, View.GONE);
        holder.setViewVisible(R.id.circle_item_other, View.GONE);
        holder.setAttach(R.id.circle_item_attach, this, topic.getAttach());
        holder.setText(R.id.circle_item_like_num, String.valueOf(topic.praiseCount));
        holder.setText(R.id.circle_item_comment_num, String.valueOf(topic.commentCount));
        // A post the user has praised shows its count and icon in red, one not praised in gray;
        // praiseTopicSuccess flips the flag and redraws.
        int likeColor = getResourceColor(topic.isIPraised ? R.color.red : R.color.gray3);
        holder.setTextColor(R.id.circle_item_like_num, likeColor);
        holder.setTextColor(R.id.circle_item_like_icon, likeColor);
        holder.setViewOnClickListener(R.id.circle_item_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter gets both the topic and the holder and answers through
                // praiseTopicSuccess; the row does not change until that answer.
                mPresenter.praiseTopic(topic, holder);
            }
        });
    }

    /**
     * The id comes from the group selected in RuntimeConfig, or, when none is selected, from the
     * current user's stored last group id.
     */
    private long groupId() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        return group != null ? group.gid : UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh and a load more differ only in the first argument, true here and false in
        // onLoadMore. Both read the type and the group again on each call.
        mPresenter.loadTopicList(true, groupId(), mType, 0, 0, 0);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.loadTopicList(false, groupId(), mType, 0, 0, 0);
    }

    @Override
    public void showSwipeLoading() {
        // In SmartRefreshLayout, autoRefresh shows the refresh animation and also fires the
        // OnRefreshListener, which is this activity's onRefresh.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void setTopicInfo(List<TopicV2> topicList) {
        mTopics.clear();
        mTopics.addAll(topicList);
        mAdapter.notifyDataSetChanged();
        // The empty view is hidden whenever a result replaces the list, and this also clears an
        // error or empty state shown before.
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
    }

    @Override
    public void addTopicInfo(List<TopicV2> topicList) {
        // A page is appended after the current topics without touching the empty view.
        // stopLoadMore or setNoMoreData ends the footer's loading.
        mTopics.addAll(topicList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNoMoreData() {
        // This ends load more and marks that no further pages follow, so the footer stops asking
        // for more.
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void setNoData() {
        // The old topics are cleared too, so an empty result shows the empty state and not posts
        // from before.
        mTopics.clear();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void getDataError() {
        mRefreshLayout.finishRefresh();
        // A failed load keeps any topics already shown, and the error view appears only over an
        // empty list.
        if (mTopics.isEmpty()) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        }
    }

    @Override
    public void deleteSuccess(int position) {
        // Positions outside the list are ignored; for example, position 3 with 3 topics removes
        // nothing.
        if (position >= 0 && position < mTopics.size()) {
            mTopics.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder) {
        // The local state is flipped instead of reloaded: a post not praised with 4 praises
        // becomes praised with 5, and a praised one with 5 goes back to 4.
        topic.isIPraised = !topic.isIPraised;
        topic.praiseCount += topic.isIPraised ? 1 : -1;
        // All rows are redrawn, and the holder passed in is not used here.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This screen shows no sign-in summary, so this callback does nothing.
     */
    @Override
    public void showSignInData(SigninInfo signinInfo) {
    }

    @Override
    protected void onDestroy() {
        // The presenter is unsubscribed before the activity's own teardown runs.
        mPresenter.unSubscribe();
        super.onDestroy();
    }
}
