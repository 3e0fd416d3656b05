/*
 * Shows one kind of class-circle post list for the last chosen class, driven through
 * NewCirclePresenter. init builds the recycler, then registers one receiver for row changes from
 * the detail page, one for class switches and an EventBus subscription. Every path ends in the
 * presenter calling back into the View methods here, which change mTopics and the adapter. A row
 * changed on the detail page comes back as a broadcast carrying its position and topic id, and it
 * is applied only if that row still holds the same topic. All three registrations are released in
 * onDestroy.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;


import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.circle.NewCircleContract;
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the class circle (all posts, homework, notices or sign-in moods) for the class
 * chosen last: pull to refresh, load more at the end, praise and delete in the list, and the
 * changes a post's detail page reports back (praise, comment, delete).
 */
public class CirclePagerFragment extends FragmentBase implements NewCircleContract.View {
    /**
     * Key for the list kind in the fragment arguments; see newInstance.
     */
    private static final String ARG_TYPE = "circle_type";
    /** The detail page's changes to a list row: op is one of the OP_ values. */
    private static final String ACTION_ITEM_CHANGED = "com.welnoto.ischool.fragment.CirclePagerFragment.ITEM_CHANGED";
    /**
     * Operation codes carried in the "op" extra; any other value, including the missing-extra
     * default 0, only redraws the list.
     */
    private static final int OP_ADD_PRAISE = 1;
    private static final int OP_DELETE_PRAISE = 2;
    private static final int OP_ADD_COMMENT = 3;
    private static final int OP_DELETE_ITEM = 4;

    IRecyclerView mRecyclerView;
    ListEmptyView emptyView;

    /**
     * The list kind sent with every request, read once from the arguments.
     */
    private int mType;
    private NewCirclePresenter mPresenter;
    private final List<TopicV2> mTopics = new ArrayList<>();
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    private LoadMoreFooterView mFooterView;
    /**
     * Both receivers are created once per instance and kept so that onDestroy can unregister them.
     */
    private BroadcastReceiver mItemReceiver;
    private BroadcastReceiver mSwitchReceiver;

    /**
     * @param type the list kind sent to the server: 0 all, 1 homework, 2 notices, 12 sign-in
     */
    public static CirclePagerFragment newInstance(int type) {
        // The type is stored in the arguments, so the value survives recreation of the fragment.
        CirclePagerFragment fragment = new CirclePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These senders do nothing unless the detail page was opened from this list, because only then
     * is the position valid here.
     */
    public static void sendAddPriseBrocast(int position, long topicId, boolean fromCirclePager) {
        sendItemChanged(OP_ADD_PRAISE, position, topicId, fromCirclePager);
    }

    public static void sendDeletePriseBrocast(int position, long topicId, boolean fromCirclePager) {
        sendItemChanged(OP_DELETE_PRAISE, position, topicId, fromCirclePager);
    }

    public static void sendAddCommentBrocast(int position, long topicId, boolean fromCirclePager) {
        sendItemChanged(OP_ADD_COMMENT, position, topicId, fromCirclePager);
    }

    /**
     * Opened from a list row, that row goes; opened elsewhere, the lists reload (CircleDeleteEvent).
     */
    public static void sendDeleteItemBrocast(int position, long topicId, boolean fromCirclePager) {
        // When the detail page was opened from elsewhere there is no row position to remove, so
        // every subscribed list reloads through the event instead.
        if (fromCirclePager) {
            sendItemChanged(OP_DELETE_ITEM, position, topicId, true);
        } else {
            EventBus.getDefault().post(new CircleDeleteEvent());
        }
    }

    private static void sendItemChanged(int op, int position, long topicId, boolean fromCirclePager) {
        // This check makes the fromCirclePager flag the gate for the praise and comment
        // broadcasts.
        if (!fromCirclePager) {
            return;
        }
        // The position and id travel together so that onItemChanged can reject a row that has
        // moved.
        Intent intent = new Intent(ACTION_ITEM_CHANGED);
        intent.putExtra("op", op);
        intent.putExtra("pos", position);
        intent.putExtra("tid", topicId);
        BroadcastUtil.sendBroadcast(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle_pager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Without arguments the type falls back to 0.
        mType = getArguments() != null ? getArguments().getInt(ARG_TYPE) : 0;
        mPresenter = new NewCirclePresenter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshHeaderView(new ClassicRefreshHeaderView(getActivity()));
        mFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();
        // Posts are drawn with the homework row layout, whatever the list kind.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(getActivity(), mTopics, R.layout.layout_item_homework) {
            @Override
            public void convert(BaseRecyclerHolder holder, TopicV2 topic, int position, boolean isScrolling) {
                bindTopic(holder, topic, position);
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(androidx.recyclerview.widget.RecyclerView recyclerView, View itemView, int adapterPosition) {
                // The result has to be an index into mTopics, because it is sent to the detail
                // page and comes back in its broadcasts.
                int position = adapterPosition - 2; // the list's refresh header and header rows come first
                TopicV2 topic = mTopics.get(position);
                CircleDetailActivity.startWithPosition(getActivity(), topic.id, false, topic.topicType, position);
            }
        });
        mRecyclerView.setIAdapter(mAdapter);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // The null checks stop a second registration if init runs again on the same instance.
        if (mItemReceiver == null) {
            mItemReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onItemChanged(intent.getIntExtra("op", 0), intent.getIntExtra("pos", -1), intent.getLongExtra("tid", -1));
                }
            };
            BroadcastUtil.registerReceiver(mItemReceiver, new IntentFilter(ACTION_ITEM_CHANGED));
        }
        if (mSwitchReceiver == null) {
            mSwitchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh();
                }
            };
            // When the chosen class changes, the list reloads; groupId then reads the new class.
            BroadcastUtil.registerReceiver(mSwitchReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
        }
        // The check prevents the double-registration error EventBus raises for a subscriber that
        // is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
    }

    /**
     * Prefers the group held at runtime and falls back to the id saved in the user config, for
     * example after the process has restarted.
     */
    private long groupId() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        return group != null ? group.gid : UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
    }

    /** Reloads the first page. */
    public void refresh() {
        if (mPresenter != null) {
            // true asks for the first page; the other arguments match loadMore.
            mPresenter.loadTopicList(true, groupId(), mType, 0, 0, 0);
        }
    }

    /** Fetches the next page unless the end was reached or a page is on its way. */
    public void loadMore() {
        // && binds tighter than ||, so this reads: the footer exists and refuses to load, or the
        // list is empty. With no footer, only an empty list stops the call.
        if (mFooterView != null && !mFooterView.canLoadMore() || mTopics.isEmpty()) {
            return;
        }
        if (mFooterView != null) {
            mFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
        // Same arguments as refresh except false; this class keeps no page index of its own.
        mPresenter.loadTopicList(false, groupId(), mType, 0, 0, 0);
    }

    private void bindTopic(final BaseRecyclerHolder holder, final TopicV2 topic, final int position) {
        if (topic.author != null) {
            holder.setCircleAvatarByUrl(R.id.circle_item_avatar, topic.author.icon);
            holder.setText(R.id.circle_item_name, topic.author.userName);
        }
        holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(topic.createTs));
        holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(topic.content, true, Integer.MAX_VALUE));
        // Type 1 is a notice and type 2 homework; other types get no flag. For type 2 with
        // subjectTitle "Math", the flag reads "Math" followed by the homework string.
        boolean flagged = topic.topicType == 1 || topic.topicType == 2;
        holder.setViewVisible(R.id.circle_item_flag_layout, flagged ? View.VISIBLE : View.GONE);
        if (topic.topicType == 2) {
            holder.setText(R.id.circle_item_flag_name, (TextUtils.isEmpty(topic.subjectTitle) ? "" : topic.subjectTitle) + getResourceString(R.string.homework));
        } else if (topic.topicType == 1) {
            holder.setText(R.id.circle_item_flag_name, getResourceString(R.string.circle2_notice));
        }
        holder.setViewVisible(R.id.honor_icon, View.GONE);
        holder.setViewVisible(R.id.circle_detail_part, View.GONE);
        holder.setAttach(R.id.circle_item_attach, getActivity(), topic.getAttach());
        holder.setText(R.id.circle_item_like_num, String.valueOf(topic.praiseCount));
        holder.setText(R.id.circle_item_comment_num, String.valueOf(topic.commentCount));
        // One color is chosen for both the count and the icon: red once the user has praised, gray
        // otherwise.
        int likeColor = getResourceColor(topic.isIPraised ? R.color.red : R.color.gray3);
        holder.setTextColor(R.id.circle_item_like_num, likeColor);
        holder.setTextColor(R.id.circle_item_like_icon, likeColor);
        holder.setViewOnClickListener(R.id.circle_item_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.praiseTopic(topic, holder);
            }
        });
        holder.setViewOnClickListener(R.id.circle_item_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the detail page is opened with true, where a tap on the row passes false.
                CircleDetailActivity.startWithPosition(getActivity(), topic.id, true, topic.topicType, position);
            }
        });
        // The delete button shows only on topics marked editable.
        holder.setViewVisible(R.id.circle_item_other, topic.editable ? View.VISIBLE : View.GONE);
        holder.setViewOnClickListener(R.id.circle_item_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound; every change redraws the whole
                // list, so the captured positions stay current after a removal.
                mPresenter.deleteTopic(topic.id, position);
            }
        });
    }

    private void onItemChanged(int op, int position, long topicId) {
        // A stale broadcast is dropped. For example, position 3 with id 42 is ignored once row 3
        // holds topic 57 after a refresh or delete, and so is an out-of-range position.
        if (position < 0 || position >= mTopics.size() || mTopics.get(position).id != topicId) {
            return;
        }
        TopicV2 topic = mTopics.get(position);
        // The praised flag is checked first, so a repeated broadcast cannot count the same praise
        // twice.
        if (op == OP_ADD_PRAISE && !topic.isIPraised) {
            topic.isIPraised = true;
            topic.praiseCount++;
        } else if (op == OP_DELETE_PRAISE && topic.isIPraised) {
            topic.isIPraised = false;
            // Clamped at zero so the count never shows a negative number.
            topic.praiseCount = Math.max(0, topic.praiseCount - 1);
        } else if (op == OP_ADD_COMMENT) {
            topic.commentCount++;
        } else if (op == OP_DELETE_ITEM) {
            // deleteSuccess already redraws the list and updates the empty view, so this returns
            // before the redraw below.
            deleteSuccess(position);
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A post deleted from a detail page opened outside this list reloads the whole list; see
     * sendDeleteItemBrocast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleDelete(CircleDeleteEvent event) {
        refresh();
    }

    /**
     * A new post reloads the first page so that it appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendTopicSuccess(SendTopicSuccessEvent event) {
        refresh();
    }

    /** The topics now on the page. */
    public List<TopicV2> getTopics() {
        // Returns the live list that backs the adapter, not a copy; changing it changes what the
        // list shows.
        return mTopics;
    }

    @Override
    public void showSwipeLoading() {
        mRecyclerView.setRefreshing(true);
    }

    @Override
    public void hideSwipeLoading() {
        mRecyclerView.setRefreshing(false);
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    /**
     * A first page replaces everything and puts the footer back to GONE, so load-more works again
     * after an earlier THE_END.
     */
    @Override
    public void setTopicInfo(List<TopicV2> topicList) {
        mTopics.clear();
        mTopics.addAll(topicList);
        mAdapter.notifyDataSetChanged();
        emptyView.setEmptyView(ListEmptyView.Status.GONE);
        if (mFooterView != null) {
            mFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    /**
     * Appends without touching the footer; setNoMoreData or stopLoadMore decide its state.
     */
    @Override
    public void addTopicInfo(List<TopicV2> topicList) {
        mTopics.addAll(topicList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNoMoreData() {
        if (mFooterView != null) {
            mFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
        }
    }

    @Override
    public void stopLoadMore() {
        if (mFooterView != null) {
            mFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    /**
     * Empties the list as well as showing the empty view, so old posts from another class do not
     * remain.
     */
    @Override
    public void setNoData() {
        mTopics.clear();
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setRefreshing(false);
        emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    /**
     * Posts already shown are kept on error; the error view appears only when there is nothing
     * else to show.
     */
    @Override
    public void getDataError() {
        mRecyclerView.setRefreshing(false);
        if (mTopics.isEmpty()) {
            emptyView.setEmptyView(ListEmptyView.Status.ERROR);
        }
    }

    @Override
    public void deleteSuccess(int position) {
        // A position out of range removes nothing, but the empty view is still checked.
        if (position >= 0 && position < mTopics.size()) {
            mTopics.remove(position);
            mAdapter.notifyDataSetChanged();
        }
        if (mTopics.isEmpty()) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    /**
     * Toggles from the current state: a topic not yet praised with count 5 becomes praised with 6,
     * and a second success brings it back to 5.
     */
    @Override
    public void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder) {
        topic.isIPraised = !topic.isIPraised;
        topic.praiseCount += topic.isIPraised ? 1 : -1;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSignInData(SigninInfo signinInfo) {
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * Releases everything init registered, so that broadcasts and events no longer reach this
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mItemReceiver != null) {
            BroadcastUtil.unregisterReceiver(mItemReceiver);
        }
        if (mSwitchReceiver != null) {
            BroadcastUtil.unregisterReceiver(mSwitchReceiver);
        }
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }
}
